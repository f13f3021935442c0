// Stand-in for the farm web API (data/network/api/WebService.kt) and the MQTT broker of service/MyMqttService.kt, on loopback.
package com.belvizo.agriculture.stub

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
import com.belvizo.agriculture.data.network.api.AREARECORD_URL
import com.belvizo.agriculture.data.network.api.DEVICE_URL
import com.belvizo.agriculture.data.network.api.PRODUCTION_URL
import com.belvizo.agriculture.data.network.api.PROTECT_URL
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.moquette.BrokerConstants
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.broker.security.IAuthenticator
import io.netty.buffer.Unpooled
import io.netty.handler.codec.mqtt.MqttMessageBuilders
import io.netty.handler.codec.mqtt.MqttQoS
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Properties
import java.util.Random
import java.util.UUID
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.round
import kotlin.math.sin

/**
 * Start with [FarmServer.start] (port 0 = a free port); point the app at [baseUrl] / [mqttUrl] through the system
 * properties farm.api.url / farm.mqtt.url; read or change [state] between calls; [stop] when done.
 */
class FarmServer private constructor(val state: FarmState) {

    class Part(val name: String, val fileName: String, val bytes: ByteArray)

    class Req(val params: Map<String, List<String>>, val parts: List<Part>, val user: User?, val base: String) {
        fun str(name: String) = params[name]?.firstOrNull()
        fun int(name: String) = str(name)?.trim()?.toIntOrNull() ?: -1
        val pageNo get() = max(int("pageNo"), 1)
        val pageSize get() = int("pageSize").takeIf { it > 0 } ?: 10
        fun <T> page(list: List<T>) = list.drop((pageNo - 1) * pageSize).take(pageSize)
    }

    private class Refusal(val code: Int, msg: String) : Exception(msg)

    private val gson = Gson()
    private val random = Random()
    private lateinit var http: HttpServer
    private val broker = Server()
    lateinit var baseUrl: String
    lateinit var mqttUrl: String

    private fun refuse(msg: String): Nothing = throw Refusal(1, msg)
    private fun ok(msg: String) = SimpleDataBean(null, 0, msg)
    private fun now() = System.currentTimeMillis() / 1000

    private fun date(s: String?) = try {
        LocalDate.parse(s?.trim())
    } catch (e: Exception) {
        refuse("日期格式错误")
    }

    private fun seconds(s: String) = date(s).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()

    private fun user(id: Int) = state.users.find { it.userId == id } ?: refuse("用户不存在")
    private fun unit(id: Int) = state.prodUnits.find { it.prodUnitId == id } ?: refuse("生产单元不存在")
    private fun farmWork(id: Int) = state.farmWorks.find { it.farmWorkId == id } ?: refuse("农事不存在")
    private fun plan(id: Int) = state.plans.find { it.productPlanId == id } ?: refuse("计划不存在")
    private fun unitName(id: Int) = state.prodUnits.find { it.prodUnitId == id }?.prodUnitName ?: ""
    private fun userName(id: Int) = state.users.find { it.userId == id }?.realName ?: ""
    private fun subTypeName(fw: FarmWork) = state.subWorkTypes.find { it.id == fw.subTypeId }?.desc ?: ""

    private fun unitsIn(areaId: Int) = state.areaTree(areaId).let { tree -> state.prodUnits.filter { it.areaId in tree } }
    private fun worksIn(areaId: Int) = unitsIn(areaId).map { it.prodUnitId }.let { ids -> state.farmWorks.filter { it.prodUnitId in ids } }
    private fun current(unitId: Int) = state.farmWorks.lastOrNull { it.prodUnitId == unitId && !it.done }
    private fun nodesIn(areaId: Int, ctrl: Boolean) = state.areaTree(areaId).let { tree -> state.boundNodes().filter { it.areaId in tree && it.ctrl == ctrl } }

    /** Days from the start of a farm work to its end, or to today while it runs */
    private fun days(fw: FarmWork): Int {
        val end = if (fw.done) Instant.ofEpochSecond(fw.finishTime).atZone(ZoneId.systemDefault()).toLocalDate() else LocalDate.now()
        return max(ChronoUnit.DAYS.between(date(fw.beginDate), end).toInt(), 0)
    }

    private fun progress(fw: FarmWork): Double {
        val total = ChronoUnit.DAYS.between(date(fw.beginDate), date(fw.endDate)).toDouble()
        val spent = ChronoUnit.DAYS.between(date(fw.beginDate), LocalDate.now()).toDouble()
        return if (fw.done || total <= 0) 1.0 else (spent / total).coerceIn(0.0, 1.0)
    }

