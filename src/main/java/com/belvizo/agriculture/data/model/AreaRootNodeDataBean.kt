/*
 * Gson maps the root area of a response onto these classes, holding only its areaId.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 区域根节点
 */
data class AreaRootNodeDataBean(
    @SerializedName("data")
    val data: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * The response maps no field here besides the id.
     */
    data class Data(
        @SerializedName("areaId")
        val areaId: Int
    )
}
