// Stand-in for CalendarView's Calendar (com.haibin.calendarview): one day, with a 1-based month.
package com.haibin.calendarview

class Calendar(val year: Int, val month: Int, val day: Int) {
    internal val key get() = year * 10000 + month * 100 + day
}
