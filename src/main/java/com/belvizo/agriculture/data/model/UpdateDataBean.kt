/*
 * Gson model for a version-check reply: one data object giving the version name, an integer
 * versionCode, a remark and the path to download from.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 版本更新
 */
data class UpdateDataBean(
    @SerializedName("data")
    val data: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    data class Data(
        @SerializedName("downloadPath")
        val downloadPath: String,
        @SerializedName("remark")
        val remark: String,
        @SerializedName("version")
        val version: String,
        @SerializedName("versionCode")
        val versionCode: Int
    )
}
