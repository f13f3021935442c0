/*
 * Gson model of a response envelope whose code and msg sit beside a data payload. The payload
 * carries farm records, sensor-style node readings grouped by category, switch node readings and
 * work counters. It is built purely by nesting: Data holds lists of FarmRecord, NodesMsg (each
 * wrapping NodeMsg entries) and SwitchNodeMsg, and no type has logic of its own.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

data class ProductionUnitDetailDataBean(
    @SerializedName("data")
    val data: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * The farmWorkId here and the farmWorkId on each FarmRecord are parsed independently; nothing
     * in this class checks that they match.
     */
    data class Data(
        @SerializedName("farmRecord")
        val farmRecord: List<FarmRecord>,
        @SerializedName("farmWorkId")
        val farmWorkId: Int,
        @SerializedName("nodesMsg")
        val nodesMsg: List<NodesMsg>,
        @SerializedName("productType")
        val productType: String,
        @SerializedName("productUnitId")
        val productUnitId: String,
        @SerializedName("switchNodeMsg")
        val switchNodeMsg: List<SwitchNodeMsg>,
        @SerializedName("workDays")
        val workDays: Int
    ) {
        /**
         * filePath is typed Any, so Gson fills it with whatever JSON shape arrives (string,
         * number, object or array), and callers must check its runtime type before use.
         */
        data class FarmRecord(
            @SerializedName("createTime")
            val createTime: Long,
            @SerializedName("creatorName")
            val creatorName: String,
            @SerializedName("farmRecordType")
            val farmRecordType: String,
            @SerializedName("farmWorkId")
            val farmWorkId: Int,
            @SerializedName("filePath")
            val filePath: Any,
            @SerializedName("id")
            val id: Int,
            @SerializedName("remark")
            val remark: String,
            @SerializedName("target")
            val target: String
        )

        /**
         * oriCategory and valueType appear both on the group and on every NodeMsg inside it, each
         * read from its own key; nodeMsg is a MutableList, so holders can change its entries in
         * place.
         */
        data class NodesMsg(
            @SerializedName("categoryName")
            val categoryName: String,
            @SerializedName("nodeMsg")
            val nodeMsg: MutableList<NodeMsg>,
            @SerializedName("oriCategory")
            val oriCategory: Int,
            @SerializedName("valueType")
            val valueType: Int
        ) {
            /**
             * One reading inside a category, offering the value both as curIntValue and as the
             * curValue string.
             */
            data class NodeMsg(
                @SerializedName("curIntValue")
                val curIntValue: Int,
                @SerializedName("curValue")
                val curValue: String,
                @SerializedName("description")
                val description: String,
                @SerializedName("idRtNodeValue")
                val idRtNodeValue: String,
                @SerializedName("linkCut")
                val linkCut: Int,
                @SerializedName("oriCategory")
                val oriCategory: Int,
                @SerializedName("valueType")
                val valueType: Int,
                @SerializedName("warnLevel")
                val warnLevel: Int
            )
        }

        /**
         * Has the same fields and JSON keys as NodeMsg, but it is a distinct type, so instances of
         * one cannot be passed where the other is expected and a field change to one does not
         * carry over.
         */
        data class SwitchNodeMsg(
            @SerializedName("curIntValue")
            val curIntValue: Int,
            @SerializedName("curValue")
            val curValue: String,
            @SerializedName("description")
            val description: String,
            @SerializedName("idRtNodeValue")
            val idRtNodeValue: String,
            @SerializedName("linkCut")
            val linkCut: Int,
            @SerializedName("oriCategory")
            val oriCategory: Int,
            @SerializedName("valueType")
            val valueType: Int,
            @SerializedName("warnLevel")
            val warnLevel: Int
        )
    }
}
