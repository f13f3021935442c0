/*
 * Gson maps the response to a phone verification code request onto these classes.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 获取手机验证码
 */
data class GetPhoneVerifyCodeDataBean(
    @SerializedName("data")
    val data: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * valCode is the only field mapped inside data.
     */
    data class Data(
        @SerializedName("valCode")
        val valCode: String
    )
}
