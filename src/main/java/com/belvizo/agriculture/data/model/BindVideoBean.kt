package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 扫码绑定视频
 */
data class BindVideoBean(
    @SerializedName("vdopwd")
    val vdopwd: String,
    @SerializedName("vediosn")
    val vediosn: String,
    @SerializedName("vfcode")
    val vfcode: String
)
