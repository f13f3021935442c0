/*
 * Gson model for a reply whose data is a flat list of farm-work records; each record carries an
 * integer id with a batch code, type, variety, production unit name and progress description, all
 * as strings.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 溯源列表
 */
data class TraceabilityDataBean(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    data class Data(
        @SerializedName("batchCode")
        val batchCode: String,
        @SerializedName("farmWorkId")
        val farmWorkId: Int,
        @SerializedName("farmWorkType")
        val farmWorkType: String,
        @SerializedName("farmWorkVariety")
        val farmWorkVariety: String,
        @SerializedName("prodUnitName")
        val prodUnitName: String,
        @SerializedName("progressDesc")
        val progressDesc: String
    )
}
