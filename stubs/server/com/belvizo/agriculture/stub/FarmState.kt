// Stand-in for the farm web API's data store: the records the API serves, seeded from stubs/server/seed.json.
package com.belvizo.agriculture.stub

import com.google.gson.Gson
import java.io.File

/**
 * Holds the farm API's records as plain mutable lists and maps, read in one piece from a JSON file
 * by load through Gson, with fields missing from the file keeping their defaults. New ids come
 * from the single nextId counter. areaTree widens an area to all areas below it by repeating
 * passes until a pass adds no id. boundNodes keeps the nodes whose serial number matches a device
 * with a nonzero tenantId. Each app version's file is filled with a short text naming that
 * version, not an app package.
 */
class Tenant(var tenantId: Int = 0, var name: String = "", var inviteCode: String = "", var ezvizAppkey: String = "", var ezvizToken: String = "")

class User(var userId: Int = 0, var tenantId: Int = 0, var username: String = "", var password: String = "", var realName: String = "",
           var email: String = "", var roleName: String = "")

class Area(var areaId: Int = 0, var tenantId: Int = 0, var parentId: Int = 0, var areaName: String = "")

class ProdUnit(var prodUnitId: Int = 0, var areaId: Int = 0, var prodUnitName: String = "")

class WorkType(var typeVal: Int = 0, var tenantId: Int = 0, var typeDesc: String = "")

class SubWorkType(var id: Int = 0, var typeVal: Int = 0, var desc: String = "")

class ScaleUnit(var id: Int = 0, var desc: String = "")

class FarmWork(var farmWorkId: Int = 0, var tenantId: Int = 0, var prodUnitId: Int = 0, var subTypeId: Int = 0, var variety: String = "",
               var scale: String = "", var scaleUnitId: Int = 0, var beginDate: String = "", var endDate: String = "", var remark: String = "",
               var batchCode: String = "", var creatorId: Int = 0, var createTime: Long = 0, var done: Boolean = false, var finishTime: Long = 0)

class WorkObj(var id: Int = 0, var farmWorkId: Int = 0, var tenantId: Int = 0, var code: String = "")

class RecordType(var id: Int = 0, var tenantId: Int = 0, var name: String = "")

/** files: paths served under the server's root, e.g. "files/records/7-0.jpg" */
class FarmRecord(var id: Int = 0, var farmWorkId: Int = 0, var typeIds: MutableList<Int> = mutableListOf(), var creatorId: Int = 0,
                 var remark: String = "", var target: String = "", var files: MutableList<String> = mutableListOf(), var createTime: Long = 0)

class Category(var oriCategory: Int = 0, var categoryName: String = "", var valueType: Int = 0)

/** A sensor (base: the level its readings swing around) or, with ctrl, a switch whose curIntValue is 0/1. */
class Node(var idRtNodeValue: String = "", var serialNo: String = "", var areaId: Int = 0, var prodUnitId: Int = 0, var oriCategory: Int = 0,
           var description: String = "", var ctrl: Boolean = false, var curValue: String = "", var curIntValue: Int = 0, var base: Double = 0.0,
           var linkCut: Int = 0, var warnLevel: Int = 0)

class Device(var serialNo: String = "", var tenantId: Int = 0, var defDesc: String = "")

class Camera(var serialno: String = "", var areaId: Int = 0, var tenantId: Int = 0, var description: String = "", var key: String = "",
             var vfcode: String = "", var isEncrypt: Int = 0, var status: Int = 1, var videoLevel: Int = 1, var picUrl: String = "")

class Plan(var productPlanId: Int = 0, var tenantId: Int = 0, var creatorId: Int = 0, var productUnitId: Int = 0, var beginTime: String = "",
           var endTime: String = "", var comment: String = "", var farmWork: String = "", var missionUserIds: MutableList<Int> = mutableListOf(),
           var missionUserName: String = "", var finished: Boolean = false, var finishTime: String = "", var finishUserId: Int = 0)

class Warning(var id: Int = 0, var tenantId: Int = 0, var prodUnitId: Int = 0, var content: String = "", var startTime: String = "")

class Notice(var id: Int = 0, var userId: Int = 0, var type: String = "", var description: String = "", var productPlanId: Int = 0, var time: Long = 0)

class Feedback(var userId: Int = 0, var username: String = "", var realName: String = "", var content: String = "", var time: Long = 0)

class AppVersion(var osType: Int = 1, var version: String = "", var versionCode: Int = 0, var remark: String = "", var fileName: String = "")

class Mqtt(var user: String = "", var password: String = "")

class FarmState {
    var mqtt = Mqtt()
    var tenants = mutableListOf<Tenant>()
    var users = mutableListOf<User>()
    var areas = mutableListOf<Area>()
    var prodUnits = mutableListOf<ProdUnit>()
    var workTypes = mutableListOf<WorkType>()
    var subWorkTypes = mutableListOf<SubWorkType>()
    var scaleUnits = mutableListOf<ScaleUnit>()
    var farmWorks = mutableListOf<FarmWork>()
    var workObjs = mutableListOf<WorkObj>()
    var recordTypes = mutableListOf<RecordType>()
    var farmRecords = mutableListOf<FarmRecord>()
    var categories = mutableListOf<Category>()
    var nodes = mutableListOf<Node>()
    var devices = mutableListOf<Device>()
    var cameras = mutableListOf<Camera>()
    var plans = mutableListOf<Plan>()
    var warnings = mutableListOf<Warning>()
    var notices = mutableListOf<Notice>()
    var versions = mutableListOf<AppVersion>()
    var feedbacks = mutableListOf<Feedback>()
    /** Hourly readings per "idRtNodeValue@yyyy-MM-dd" */
    var readings = mutableMapOf<String, List<Double>>()
    /** token -> userId */
    var tokens = mutableMapOf<String, Int>()
    /** phone -> last verification code sent */
    var phoneCodes = mutableMapOf<String, String>()
    /** served path -> bytes (uploaded images, the app package) */
    @Transient
    var files = mutableMapOf<String, ByteArray>()
    var nextId = 1000

    fun newId() = nextId++

    /** The area and all areas below it */
    fun areaTree(areaId: Int): Set<Int> {
        val ids = mutableSetOf(areaId)
        var size = 0
        while (size != ids.size) {
            size = ids.size
            areas.filter { it.parentId in ids }.forEach { ids.add(it.areaId) }
        }
        return ids
    }

    /** Nodes whose device is bound to a tenant */
    fun boundNodes() = nodes.filter { n -> devices.any { it.serialNo == n.serialNo && it.tenantId != 0 } }

    companion object {
        fun load(path: String): FarmState {
            val state = Gson().fromJson(File(path).readText(), FarmState::class.java)
            state.versions.forEach { state.files["files/${it.fileName}"] = "agriculture ${it.version}".toByteArray() }
            return state
        }
    }
}
