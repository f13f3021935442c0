/*
 * Gson maps the detail of one farm record onto these classes: batch, type, variety, day count and
 * unit.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 农事记录详情
 */
data class FarmRecordDetailDataBean(
    @SerializedName("data")
    val data: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    data class Data(
        @SerializedName("batchCode")
        val batchCode: String,
        @SerializedName("farmWorkType")
        val farmWorkType: String,
        @SerializedName("framWorkWariety")
        val framWorkWariety: String,
        @SerializedName("sumDay")
        val sumDay: Int,
        @SerializedName("unitName")
        val unitName: String
    )
}
