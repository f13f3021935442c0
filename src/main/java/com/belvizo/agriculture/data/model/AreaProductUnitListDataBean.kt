/*
 * Gson maps the production units of an area onto these classes, each unit being an id and a name.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 区域生产单元列表
 */
data class AreaProductUnitListDataBean(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * A unit's id and display name as the server sends them.
     */
    data class Data(
        @SerializedName("prodUnitId")
        val prodUnitId: Int,
        @SerializedName("prodUnitName")
        val prodUnitName: String
    )
}
