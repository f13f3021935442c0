/*
 * Gson maps a node-history response onto these classes: a code, a message and a list of entries.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 节点历史数据
 */
data class AiRtNodeValueLogDataBean(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * Each entry maps only a list of doubles. No time or node field is read.
     */
    data class Data(
        @SerializedName("dataList")
        val dataList: List<Double>
    )
}
