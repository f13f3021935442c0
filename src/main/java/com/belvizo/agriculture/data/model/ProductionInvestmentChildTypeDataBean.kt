/*
 * Gson maps the child types of a production input onto these classes, each a description and an
 * id.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 生产投入子类型
 */
data class ProductionInvestmentChildTypeDataBean(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * The keys subFormWorkTypeDesc and subFormWorkTypeId must be spelled exactly as in the JSON.
     */
    data class Data(
        @SerializedName("subFormWorkTypeDesc")
        val subFormWorkTypeDesc: String,
        @SerializedName("subFormWorkTypeId")
        val subFormWorkTypeId: Int
    )
}
