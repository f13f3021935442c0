/*
 * Holds a Gson-parsed response with a mutable list of plan entries, a numeric code and a message;
 * callers may edit the list in place.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 生产计划列表
 */
data class ProductionPlanListDataBean(
    @SerializedName("data")
    val data: MutableList<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * beginDate and endDate are numeric Long values while finishTime stays a String, so they need
     * different formatting.
     */
    data class Data(
        @SerializedName("planStatus")
        val planStatus: Int,
        @SerializedName("finishTime")
        val finishTime: String,
        @SerializedName("plan")
        val plan: String,
        @SerializedName("beginDate")
        val beginDate: Long,
        @SerializedName("endDate")
        val endDate: Long,
        @SerializedName("productUnitName")
        val productUnitName: String,
        @SerializedName("remark")
        val remark: String,
        @SerializedName("userName")
        val userName: String,
        @SerializedName("productPlanId")
        val productPlanId: Int
    )
}
