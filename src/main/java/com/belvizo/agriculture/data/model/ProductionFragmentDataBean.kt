/*
 * Gson maps the production units of an area onto these classes. Each unit has an id, a name, a
 * warning count and, when present, its current farm work. The nested classes follow the JSON
 * layout one level per object.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * 生产单元列表
 */
data class ProductionFragmentDataBean(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * currFarmWorkVO is nullable, so a unit with no current farm work arrives with it null, and
     * callers must handle that case.
     */
    data class Data(
        @SerializedName("currFarmWorkVO")
        val currFarmWorkVO: CurrFarmWorkVO?,
        @SerializedName("prodUnitId")
        val prodUnitId: Int,
        @SerializedName("prodUnitName")
        val prodUnitName: String,
        @SerializedName("warnNum")
        val warnNum: Int
    ) {
        /**
         * beginDate and endDate are Strings here, not the Long timestamps used in other responses.
         * progress is a Double as sent.
         */
        data class CurrFarmWorkVO(
            @SerializedName("beginDate")
            val beginDate: String,
            @SerializedName("endDate")
            val endDate: String,
            @SerializedName("farmWorkId")
            val farmWorkId: Int,
            @SerializedName("farmWorkVariety")
            val farmWorkVariety: String,
            @SerializedName("progress")
            val progress: Double,
            @SerializedName("scaleDesc")
            val scaleDesc: String
        )
    }
}
