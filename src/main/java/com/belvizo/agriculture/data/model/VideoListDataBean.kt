/*
 * Describes a JSON response for Gson: a code, a msg and a payload holding ezvizAppkey, ezvizToken
 * and one page of video entries. Each nested class mirrors one level of JSON nesting, and each
 * property is filled from the key named in its SerializedName.
 */
package com.belvizo.agriculture.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson can build objects without the constructor, so a missing key may leave a non-null property
 * null.
 */
data class VideoListDataBean(
    @SerializedName("data")
    val `data`: Data,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) {
    /**
     * The name Data is reused at three levels, and the innermost Data shadows this one inside
     * VideoList.
     */
    data class Data(
        @SerializedName("ezvizAppkey")
        val ezvizAppkey: String,
        @SerializedName("ezvizToken")
        val ezvizToken: String,
        @SerializedName("videoList")
        val videoList: VideoList
    ) {
        /**
         * Items are VideoList.Data. total is a Double, so a JSON count of 25 reads as 25.0.
         */
        data class VideoList(
            @SerializedName("data")
            val `data`: List<Data>,
            @SerializedName("pageNo")
            val pageNo: Int,
            @SerializedName("pageSize")
            val pageSize: Int,
            @SerializedName("total")
            val total: Double
        ) {
            /**
             * isEncrypt, status and videoLevel stay raw Ints, with no mapping here.
             */
            data class Data(
                @SerializedName("areaName")
                val areaName: String,
                @SerializedName("description")
                val description: String,
                @SerializedName("isEncrypt")
                val isEncrypt: Int,
                @SerializedName("key")
                val key: String,
                @SerializedName("picUrl")
                val picUrl: String,
                @SerializedName("serialno")
                val serialno: String,
                @SerializedName("status")
                val status: Int,
                @SerializedName("videoLevel")
                val videoLevel: Int
            )
        }
    }
}
