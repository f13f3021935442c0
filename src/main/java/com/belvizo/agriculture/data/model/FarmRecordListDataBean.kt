/*
 * Gson maps one page of farm records onto these classes. The page data is wrapped inside the outer
 * response, giving data.data for the item list.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 农事记录列表
 */
data class FarmRecordListDataBean(
    @SerializedName("data")
    val data: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * A page holds its items, pageNo and total, in the same shape as the other paged responses.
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
         * target is the only nullable field. createTime is a Long, unlike the String times in
         * LogWarnListDataBean.
         */
        data class Data_2(
            @SerializedName("createTime")
            val createTime: Long,
            @SerializedName("creatorName")
            val creatorName: String,
            @SerializedName("farmRecordType")
            val farmRecordType: String,
            @SerializedName("target")
            val target: String?
        )
    }
}
