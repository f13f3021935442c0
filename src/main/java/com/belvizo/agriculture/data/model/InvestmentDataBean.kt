/*
 * Gson maps the response of a production input request onto these classes.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 生产投入
 */
data class InvestmentDataBean(
    @SerializedName("data")
    val data: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * Only farmWorkId is read back from the response.
     */
    data class Data(
        @SerializedName("farmWorkId")
        val farmWorkId: Int
    )
}
