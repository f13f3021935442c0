/*
 * Declares the app's HTTP API as a Retrofit interface, where each method maps one endpoint path
 * and its query, form or multipart parameters to an Observable of a response bean. ServiceCreator
 * builds the proxy, so every path here resolves against its base URL and every call passes through
 * its token and logging interceptors. Because ServiceCreator uses the synchronous RxJava2 adapter,
 * a call runs on the thread that subscribes and each subscription sends a new request, so callers
 * choose the scheduler. Shared path prefixes are top-level constants ending in a slash, so they
 * can be joined directly to an endpoint name.
 */
package com.belvizo.agriculture.data.network.api

import com.belvizo.agriculture.data.model.AiRtNodeValueLogDataBean
import com.belvizo.agriculture.data.model.AreaChildNodeDataBean
import com.belvizo.agriculture.data.model.AreaNodeValuesDataBean
import com.belvizo.agriculture.data.model.AreaProductUnitListDataBean
import com.belvizo.agriculture.data.model.AreaRootNodeDataBean
import com.belvizo.agriculture.data.model.CtrlNodeValueByAreaDataBean
import com.belvizo.agriculture.data.model.FarmRecordDetailDataBean
import com.belvizo.agriculture.data.model.FarmRecordDetailListDataBean
import com.belvizo.agriculture.data.model.FarmRecordListDataBean
import com.belvizo.agriculture.data.model.FarmRecordTypeListDataBean
import com.belvizo.agriculture.data.model.GetFarmWorkAndUnitDataBean
import com.belvizo.agriculture.data.model.GetFarmWorkByRecordTypeDataBean
import com.belvizo.agriculture.data.model.GetPhoneVerifyCodeDataBean
import com.belvizo.agriculture.data.model.InvestmentDataBean
import com.belvizo.agriculture.data.model.LogWarnListDataBean
import com.belvizo.agriculture.data.model.LoginDataBean
import com.belvizo.agriculture.data.model.MembersListDataBean
import com.belvizo.agriculture.data.model.NodeValueByCategoryDataBean
import com.belvizo.agriculture.data.model.ObjectListDataBean
import com.belvizo.agriculture.data.model.ProductionFragmentDataBean
import com.belvizo.agriculture.data.model.ProductionInvestmentChildTypeDataBean
import com.belvizo.agriculture.data.model.ProductionInvestmentParentTypeDataBean
import com.belvizo.agriculture.data.model.ProductionPlanDetailDataBean
import com.belvizo.agriculture.data.model.ProductionPlanListDataBean
import com.belvizo.agriculture.data.model.ProductionUnitDetailDataBean
import com.belvizo.agriculture.data.model.ProductionUnitListDataBean
import com.belvizo.agriculture.data.model.ScaleUnitDataBean
import com.belvizo.agriculture.data.model.SimpleDataBean
import com.belvizo.agriculture.data.model.TaskNotificationListDataBean
import com.belvizo.agriculture.data.model.TraceabilityDataBean
import com.belvizo.agriculture.data.model.UpdateDataBean
import com.belvizo.agriculture.data.model.VideoListDataBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Prefix for farm work endpoints; the trailing slash lets "${PRODUCTION_URL}add" become
 * "api/farmWork/add", which Retrofit then resolves under the base URL.
 */
const val PRODUCTION_URL = "api/farmWork/"

/**
 * Prefix for area endpoints, e.g. getAreaRootNode becomes api/area/getAreaRootNode; several area
 * methods below write api/area/ out in full instead, which gives the same path.
 */
const val AREARECORD_URL = "api/area/"
/**
 * Used only by the multipart addFarmRecord; the other app/farmRecord/ methods spell that prefix
 * out literally.
 */
const val PROTECT_URL = "app/farmRecord/"
/**
 * Used by getVideoList and bindingVideoTenant; bandTenantDev posts under api/device/ and does not
 * use it.
 */
const val DEVICE_URL = "app/device/"

interface WebService {

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("login")
    fun login(
        @Field("phone") phone: String,
        @Field("password") password: String
    ): Observable<LoginDataBean>

    /**
     * 检查更新
     */
    @GET("appUpdate/getUpdateMsg")
    fun checkUpdate(@Query("osType") osType: Int = 1): Observable<UpdateDataBean>

    /**
    * 获取验证码
    */
    @FormUrlEncoded
    @POST("getPhoneCode")
    fun getPhoneCode(@Field("phone") phone: String): Observable<GetPhoneVerifyCodeDataBean>

