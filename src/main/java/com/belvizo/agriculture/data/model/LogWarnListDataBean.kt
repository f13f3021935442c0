/*
 * Gson maps one page of warning notices onto these classes. Each notice is its content and a start
 * time.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 告警通知列表
 */
data class LogWarnListDataBean(
    @SerializedName("data")
    val data: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * The same paged shape as the other list responses: items, pageNo and total.
     */
    data class Data(
        @SerializedName("data")
        val data: List<Data_2>,
        @SerializedName("pageNo")
        val pageNo: Int,
        @SerializedName("total")
        val total: Int
    ) {
        /**
         * startTime is kept as a String, so any sorting or formatting must parse it first.
         */
        data class Data_2(
            @SerializedName("content")
            val content: String,
            @SerializedName("startTime")
            val startTime: String
        )
    }
}
