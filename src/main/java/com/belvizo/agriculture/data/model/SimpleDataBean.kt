package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 通用结果
 */
data class SimpleDataBean(
    @SerializedName("data")
    val data: Any?,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
)
