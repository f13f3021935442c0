/*
 * Gson maps the control nodes of an area onto these classes, with code and msg alongside.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 区域控制节点
 */
data class CtrlNodeValueByAreaDataBean(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * curIntValue is mapped as a String despite its name, so numeric use must parse it. linkCut is
     * kept as the raw Int the server sends.
     */
    data class Data(
        @SerializedName("curIntValue")
        val curIntValue: String,
        @SerializedName("curStatusDesc")
        val curStatusDesc: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("idRtNodeValue")
        val idRtNodeValue: String,
        @SerializedName("linkCut")
        val linkCut: Int
    )
}