    private fun records(farmWorkId: Int) = state.farmRecords.filter { it.farmWorkId == farmWorkId }.sortedByDescending { it.createTime }
    private fun typeNames(rec: FarmRecord) = rec.typeIds.mapNotNull { id -> state.recordTypes.find { it.id == id }?.name }.joinToString(",")
    private fun urls(rec: FarmRecord, r: Req) = rec.files.joinToString(",") { r.base + it }
    private fun targets(rec: FarmRecord) = rec.target.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        .joinToString(",") { id -> state.workObjs.find { it.id.toString() == id }?.code ?: id }

    private fun planStatus(p: Plan) = when {
        p.finished -> 2
        date(p.endTime).isBefore(LocalDate.now()) -> 3
        else -> 1
    }

    /** 24 hourly readings of a sensor on a day, made once from its base level and kept */
    private fun readings(node: Node, day: LocalDate): List<Double> {
        if (day.isAfter(LocalDate.now())) return emptyList()
        return state.readings.getOrPut("${node.idRtNodeValue}@$day") {
            val rnd = Random("${node.idRtNodeValue}@$day".hashCode().toLong())
            val swing = max(1.0, abs(node.base) * 0.15)
            (0..23).map { h -> round((node.base + swing * sin((h - 9) * PI / 12) + (rnd.nextDouble() - 0.5) * swing * 0.2) * 10) / 10 }
        }
    }