    /**
    * 注册
    */
    @FormUrlEncoded
    @POST("register")
    fun register(
        @Field("inviteCode") inviteCode: String,
        @Field("name") name: String,
        @Field("password") password: String,
        @Field("phone") phone: String
    ): Observable<SimpleDataBean>

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST("changePwd")
    fun changePassword(
        @Field("password") password: String,
        @Field("phone") phone: String
    ): Observable<SimpleDataBean>

    /**
     * 获取任务通知列表
     */
    @GET("appInfoController/taskInfo")
    fun getTaskNotificationList(
        @Query("userId") userId: Int,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<TaskNotificationListDataBean>

    /**
     * 获取投入品父类型列表
     */
    @GET("${PRODUCTION_URL}farmWorkType/list")
    fun getFarmWorkParentTypeList(@Query("tenantId") tenantId: Int): Observable<ProductionInvestmentParentTypeDataBean>

    /**
     * 获取投入品子类型列表
     */
    @GET("${PRODUCTION_URL}subFarmWorkType/list")
    fun getFarmWorkChildTypeList(@Query("typeVal") typeVal: Int): Observable<ProductionInvestmentChildTypeDataBean>

    /**
     * 添加投入品
     */
    @FormUrlEncoded
    @POST("${PRODUCTION_URL}add")
    fun investment(@FieldMap fieldMap: Map<String, String>): Observable<InvestmentDataBean>

    /**
     * 获取投入品对象
     */
    @GET("${PRODUCTION_URL}farmWorkObj/list")
    fun getObjectList(@Query("farmWorkId") farmWorkId: Int): Observable<ObjectListDataBean>

    /**
     * 添加投入品对象
     */
    @FormUrlEncoded
    @POST("${PRODUCTION_URL}farmWorkObj/add")
    fun addObject(
        @Field("code") code: String,
        @Field("farmWorkId") farmWorkId: Int,
        @Field("tenantId") tenantId: Int
    ): Observable<SimpleDataBean>

    /**
     * 删除投入品对象
     */
    @DELETE("${PRODUCTION_URL}farmWorkObj/del/{farmWorkObjId}")
    fun deleteObject(@Path("farmWorkObjId") farmWorkObjId: Int): Observable<SimpleDataBean>

    /**
     * 农事作业完成
     */
    @FormUrlEncoded
    @POST("${PRODUCTION_URL}setFarmWorkDone")
    fun setFarmWorkDone(@Field("farmWorkId") farmWorkId: Int): Observable<SimpleDataBean>

    /**
     * 获取二级区划节点
     */
    @GET("${AREARECORD_URL}getAreaRootNode")
    fun getAreaRootNode(@Query("tenantId") tenantId: Int): Observable<AreaRootNodeDataBean>

    /**
     * 投入品记录
     */
    @GET("${PRODUCTION_URL}currProdUnitFarmWork/list")
    fun getProductionUnitList(@Query("areaId") areaId: Int): Observable<ProductionFragmentDataBean>

    /**
     * Sends all three ids as query parameters to api/area/getNodeValueByCategory; as non-null Ints
     * they are always included, so every caller must supply a value for each one.
     */
    @GET("${AREARECORD_URL}getNodeValueByCategory")
    fun getNodeValueByCategory(
        @Query("oriCategory") oriCategory: Int,
        @Query("tenantId") tenantId: Int,
        @Query("areaId") areaId: Int
    ): Observable<NodeValueByCategoryDataBean>

    /**
     * 获取单位数据
     */
    @GET("${PRODUCTION_URL}scaleUnit/list")
    fun getScaleUnitList(): Observable<ScaleUnitDataBean>

    /**
     * 获取子区划详情
     */
    @GET("${AREARECORD_URL}getAreaChildNodes")
    fun getAreaChildNodes(@Query("areaId") areaId: Int): Observable<AreaChildNodeDataBean>


    /**
     * 获取生产单元数据
     */
    @GET("productUnitMsg/productUnitMsg")
    fun getProductionUnitDetail(@Query("productUnitId") productUnitId: Int): Observable<ProductionUnitDetailDataBean>

    /**
     * 溯源查找
     */
    @GET("api/traceability/areaProdUnitFarmWork/list")
    fun getTraceabilityList(
        @Query("areaId") areaId: Int,
        @Query("farmWorkTypeId") farmWorkTypeId: Int,
        @Query("prodUnitId") prodUnitId: Int
    ): Observable<TraceabilityDataBean>

    /**
     *
     * 溯源子类查找
     */
    @GET("api/traceability/subWorkType/selectList")
    fun getSubWorkTypeSelectList(@Query("tenantId") tenantId: Int): Observable<ProductionInvestmentChildTypeDataBean>

    /**
     * 溯源生产单元数据获取
     */
    @GET("/api/traceability/areaProdUnit/selectList")
    fun getareaProUnitSelectList(@Query("areaId") areaId: Int): Observable<AreaProductUnitListDataBean>

    /**
     * 获取人员列表
     */
    @FormUrlEncoded
    @POST("api/user/groupUserList")
    fun getMembersList(@Field("tenantId") tenantId: Int): Observable<MembersListDataBean>

    /**
     * 修改邮箱
     */
    @FormUrlEncoded
    @POST("api/user/update")
    fun modifyEmail(
        @Field("email") email: String,
        @Field("userId") userId: Int
    ): Observable<SimpleDataBean>

    /**
     * 修改名字
     */
    @FormUrlEncoded
    @POST("api/user/update")
    fun modifyName(
        @Field("realName") realName: String,
        @Field("userId") userId: Int
    ): Observable<SimpleDataBean>

    /**
     *
     * 获取生产计划
     */
    @GET("productPlan/productPlanByUser")
    fun getProductionPlanList(
        @Query("userId") userId: Int,
        @Query("planStatus") planStatus: Int,
        @Query("areaId") areaId: Int
    ): Observable<ProductionPlanListDataBean>

    /**
     * 获取生产计划详情
     */
    @GET("productPlan/productPlan")
    fun getPlanDetail(@Query("productPlanId") productPlanId: Int): Observable<ProductionPlanDetailDataBean>

    /**
     *生产计划完成
     */
    @FormUrlEncoded
    @PUT("productPlan/finishProductPlan")
    fun setPlanFinished(
        @Field("productPlanId") productPlanId: Int,
        @Field("userId") userId: Int
    ): Observable<SimpleDataBean>

    /**
     * 添加生产计划
     */
    @FormUrlEncoded
    @POST("productPlan/productPlan")
    fun createPlan(@FieldMap fieldMap: Map<String, String>,@Field("missionUserId") missionUserId:List<Int>):
            Observable<SimpleDataBean>

    /**
     * 电表上报数据
     */
    @GET("api/area/getAreaNodeValues")
    fun getAreaNodeValues(@Query("areaId") areaId: Int): Observable<AreaNodeValuesDataBean>

    /**
     * 设备执行
     */
    @FormUrlEncoded
    @POST("api/area/doCtrlNodeValue")
    fun doCtrlNodeValue(
        @Field("action") action:String,
        @Field("idRtNodeValue") idRtNodeValue: String
    ):Observable<SimpleDataBean>

    /*****************************************数据监测********************************************/

    /**
     * 电表综合查询
     */
    @GET("api/area/getCtrlNodeValueByArea")
    fun getCtrlNodeValueByArea(@Query("areaId") areaId: Int
    ): Observable<CtrlNodeValueByAreaDataBean>

    /**
     * 传感器——描述趋势
     */
    @GET("api/area/getAiRtNodeValueLog")
    fun getAiRtNodeValueLog(
        @Query("dateStr") dateStr:String,
        @Query("idRtNodeValues") idRtNodeValues: String): Observable<AiRtNodeValueLogDataBean>

    /*****************************************日志预警********************************************/

    @GET("app/logWarn/getLogWarnList")
    fun getLogWarnList(
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int,
        @Query("username") username: String
    ): Observable<LogWarnListDataBean>

    /**
     * 添加投入农事消息
     */
    @Multipart
    @POST("${PROTECT_URL}addFarmRecord")
    fun addFarmRecord(@PartMap map: MutableMap<String, String>,
                      @Part imgs: MutableList<MultipartBody.Part>
    ): Observable<SimpleDataBean>

    /*****************************************意见反馈********************************************/
    /**
     * 添加意见反馈
     */
    @FormUrlEncoded
    @POST("api/appFeedback/save")
    fun feedback(@Field("content") content: String, @Field("realName") realName: String, @Field("userId") userId: Int,
    @Field("username") username: String): Observable<SimpleDataBean>

    /**
     * The path is written out in full and resolves under the same app/farmRecord/ prefix that
     * PROTECT_URL holds; the area id goes out as ?areaId=....
     */
    @GET("app/farmRecord/getFarmWorkAndUnit")
    fun getFarmWorkAndUnit(@Query("areaId") areaId: Int): Observable<GetFarmWorkAndUnitDataBean>

    /**
     * Paged: pageNo and pageSize are passed through exactly as given. It takes the same three
     * parameters as getFarmRecordList and differs only in path and response bean.
     */
    @GET("app/farmRecord/getFarmRecordByFarmWorkId")
    fun getFarmRecordDetailList(@Query("farmWorkId") farmWorkId: Int,
                                @Query("pageNo") pageNo: Int,
                                @Query("pageSize") pageSize: Int): Observable<FarmRecordDetailListDataBean>

    /**
     * Sends the same query as getFarmRecordDetailList, e.g. farmWorkId=5&pageNo=1&pageSize=10, to
     * the path ending in NoPic, and parses the reply into FarmRecordListDataBean.
     */
    @GET("app/farmRecord/getFarmRecordByFarmWorkIdNoPic")
    fun getFarmRecordList(@Query("farmWorkId") farmWorkId: Int,
                                @Query("pageNo") pageNo: Int,
                                @Query("pageSize") pageSize: Int): Observable<FarmRecordListDataBean>

    /**
     * Uses the query name idTenant rather than the tenantId used by the production and user
     * methods, so the two names cannot be swapped when adding parameters.
     */
    @GET("app/farmRecord/getFarmRecordType")
    fun getFarmRecordType(@Query("idTenant") idTenant: Int): Observable<FarmRecordTypeListDataBean>

    /**
     * The path is getProtectById, but the parameter sent is farmWorkId; the reply parses into a
     * single FarmRecordDetailDataBean.
     */
    @GET("app/farmRecord/getProtectById")
    fun getFarmRecordDetail(@Query("farmWorkId") farmWorkId: Int): Observable<FarmRecordDetailDataBean>

    /**
     * Five required query parameters combine area, record type, tenant and paging, e.g.
     * areaId=2&farmRecordTypeId=4&idTenant=1&pageNo=1&pageSize=20.
     */
    @GET("app/farmRecord/getFarmWorkByRecordType")
    fun getFarmWorkByRecordType(@Query("areaId") areaId: Int,
                                      @Query("farmRecordTypeId") farmRecordTypeId: Int,
                                      @Query("idTenant") idTenant: Int,
                                @Query("pageNo") pageNo: Int,
                                @Query("pageSize") pageSize: Int
    ): Observable<GetFarmWorkByRecordTypeDataBean>

    /**
     * curr is passed through unchanged as an Int query value alongside the tenant, area and paging
     * values.
     */
    @GET("app/farmRecord/getProtectUnitList")
    fun getProtectUnitList(@Query("idTenant") idTenant: Int,
                            @Query("areaId") areaId: Int,
                            @Query("curr") curr: Int,
                            @Query("pageNo") pageNo: Int,
                            @Query("pageSize") pageSize: Int
    ): Observable<ProductionUnitListDataBean>

    /**
     * Resolves to app/device/getVideoList through DEVICE_URL and is paged with pageNo and
     * pageSize, like the farm record lists.
     */
    @GET("${DEVICE_URL}getVideoList")
    fun getVideoList(@Query("areaId") areaId: Int,
                     @Query("pageNo") pageNo: Int,
                     @Query("pageSize")pageSize:Int
                        ): Observable<VideoListDataBean>

    /**
     * Each map entry becomes one form field, URL-encoded by Retrofit, so the request body holds
     * exactly the keys the caller puts in the map.
     */
    @FormUrlEncoded
    @POST("${DEVICE_URL}bindingVideoTenant")
    fun bindingVideoTenant(@FieldMap fieldMap: Map<String, String>): Observable<SimpleDataBean>

    /**
     * Posts to api/device/bandTenantDev, outside DEVICE_URL, sending the description, serial
     * number and tenant id as three form fields.
     */
    @FormUrlEncoded
    @POST("api/device/bandTenantDev")
    fun bandTenantDev(@Field("defDesc") defDesc: String,
                      @Field("serialNo")serialNo:String,
                      @Field("tenantId") tenantId: Int): Observable<SimpleDataBean>


}
