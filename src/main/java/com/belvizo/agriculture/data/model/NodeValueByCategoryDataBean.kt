/*
 * Gson maps the nodes of one category with their current values onto these classes.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 分类节点值
 */
data class NodeValueByCategoryDataBean(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * The detail list, the legend and the check boxes all show description. curValue is a String
     * shown without changes.
     */
    data class Data(
        @SerializedName("curValue")
        val curValue: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("idRtNodeValue")
        val idRtNodeValue: String
    )
}
