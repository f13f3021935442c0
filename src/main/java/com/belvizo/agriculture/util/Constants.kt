/*
 * Centralizes string keys and a color list in a companion object, so callers read them as
 * Constants.NAME without creating an instance. Every key's value is the same text as its constant
 * name, so no two keys share a value.
 */
package com.belvizo.agriculture.util

import android.graphics.Color

class Constants {

      /**
       * Each const val is a compile-time constant inlined into callers, so it can appear in
       * annotations and when branches; changing a value's text means it no longer matches anything
       * written or read under the old text.
       */
      companion object {
            const val VDOPWD = "VDOPWD"//萤石云密码
            const val VFCODE = "VFCODE"//萤石云验证码
            const val VIDEO_STATUS = "VIDEO_STATUS"
            const val VIDEO_TITLE = "VIDEO_TITLE"
            const val VIDEO_SN = "VIDEO_SN"
            const val TENANT_ID = "TENANT_ID"
            const val TOKEN = "TOKEN"
            const val MODIFY_INFORMATION = "MODIFY_INFORMATION" //修改的是第一个还是第二个信息
            const val CHANGE_PASSWORD_FROM = "CHANGE_PASSWORD_FROM"//跳转到修改密码界面的来源
            const val ACCESS_TOKEN = "ACCESS_TOKEN"
            const val PRODUCTION_UNIT_ID = "PRODUCTION_UNIT_ID"
            const val PRODUCTION_UNIT_NAME = "PRODUCTION_UNIT_NAME"
            const val AREA_ID = "AREA_ID"
            const val USER_INFO_SHARED_PREFERENCES = "USER_INFO_SHARED_PREFERENCES"  //存放用户信息
            const val PHONE_NUMBER = "PHONE_NUMBER"  //手机号
            const val REAL_NAME = "REAL_NAME"  //姓名
            const val USER_ID = "USER_ID"  //用户id
            const val EMAIL = "EMAIL"  //邮箱
            const val PASSWORD = "PASSWORD"  //密码
            const val RESULT_ACTION = "RESULT_ACTION"
            const val RESULT_MSG = "RESULT_MSG"
            const val IS_LOGIN = "IS_LOGIN"   //是否登录
            const val SELECT_UNIT_NAME = "SELECT_UNIT_NAME"
            const val SELECT_UNIT_POSITION = "SELECT_UNIT_POSITION"
            const val SELECT_UNIT_ID = "SELECT_UNIT_ID"
            const val SERIAL_NO = "SERIAL_NO"
            const val REGISTER_ACTIVITY_FROM  = "REGISTER_ACTIVITY_FROM"//注册界面跳转过来的
            const val PLAN_ID = "PLAN_ID"
            const val PLAN_DETAIL_TYPE = "PLAN_DETAIL_TYPE"
            const val SELECT_FARM_WORK_ID = "SELECT_FARM_WORK_ID"
            const val FARM_WORK_ID = "FARM_WORK_ID"
            const val SELECT_PRODUCTION_TYPE_NAME = "SELECT_PRODUCTION_TYPE_NAME"
            const val SELECT_PRODUCTION_TYPE_ID = "SELECT_PRODUCTION_TYPE_ID"
            const val SELECT_OBJECT_NAME = "SELECT_OBJECT_NAME"
            const val SELECT_OBJECT_ID = "SELECT_OBJECT_ID"
            const val SELECT_MEMBER_NAME = "SELECT_MEMBER_NAME"
            const val SELECT_MEMBER_ID = "SELECT_MEMBER_ID"
            const val SELECT_FARM_TYPE_NAME = "SELECT_FARM_TYPE_NAME"
            const val SELECT_FARM_TYPE_ID = "SELECT_FARM_TYPE_ID"
            const val SELECT_OBJECT_LIST = "SELECT_OBJECT_LIST"
            const val SELECT_FARM_TYPE_LIST = "SELECT_FARM_TYPE_LIST"
            const val SELECT_MEMBER_LIST = "SELECT_MEMBER_LIST"
            const val TRACEABILITY_PROGRESS_DESC = "TRACEABILITY_PROGRESS_DESC"
            const val TRACEABILITY_FARM_VARIETY = "TRACEABILITY_FARM_VARIETY"
            const val TRACEABILITY_BATCH_CODE = "TRACEABILITY_BATCH_CODE"
            const val IS_HISTORY_FARM_RECORD = "IS_HISTORY_FARM_RECORD"  //是否是历史农事记录列表,true:是\false:不是
            const val CATEGORY_NAME = "CATEGORY_NAME"  //类别名
            const val ORI_CATEGORY = "ORI_CATEGORY"  //原始数据跳转过来用来标记
            const val BIND_TYPE = "BIND_TYPE"  //mine界面绑定类型

            /**
             * Not const, because a List is built at run time when the companion is first loaded;
             * it has five entries, so only indexes 0 to 4 are valid and any other index throws
             * IndexOutOfBoundsException.
             */
            val COLORS: List<Int> = listOf(Color.BLUE, Color.GREEN, Color.RED, Color.DKGRAY, Color.MAGENTA)

      }

}
