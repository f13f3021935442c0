/*
 * Holds a Gson-parsed response with a single plan detail object, not a list, plus a numeric code
 * and a message.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 *生产计划详情
 */
data class ProductionPlanDetailDataBean(
    @SerializedName("data")
    val `data`: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * Both beginTime and endTime arrive as strings, so any date handling is left to the caller.
     */
    data class Data(
        @SerializedName("beginTime")
        val beginTime: String,
        @SerializedName("comment")
        val comment: String,
        @SerializedName("endTime")
        val endTime: String,
        @SerializedName("farmWork")
        val farmWork: String,
        @SerializedName("missionUserName")
        val missionUserName: String,
        @SerializedName("productUnitName")
        val productUnitName: String
    )
}
