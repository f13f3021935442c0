/*
 * Gson maps a login response onto these classes: the user's identity and a token.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 登录
 */
data class LoginDataBean(
    @SerializedName("data")
    val data: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    data class Data(
        @SerializedName("email")
        val email: String,
        @SerializedName("realName")
        val realName: String,
        @SerializedName("tenantId")
        val tenantId: Int,
        @SerializedName("token")
        val token: String,
        @SerializedName("userId")
        val userId: Int,
        @SerializedName("username")
        val username: String
    )
}
