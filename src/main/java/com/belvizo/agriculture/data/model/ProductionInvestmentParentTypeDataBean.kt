/*
 * Holds a Gson-parsed response: a list of type entries, a numeric code and a message.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 生产投入父级类型
 */
data class ProductionInvestmentParentTypeDataBean(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * Pairs a description text with its integer value.
     */
    data class Data(
        @SerializedName("typeDesc")
        val typeDesc: String,
        @SerializedName("typeVal")
        val typeVal: Int
    )
}
