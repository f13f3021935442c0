/*
 * Gson maps the member list onto these classes. MultiSelectMemberRecyclerViewAdapter shows each
 * member's realName.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 成员列表
 */
data class MembersListDataBean(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * userId is the member's numeric id, while that adapter records selection by position.
     */
    data class Data(
        @SerializedName("realName")
        val realName: String,
        @SerializedName("roleName")
        val roleName: String,
        @SerializedName("userId")
        val userId: Int,
        @SerializedName("username")
        val username: String
    )
}
