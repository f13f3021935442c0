/*
 * Gson maps one page of farm work entries for a production unit onto these classes. The list is
 * nested as data.data next to pageNo and total.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 生产单元农事列表
 */
data class ProductionUnitListDataBean(
    @SerializedName("data")
    val data: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * data is a MutableList, so whoever holds this object can add or remove items in the parsed
     * list in place.
     */
    data class Data(
        @SerializedName("data")
        val data: MutableList<Data_2>,
        @SerializedName("pageNo")
        val pageNo: Int,
        @SerializedName("total")
        val total: Int
    ) {
        /**
         * Each entry carries its farmWorkId, batch code, unit name and record type. createTime is
         * a Long.
         */
        data class Data_2(
            @SerializedName("batchCode")
            val batchCode: String,
            @SerializedName("createTime")
            val createTime: Long,
            @SerializedName("farmRecordType")
            val farmRecordType: String,
            @SerializedName("farmWorkId")
            val farmWorkId: Int,
            @SerializedName("unitName")
            val unitName: String
        )
    }
}
