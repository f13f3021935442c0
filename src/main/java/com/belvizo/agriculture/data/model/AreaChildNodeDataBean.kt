/*
 * Gson maps the child areas of an area onto these classes, along with code and msg.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 区域子节点
 */
data class AreaChildNodeDataBean(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * PopupRecyclerViewAdapter shows areaName and sends areaId to each home-screen presenter.
     */
    data class Data(
        @SerializedName("areaId")
        val areaId: Int,
        @SerializedName("areaName")
        val areaName: String
    )
}
