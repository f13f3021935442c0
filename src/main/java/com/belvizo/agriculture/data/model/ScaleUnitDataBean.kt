/*
 * Gson model for a reply with code, msg and a list of scale units, each pairing a numeric id with
 * its description.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 规模单位
 */
data class ScaleUnitDataBean(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    data class Data(
        @SerializedName("scaleUnitDesc")
        val scaleUnitDesc: String,
        @SerializedName("scaleUnitId")
        val scaleUnitId: Int
    )
}
