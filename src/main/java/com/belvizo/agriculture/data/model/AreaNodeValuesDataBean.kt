/*
 * Gson maps an area's node summary onto these classes: node counts and the list of monitor
 * categories.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 区域节点值
 */
data class AreaNodeValuesDataBean(
    @SerializedName("data")
    val data: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * Holds the area's total node count and its faulty node count next to the categories.
     */
    data class Data(
        @SerializedName("areaFaultNodeNum")
        val areaFaultNodeNum: Int,
        @SerializedName("areaNodeNum")
        val areaNodeNum: Int,
        @SerializedName("categoryVOList")
        val categoryVOList: List<CategoryVO>
    ) {
        /**
         * MonitorCategoryRecyclerViewAdapter shows categoryName and passes both it and oriCategory
         * on to the detail screen as intent extras.
         */
        data class CategoryVO(
            @SerializedName("categoryName")
            val categoryName: String,
            @SerializedName("oriCategory")
            val oriCategory: Int
        )
    }
}
