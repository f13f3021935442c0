package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 扫码绑定设备
 */
data class BindDeviceBean(
    @SerializedName("serialno")
    val serialno: String
)
