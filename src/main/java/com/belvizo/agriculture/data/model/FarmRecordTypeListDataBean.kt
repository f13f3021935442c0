/*
 * Gson maps the list of farm record types onto these classes.
 * MultiSelectFarmTypeRecyclerViewAdapter shows them.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 农事记录类型列表
 */
data class FarmRecordTypeListDataBean(
    @SerializedName("data")
    val data: MutableList<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * The adapter shows name, while selections there are stored by position rather than id.
     */
    data class Data(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String
    )
}
