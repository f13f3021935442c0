/*
 * Gson maps one page of farm work entries for a record type onto these classes. The list is nested
 * as data.data, with pageNo and total beside it.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 按记录类型的农事列表
 */
data class GetFarmWorkByRecordTypeDataBean(
    @SerializedName("data")
    val data: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * Paging fields sit next to the list, so a caller can compare the items received with total.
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
         * createTime is a Long and sumDay an Int. The keys, framWorkWariety included, must match
         * the server's JSON exactly.
         */
        data class Data_2(
            @SerializedName("batchCode")
            val batchCode: String,
            @SerializedName("createTime")
            val createTime: Long,
            @SerializedName("creatorName")
            val creatorName: String,
            @SerializedName("framWorkWariety")
            val framWorkWariety: String,
            @SerializedName("sumDay")
            val sumDay: Int,
            @SerializedName("unitName")
            val unitName: String
        )
    }
}
