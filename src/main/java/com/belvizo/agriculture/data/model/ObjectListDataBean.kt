/*
 * Gson maps a list of objects, each a code and an id, onto these classes.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 对象列表
 */
data class ObjectListDataBean(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    data class Data(
        @SerializedName("code")
        val code: String,
        @SerializedName("id")
        val id: Int
    ) {
        /**
         * Declared in the body, so it is left out of the generated equals, hashCode, copy and
         * toString. Two Data with the same code and id therefore compare equal whatever their
         * checked state.
         */
        var checked: Boolean = false
    }
}
