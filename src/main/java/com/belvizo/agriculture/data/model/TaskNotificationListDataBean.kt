/*
 * Gson model for a paged notification reply: the outer code and msg wrap one page object that
 * holds its page number, the total count and that page's entries.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 任务通知列表
 */
data class TaskNotificationListDataBean(
    @SerializedName("data")
    val data: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    data class Data(
        @SerializedName("data")
        val data: List<Data_2>,
        @SerializedName("pageNo")
        val pageNo: Int,
        @SerializedName("total")
        val total: Int
    ) {
        /**
         * Each entry gives a product plan id, a type string, a description and a Long time value.
         */
        data class Data_2(
            @SerializedName("description")
            val description: String,
            @SerializedName("productPlanId")
            val productPlanId: Int,
            @SerializedName("time")
            val time: Long,
            @SerializedName("type")
            val type: String
        )
    }
}
