/*
 * Checks phone numbers, usernames and passwords against regular expressions compiled on each call,
 * returning true only when the whole string matches.
 */
package com.belvizo.agriculture.util

import java.util.regex.Pattern

object RegrexUtil {

        /**
         * 检测是否是正确的手机号
         * @param num 手机号
         * @return true:是手机;false不是手机
         */
        fun checkPhoneNum(num : String) : Boolean{
            // Accepts exactly 11 digits, a listed three-digit prefix followed by eight more, e.g.
            // 13812345678; spaces or a +86 prefix fail.
            val pattern = Pattern.compile("^(13[0-9]|14[579]|15[0-35-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")
            return pattern.matcher(num).matches()

        }

        /**
         * 检测是否是正确的用户名
         * @param username 用户名
         * @return true:是用户名;false不是用户名
         */
        fun checkUsername(username : String) : Boolean{
            // One or more ASCII letters or CJK ideographs in U+4E00 to U+9FA5; digits, spaces and
            // the empty string fail.
            val pattern = Pattern.compile("^[a-zA-Z\\u4e00-\\u9fa5]+\$")
            return pattern.matcher(username).matches()

        }

        /**
         * 检测是否是正确的密码
         * @param password 密码
         * @return true:是密码;false不是密码
         */
        fun checkPassword(password : String) : Boolean{
            //6~16个字符
            val pattern = Pattern.compile("^[a-z0-9A-Z]{6,16}$")
            // Only ASCII letters and digits count, so any symbol fails even when the length is
            // within range.
            return pattern.matcher(password).matches()

        }

}
