/*
 * JUnit checks that pin down which phone numbers, names and passwords the regex helpers accept,
 * and how the date helpers format, compare and convert.
 */
package com.belvizo.agriculture

import com.belvizo.agriculture.util.DateUtil
import com.belvizo.agriculture.util.RegrexUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UtilTest {
    @Test
    fun regrexRules() {
        listOf("13800000001", "14700000000", "15900000000", "19800000000").forEach { assertTrue(it, RegrexUtil.checkPhoneNum(it)) }
        // Rejected: the prefixes 12 and 154, ten or twelve digits, a country code, spaces and a
        // comma.
        listOf("12800000001", "15400000000", "1380000000", "138000000012", "+8613800000001", "138 0000 0001", "15,12345678")
            .forEach { assertFalse(it, RegrexUtil.checkPhoneNum(it)) }
        assertTrue(RegrexUtil.checkUsername("王芳") && RegrexUtil.checkUsername("Wang"))
        listOf("", "王芳1", "Wang Fang").forEach { assertFalse(it, RegrexUtil.checkUsername(it)) }
        assertTrue(RegrexUtil.checkPassword("abc123") && RegrexUtil.checkPassword("A".repeat(16)))
        listOf("abc12", "A".repeat(17), "abc_123").forEach { assertFalse(it, RegrexUtil.checkPassword(it)) }
    }

    @Test
    fun dateConversions() {
        assertEquals("2019-10-11", DateUtil.formatTime("2019-10-11 20:58:48"))
        // A day written as a space and one digit still comes out zero-padded, and text that does
        // not parse gives an empty string.
        assertEquals("2019-10-05", DateUtil.formatTime("2019-10- 5"))
        assertEquals("", DateUtil.formatTime("abc"))
        assertTrue(DateUtil.compareDate("2019-10-05", "2019-10-06"))
        assertTrue(DateUtil.compareDate("2019-10-05", "2019-10-05"))
        assertFalse(DateUtil.compareDate("2019-10-06", "2019-10-05"))
        // The timestamp is in seconds, and zero gives an empty string rather than the epoch date.
        assertEquals("2019.10.11", DateUtil.timestampToDate(1570798728, "yyyy.MM.dd"))
        assertEquals("", DateUtil.timestampToDate(0, "yyyy.MM.dd"))
    }
}