    private fun publish(topic: String, payload: Any) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_LEAST_ONCE)
            .payload(Unpooled.copiedBuffer(gson.toJson(payload).toByteArray())).build(), "farm-server")
    }

    private val open = setOf("POST login", "GET appUpdate/getUpdateMsg", "POST getPhoneCode", "POST register", "POST changePwd")

    private val routes: Map<String, (Req) -> Any> = mapOf(
        "POST login" to { r ->
            val u = state.users.find { it.username == r.str("phone") && it.password == r.str("password") } ?: refuse("账号或密码错误")
            val token = UUID.randomUUID().toString().replace("-", "")
            state.tokens[token] = u.userId
            LoginDataBean(LoginDataBean.Data(email = u.email, realName = u.realName, tenantId = u.tenantId, token = token,
                userId = u.userId, username = u.username), 0, "登录成功")
        },
        "GET appUpdate/getUpdateMsg" to { r ->
            val v = state.versions.filter { it.osType == r.int("osType") }.maxByOrNull { it.versionCode } ?: refuse("暂无版本信息")
            UpdateDataBean(UpdateDataBean.Data(downloadPath = r.base + "files/" + v.fileName, remark = v.remark, version = v.version,
                versionCode = v.versionCode), 0, "成功")
        },
        "POST getPhoneCode" to { r ->
            val phone = r.str("phone")?.takeIf { it.isNotBlank() } ?: refuse("请输入手机号")
            val code = "%06d".format(random.nextInt(1000000))
            state.phoneCodes[phone] = code
            GetPhoneVerifyCodeDataBean(GetPhoneVerifyCodeDataBean.Data(code), 0, "验证码已发送")
        },
        "POST register" to { r ->
            val tenant = state.tenants.find { it.inviteCode == r.str("inviteCode") } ?: refuse("邀请码无效")
            val phone = r.str("phone") ?: ""
            if (state.users.any { it.username == phone }) refuse("该手机号已注册")
            state.users.add(User(state.newId(), tenant.tenantId, phone, r.str("password") ?: "", r.str("name") ?: "", roleName = "成员"))
            ok("注册成功")
        },
        "POST changePwd" to { r ->
            val u = state.users.find { it.username == r.str("phone") } ?: refuse("该手机号未注册")
            u.password = r.str("password") ?: ""
            ok("密码修改成功")
        },
        "GET appInfoController/taskInfo" to { r ->
            val list = state.notices.filter { it.userId == r.int("userId") }.sortedByDescending { it.time }
            TaskNotificationListDataBean(TaskNotificationListDataBean.Data(r.page(list).map {
                TaskNotificationListDataBean.Data.Data_2(description = it.description, productPlanId = it.productPlanId, time = it.time, type = it.type)
            }, r.pageNo, list.size), 0, "成功")
        },
        "GET ${PRODUCTION_URL}farmWorkType/list" to { r ->
            ProductionInvestmentParentTypeDataBean(state.workTypes.filter { it.tenantId == r.int("tenantId") }
                .map { ProductionInvestmentParentTypeDataBean.Data(typeDesc = it.typeDesc, typeVal = it.typeVal) }, 0, "成功")
        },
        "GET ${PRODUCTION_URL}subFarmWorkType/list" to { r ->
            ProductionInvestmentChildTypeDataBean(state.subWorkTypes.filter { it.typeVal == r.int("typeVal") }
                .map { ProductionInvestmentChildTypeDataBean.Data(subFormWorkTypeDesc = it.desc, subFormWorkTypeId = it.id) }, 0, "成功")
        },
        "POST ${PRODUCTION_URL}add" to { r ->
            val u = unit(r.int("prodUnitId"))
            if (state.subWorkTypes.none { it.id == r.int("subFarmWorkTypeId") }) refuse("请选择投入品类型")
            if (state.scaleUnits.none { it.id == r.int("scaleUnitId") }) refuse("请选择单位")
            if (current(u.prodUnitId) != null) refuse("该生产单元已有进行中的农事")
            val begin = date(r.str("beginDate"))
            date(r.str("endDate"))
            val id = state.newId()
            state.farmWorks.add(FarmWork(id, r.int("tenantId"), u.prodUnitId, r.int("subFarmWorkTypeId"), r.str("farmWorkVariety") ?: "",
                r.str("scale") ?: "", r.int("scaleUnitId"), begin.toString(), r.str("endDate")!!.trim(), r.str("remark") ?: "",
                "PC" + begin.format(DateTimeFormatter.BASIC_ISO_DATE) + id, r.user!!.userId, now()))
            InvestmentDataBean(InvestmentDataBean.Data(id), 0, "添加成功")
        },
        "GET ${PRODUCTION_URL}farmWorkObj/list" to { r ->
            ObjectListDataBean(state.workObjs.filter { it.farmWorkId == r.int("farmWorkId") }.map { ObjectListDataBean.Data(it.code, it.id) }, 0, "成功")
        },
        "POST ${PRODUCTION_URL}farmWorkObj/add" to { r ->
            val fw = farmWork(r.int("farmWorkId"))
            val code = r.str("code")?.trim()?.takeIf { it.isNotEmpty() } ?: refuse("请输入对象编号")
            if (state.workObjs.any { it.farmWorkId == fw.farmWorkId && it.code == code }) refuse("该对象已存在")
            state.workObjs.add(WorkObj(state.newId(), fw.farmWorkId, r.int("tenantId"), code))
            ok("添加成功")
        },
        "DELETE ${PRODUCTION_URL}farmWorkObj/del/{farmWorkObjId}" to { r ->
            if (!state.workObjs.removeIf { it.id == r.int("farmWorkObjId") }) refuse("对象不存在")
            ok("删除成功")
        },
        "POST ${PRODUCTION_URL}setFarmWorkDone" to { r ->
            val fw = farmWork(r.int("farmWorkId"))
            if (fw.done) refuse("该农事已完成")
            fw.done = true
            fw.finishTime = now()
            ok("操作成功")
        },
        "GET ${AREARECORD_URL}getAreaRootNode" to { r ->
            val root = state.areas.find { it.tenantId == r.int("tenantId") && it.parentId == 0 } ?: refuse("暂无区划")
            AreaRootNodeDataBean(AreaRootNodeDataBean.Data(root.areaId), 0, "成功")
        },
        "GET ${PRODUCTION_URL}currProdUnitFarmWork/list" to { r ->
            ProductionFragmentDataBean(unitsIn(r.int("areaId")).map { u ->
                ProductionFragmentDataBean.Data(currFarmWorkVO = current(u.prodUnitId)?.let {
                    ProductionFragmentDataBean.Data.CurrFarmWorkVO(beginDate = it.beginDate, endDate = it.endDate, farmWorkId = it.farmWorkId,
                        farmWorkVariety = it.variety, progress = progress(it),
                        scaleDesc = it.scale + (state.scaleUnits.find { s -> s.id == it.scaleUnitId }?.desc ?: ""))
                }, prodUnitId = u.prodUnitId, prodUnitName = u.prodUnitName, warnNum = state.warnings.count { it.prodUnitId == u.prodUnitId })
            }, 0, "成功")
        },
        "GET ${AREARECORD_URL}getNodeValueByCategory" to { r ->
            val tenantAreas = state.areas.filter { it.tenantId == r.int("tenantId") }.map { it.areaId }
            NodeValueByCategoryDataBean(nodesIn(r.int("areaId"), false).filter { it.oriCategory == r.int("oriCategory") && it.areaId in tenantAreas }
                .map { NodeValueByCategoryDataBean.Data(curValue = it.curValue, description = it.description, idRtNodeValue = it.idRtNodeValue) },
                0, "成功")
        },
        "GET ${PRODUCTION_URL}scaleUnit/list" to { _ ->
            ScaleUnitDataBean(state.scaleUnits.map { ScaleUnitDataBean.Data(scaleUnitDesc = it.desc, scaleUnitId = it.id) }, 0, "成功")
        },
        "GET ${AREARECORD_URL}getAreaChildNodes" to { r ->
            AreaChildNodeDataBean(state.areas.filter { it.parentId == r.int("areaId") }.map { AreaChildNodeDataBean.Data(it.areaId, it.areaName) },
                0, "成功")
        },
        "GET productUnitMsg/productUnitMsg" to { r ->
            val u = unit(r.int("productUnitId"))
            val fw = current(u.prodUnitId) ?: state.farmWorks.lastOrNull { it.prodUnitId == u.prodUnitId }
            val nodes = state.boundNodes().filter { it.prodUnitId == u.prodUnitId }
            val sensors = nodes.filter { !it.ctrl }
            ProductionUnitDetailDataBean(ProductionUnitDetailDataBean.Data(
                farmRecord = fw?.let { records(it.farmWorkId) }.orEmpty().map {
                    ProductionUnitDetailDataBean.Data.FarmRecord(createTime = it.createTime, creatorName = userName(it.creatorId),
                        farmRecordType = typeNames(it), farmWorkId = it.farmWorkId, filePath = urls(it, r), id = it.id, remark = it.remark,
                        target = targets(it))
                },
                farmWorkId = fw?.farmWorkId ?: -1,
                nodesMsg = state.categories.filter { c -> sensors.any { it.oriCategory == c.oriCategory } }.map { c ->
                    ProductionUnitDetailDataBean.Data.NodesMsg(categoryName = c.categoryName, nodeMsg = sensors.filter { it.oriCategory == c.oriCategory }
                        .map {
                            ProductionUnitDetailDataBean.Data.NodesMsg.NodeMsg(curIntValue = it.curIntValue, curValue = it.curValue,
                                description = it.description, idRtNodeValue = it.idRtNodeValue, linkCut = it.linkCut, oriCategory = it.oriCategory,
                                valueType = c.valueType, warnLevel = it.warnLevel)
                        }.toMutableList(), oriCategory = c.oriCategory, valueType = c.valueType)
                },
                productType = fw?.let { subTypeName(it) } ?: "",
                productUnitId = u.prodUnitId.toString(),
                switchNodeMsg = nodes.filter { it.ctrl }.map {
                    ProductionUnitDetailDataBean.Data.SwitchNodeMsg(curIntValue = it.curIntValue, curValue = it.curValue, description = it.description,
                        idRtNodeValue = it.idRtNodeValue, linkCut = it.linkCut, oriCategory = it.oriCategory,
                        valueType = state.categories.find { c -> c.oriCategory == it.oriCategory }?.valueType ?: 0, warnLevel = it.warnLevel)
                },
                workDays = fw?.let { days(it) } ?: 0), 0, "成功")
        },
        "GET api/traceability/areaProdUnitFarmWork/list" to { r ->
            TraceabilityDataBean(worksIn(r.int("areaId"))
                .filter { (r.int("farmWorkTypeId") == -1 || it.subTypeId == r.int("farmWorkTypeId")) && (r.int("prodUnitId") == -1 || it.prodUnitId == r.int("prodUnitId")) }
                .sortedByDescending { it.createTime }.map {
                    TraceabilityDataBean.Data(batchCode = it.batchCode, farmWorkId = it.farmWorkId, farmWorkType = subTypeName(it),
                        farmWorkVariety = it.variety, prodUnitName = unitName(it.prodUnitId), progressDesc = "${it.beginDate} 至 ${it.endDate}")
                }, 0, "成功")
        },
        "GET api/traceability/subWorkType/selectList" to { r ->
            val types = state.workTypes.filter { it.tenantId == r.int("tenantId") }.map { it.typeVal }
            ProductionInvestmentChildTypeDataBean(state.subWorkTypes.filter { it.typeVal in types }
                .map { ProductionInvestmentChildTypeDataBean.Data(subFormWorkTypeDesc = it.desc, subFormWorkTypeId = it.id) }, 0, "成功")
        },
        "GET api/traceability/areaProdUnit/selectList" to { r ->
            AreaProductUnitListDataBean(unitsIn(r.int("areaId")).map { AreaProductUnitListDataBean.Data(it.prodUnitId, it.prodUnitName) }, 0, "成功")
        },
        "POST api/user/groupUserList" to { r ->
            MembersListDataBean(state.users.filter { it.tenantId == r.int("tenantId") }.map {
                MembersListDataBean.Data(realName = it.realName, roleName = it.roleName, userId = it.userId, username = it.username)
            }, 0, "成功")
        },
        "POST api/user/update" to { r ->
            val u = user(r.int("userId"))
            r.str("email")?.let { u.email = it }
            r.str("realName")?.let { u.realName = it }
            ok("修改成功")
        },
        "GET productPlan/productPlanByUser" to { r ->
            val uid = r.int("userId")
            val units = unitsIn(r.int("areaId")).map { it.prodUnitId }
            ProductionPlanListDataBean(state.plans
                .filter { (it.creatorId == uid || uid in it.missionUserIds) && it.productUnitId in units && planStatus(it) == r.int("planStatus") }
                .sortedByDescending { it.productPlanId }.map {
                    ProductionPlanListDataBean.Data(planStatus = planStatus(it), finishTime = it.finishTime, plan = it.farmWork,
                        beginDate = seconds(it.beginTime), endDate = seconds(it.endTime), productUnitName = unitName(it.productUnitId),
                        remark = it.comment, userName = userName(it.creatorId), productPlanId = it.productPlanId)
                }.toMutableList(), 0, "成功")
        },
        "GET productPlan/productPlan" to { r ->
            val p = plan(r.int("productPlanId"))
            ProductionPlanDetailDataBean(ProductionPlanDetailDataBean.Data(beginTime = p.beginTime, comment = p.comment, endTime = p.endTime,
                farmWork = p.farmWork, missionUserName = p.missionUserName, productUnitName = unitName(p.productUnitId)), 0, "成功")
        },
        "PUT productPlan/finishProductPlan" to { r ->
            val p = plan(r.int("productPlanId"))
            if (p.finished) refuse("该计划已完成")
            p.finished = true
            p.finishTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
            p.finishUserId = r.int("userId")
            ok("计划已完成")
        },
        "POST productPlan/productPlan" to { r ->
            val u = unit(r.int("productUnitId"))
            val begin = date(r.str("beginTime"))
            if (date(r.str("endTime")).isBefore(begin)) refuse("结束日期不能早于开始日期")
            val missions = r.params["missionUserId"].orEmpty().mapNotNull { it.toIntOrNull() }
            val p = Plan(state.newId(), r.int("tenantId"), r.int("userId"), u.prodUnitId, begin.toString(), r.str("endTime")!!.trim(),
                r.str("comment") ?: "", r.str("farmWork") ?: "", missions.toMutableList(), r.str("missionUserName") ?: "")
            state.plans.add(p)
            missions.forEach { uid ->
                val n = Notice(state.newId(), uid, "生产计划", "${userName(p.creatorId)}给你安排了生产计划：${p.farmWork}（${u.prodUnitName}）",
                    p.productPlanId, now())
                state.notices.add(n)
                publish("/user/$uid", TaskNotificationListDataBean.Data.Data_2(description = n.description, productPlanId = n.productPlanId,
                    time = n.time, type = n.type))
            }
            ok("创建成功")
        },
        "GET api/area/getAreaNodeValues" to { r ->
            val sensors = nodesIn(r.int("areaId"), false)
            AreaNodeValuesDataBean(AreaNodeValuesDataBean.Data(areaFaultNodeNum = sensors.count { it.linkCut == 1 || it.warnLevel > 0 },
                areaNodeNum = sensors.size,
                categoryVOList = state.categories.filter { c -> sensors.any { it.oriCategory == c.oriCategory } }
                    .map { AreaNodeValuesDataBean.Data.CategoryVO(categoryName = it.categoryName, oriCategory = it.oriCategory) }), 0, "成功")
        },
        "POST api/area/doCtrlNodeValue" to { r ->
            val node = state.boundNodes().find { it.ctrl && it.idRtNodeValue == r.str("idRtNodeValue") } ?: refuse("设备不存在")
            if (node.linkCut == 1) refuse("设备离线，无法控制")
            node.curIntValue = when (r.str("action")) {
                "1" -> 1
                "0" -> 0
                else -> refuse("无效操作")
            }
            node.curValue = if (node.curIntValue == 1) "开启" else "关闭"
            ok("操作成功")
        },
        "GET api/area/getCtrlNodeValueByArea" to { r ->
            CtrlNodeValueByAreaDataBean(nodesIn(r.int("areaId"), true).map {
                CtrlNodeValueByAreaDataBean.Data(curIntValue = it.curIntValue.toString(), curStatusDesc = it.curValue, description = it.description,
                    idRtNodeValue = it.idRtNodeValue, linkCut = it.linkCut)
            }, 0, "成功")
        },
        "GET api/area/getAiRtNodeValueLog" to { r ->
            val day = date(r.str("dateStr"))
            AiRtNodeValueLogDataBean((r.str("idRtNodeValues") ?: "").split(",").map { id ->
                val node = state.boundNodes().find { !it.ctrl && it.idRtNodeValue == id.trim() } ?: refuse("节点不存在")
                AiRtNodeValueLogDataBean.Data(readings(node, day))
            }, 0, "成功")
        },
        "GET app/logWarn/getLogWarnList" to { r ->
            val u = state.users.find { it.username == r.str("username") } ?: refuse("用户不存在")
            val list = state.warnings.filter { it.tenantId == u.tenantId }.sortedByDescending { it.startTime }
            LogWarnListDataBean(LogWarnListDataBean.Data(r.page(list).map { LogWarnListDataBean.Data.Data_2(content = it.content, startTime = it.startTime) },
                r.pageNo, list.size), 0, "成功")
        },
        "POST ${PROTECT_URL}addFarmRecord" to { r ->
            val fw = farmWork(r.int("farmWorkId"))
            val types = (r.str("farmRecordTypeIds") ?: "").split(",").mapNotNull { it.trim().toIntOrNull() }
            if (types.isEmpty() || types.any { t -> state.recordTypes.none { it.id == t } }) refuse("请选择农事类型")
            val id = state.newId()
            val files = r.parts.mapIndexed { i, p ->
                val path = "files/records/$id-$i." + p.fileName.substringAfterLast('.', "jpg")
                state.files[path] = p.bytes
                path
            }
            state.farmRecords.add(FarmRecord(id, fw.farmWorkId, types.toMutableList(), r.int("creatorId"), r.str("remark") ?: "", r.str("target") ?: "",
                files.toMutableList(), now()))
            ok("提交成功")
        },
        "POST api/appFeedback/save" to { r ->
            state.feedbacks.add(Feedback(r.int("userId"), r.str("username") ?: "", r.str("realName") ?: "", r.str("content") ?: "", now()))
            ok("提交成功")
        },
        "GET ${PROTECT_URL}getFarmWorkAndUnit" to { r ->
            GetFarmWorkAndUnitDataBean(worksIn(r.int("areaId")).filter { !it.done }.map {
                GetFarmWorkAndUnitDataBean.Data(farmWorkId = it.farmWorkId, productUnitId = it.prodUnitId, productUnitName = unitName(it.prodUnitId))
            }, 0, "成功")
        },
        "GET ${PROTECT_URL}getFarmRecordByFarmWorkId" to { r ->
            val list = records(r.int("farmWorkId"))
            FarmRecordDetailListDataBean(FarmRecordDetailListDataBean.Data(r.page(list).map {
                FarmRecordDetailListDataBean.Data.Data_2(createTime = it.createTime, creatorName = userName(it.creatorId), farmRecordType = typeNames(it),
                    filePath = urls(it, r).ifEmpty { null }, remark = it.remark, target = targets(it).ifEmpty { null })
            }, r.pageNo, list.size), 0, "成功")
        },
        "GET ${PROTECT_URL}getFarmRecordByFarmWorkIdNoPic" to { r ->
            val list = records(r.int("farmWorkId"))
            FarmRecordListDataBean(FarmRecordListDataBean.Data(r.page(list).map {
                FarmRecordListDataBean.Data.Data_2(createTime = it.createTime, creatorName = userName(it.creatorId), farmRecordType = typeNames(it),
                    target = targets(it).ifEmpty { null })
            }, r.pageNo, list.size), 0, "成功")
        },
        "GET ${PROTECT_URL}getFarmRecordType" to { r ->
            FarmRecordTypeListDataBean(state.recordTypes.filter { it.tenantId == r.int("idTenant") }
                .map { FarmRecordTypeListDataBean.Data(it.id, it.name) }.toMutableList(), 0, "成功")
        },
        "GET ${PROTECT_URL}getProtectById" to { r ->
            val fw = farmWork(r.int("farmWorkId"))
            FarmRecordDetailDataBean(FarmRecordDetailDataBean.Data(batchCode = fw.batchCode, farmWorkType = subTypeName(fw), framWorkWariety = fw.variety,
                sumDay = days(fw), unitName = unitName(fw.prodUnitId)), 0, "成功")
        },
        "GET ${PROTECT_URL}getFarmWorkByRecordType" to { r ->
            val type = r.int("farmRecordTypeId")
            val list = worksIn(r.int("areaId")).filter { it.tenantId == r.int("idTenant") }
                .mapNotNull { fw -> records(fw.farmWorkId).firstOrNull { type in it.typeIds }?.let { fw to it } }
                .sortedByDescending { it.second.createTime }
            GetFarmWorkByRecordTypeDataBean(GetFarmWorkByRecordTypeDataBean.Data(r.page(list).map { (fw, rec) ->
                GetFarmWorkByRecordTypeDataBean.Data.Data_2(batchCode = fw.batchCode, createTime = rec.createTime, creatorName = userName(rec.creatorId),
                    framWorkWariety = fw.variety, sumDay = days(fw), unitName = unitName(fw.prodUnitId))
            }, r.pageNo, list.size), 0, "成功")
        },
        "GET ${PROTECT_URL}getProtectUnitList" to { r ->
            val list = worksIn(r.int("areaId")).filter { it.tenantId == r.int("idTenant") && it.done == (r.int("curr") != 0) }
                .sortedByDescending { it.createTime }
            ProductionUnitListDataBean(ProductionUnitListDataBean.Data(r.page(list).map {
                ProductionUnitListDataBean.Data.Data_2(batchCode = it.batchCode, createTime = it.createTime,
                    farmRecordType = records(it.farmWorkId).firstOrNull()?.let { rec -> typeNames(rec) } ?: "", farmWorkId = it.farmWorkId,
                    unitName = unitName(it.prodUnitId))
            }.toMutableList(), r.pageNo, list.size), 0, "成功")
        },
        "GET ${DEVICE_URL}getVideoList" to { r ->
            val area = state.areas.find { it.areaId == r.int("areaId") } ?: refuse("区划不存在")
            val tenant = state.tenants.find { it.tenantId == area.tenantId } ?: refuse("租户不存在")
            val tree = state.areaTree(area.areaId)
            val list = state.cameras.filter { it.tenantId == tenant.tenantId && it.areaId in tree }
            VideoListDataBean(VideoListDataBean.Data(ezvizAppkey = tenant.ezvizAppkey, ezvizToken = tenant.ezvizToken,
                videoList = VideoListDataBean.Data.VideoList(r.page(list).map {
                    VideoListDataBean.Data.VideoList.Data(areaName = state.areas.find { a -> a.areaId == it.areaId }?.areaName ?: "",
                        description = it.description, isEncrypt = it.isEncrypt, key = it.key, picUrl = it.picUrl, serialno = it.serialno,
                        status = it.status, videoLevel = it.videoLevel)
                }, r.pageNo, r.pageSize, list.size.toDouble())), 0, "成功")
        },
        "POST ${DEVICE_URL}bindingVideoTenant" to { r ->
            val cam = state.cameras.find { it.serialno == r.str("vediosn") } ?: refuse("设备不存在")
            if (cam.vfcode != r.str("vfcode")) refuse("设备验证码错误")
            if (cam.tenantId != 0) refuse("设备已被绑定")
            if (state.tenants.none { it.tenantId == r.int("tenantId") }) refuse("租户不存在")
            cam.tenantId = r.int("tenantId")
            cam.description = r.str("deviceName") ?: ""
            cam.key = r.str("vdopwd") ?: ""
            cam.isEncrypt = if (cam.key.isEmpty()) 0 else 1
            ok("绑定成功")
        },
        "POST api/device/bandTenantDev" to { r ->
            val dev = state.devices.find { it.serialNo == r.str("serialNo") } ?: refuse("设备不存在")
            if (dev.tenantId != 0) refuse("设备已被绑定")
            if (state.tenants.none { it.tenantId == r.int("tenantId") }) refuse("租户不存在")
            dev.tenantId = r.int("tenantId")
            dev.defDesc = r.str("defDesc") ?: ""
            ok("绑定成功")
        }
    )

    private fun handle(ex: HttpExchange) {
        try {
            var path = ex.requestURI.path.trimStart('/')
            if (ex.requestMethod == "GET" && path.startsWith("files/")) {
                val bytes = synchronized(state) { state.files[path] }
                return send(ex, if (bytes == null) 404 else 200, "application/octet-stream", bytes ?: ByteArray(0))
            }
            val params = mutableMapOf<String, MutableList<String>>()
            val parts = mutableListOf<Part>()
            val del = "${PRODUCTION_URL}farmWorkObj/del/"
            if (path.startsWith(del)) {
                params["farmWorkObjId"] = mutableListOf(path.removePrefix(del))
                path = "$del{farmWorkObjId}"
            }
            val key = "${ex.requestMethod} $path"
            val route = routes[key] ?: return send(ex, 404, "text/plain", "no route: $key".toByteArray())
            val body = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            parseForm(ex.requestURI.rawQuery, params)
            if (type.startsWith("multipart/")) parseMultipart(body, type.substringAfter("boundary=").trim('"'), params, parts)
            else parseForm(String(body, Charsets.UTF_8), params)
            val result = synchronized(state) {
                val user = ex.requestHeaders.getFirst("token")?.let { state.tokens[it] }?.let { id -> state.users.find { it.userId == id } }
                try {
                    if (key !in open && user == null) throw Refusal(401, "登录已失效，请重新登录")
                    route(Req(params, parts, user, "http://${ex.requestHeaders.getFirst("Host")}/"))
                } catch (e: Refusal) {
                    SimpleDataBean(null, e.code, e.message!!)
                }
            }
            send(ex, 200, "application/json;charset=UTF-8", gson.toJson(result).toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(text: String?, params: MutableMap<String, MutableList<String>>) {
        text?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val value = URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            params.getOrPut(URLDecoder.decode(it.substringBefore("="), "UTF-8")) { mutableListOf() }.add(value)
        }
    }

    /** Splits a multipart/form-data body: text parts go to params, file parts to parts */
    private fun parseMultipart(body: ByteArray, boundary: String, params: MutableMap<String, MutableList<String>>, parts: MutableList<Part>) {
        val latin = Charsets.ISO_8859_1
        String(body, latin).split("--$boundary").drop(1).forEach { chunk ->
            val headEnd = chunk.indexOf("\r\n\r\n")
            if (chunk.startsWith("--") || headEnd < 0) return@forEach
            val head = chunk.substring(0, headEnd)
            val bytes = chunk.substring(headEnd + 4).removeSuffix("\r\n").toByteArray(latin)
            val name = Regex("""[; ]name="([^"]*)"""").find(head)?.groupValues?.get(1) ?: return@forEach
            val fileName = Regex("""filename="([^"]*)"""").find(head)?.groupValues?.get(1)
            if (fileName == null) params.getOrPut(name) { mutableListOf() }.add(String(bytes, Charsets.UTF_8))
            else parts.add(Part(name, fileName, bytes))
        }
    }

    private fun listen(httpPort: Int, mqttPort: Int): FarmServer {
        val props = Properties()
        props.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1")
        // moquette reports the configured port, not the bound one: pick a free port here
        val port = if (mqttPort == 0) ServerSocket(0).use { it.localPort } else mqttPort
        props.setProperty(BrokerConstants.PORT_PROPERTY_NAME, port.toString())
        props.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false")
        props.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false")
        props.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false")
        broker.startServer(MemoryConfig(props), emptyList(), null,
            IAuthenticator { _, name, password -> name == state.mqtt.user && password != null && String(password) == state.mqtt.password }, null)
        mqttUrl = "tcp://127.0.0.1:$port"
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0)
        http.createContext("/") { handle(it) }
        http.start()
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        return this
    }

    fun stop() {
        http.stop(0)
        broker.stopServer()
    }

    companion object {
        /** Starts the API and the broker on 127.0.0.1 with the state read from the seed file; 0 = a free port */
        fun start(httpPort: Int = 0, mqttPort: Int = 0, seed: String = System.getProperty("farm.seed", "stubs/server/seed.json")) =
            FarmServer(FarmState.load(seed)).listen(httpPort, mqttPort)

        /** Arguments: [httpPort (10082)] [mqttPort (1885)] */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.getOrNull(0)?.toInt() ?: 10082, args.getOrNull(1)?.toInt() ?: 1885)
            println("farm API ${server.baseUrl} (-Dfarm.api.url=${server.baseUrl}), MQTT ${server.mqttUrl} (-Dfarm.mqtt.url=${server.mqttUrl})")
            Thread.currentThread().join()
        }
    }
}
