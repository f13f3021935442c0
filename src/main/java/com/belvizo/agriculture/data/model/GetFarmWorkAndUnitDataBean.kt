/*
 * Gson maps the pairs of farm work and production unit onto these classes.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 农事与生产单元
 */
data class GetFarmWorkAndUnitDataBean(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * Each entry links a farmWorkId to a productUnitId and carries the unit's name for display.
     */
    data class Data(
        @SerializedName("farmWorkId")
        val farmWorkId: Int,
        @SerializedName("productUnitId")
        val productUnitId: Int,
        @SerializedName("productUnitName")
        val productUnitName: String
    )
}
