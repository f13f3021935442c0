// Stand-in for CalendarView (com.haibin.calendarview): a month grid with paging; a tap selects a day inside the range.
package com.haibin.calendarview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class CalendarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    interface OnCalendarSelectListener {
        fun onCalendarOutOfRange(calendar: Calendar?)

        fun onCalendarSelect(calendar: Calendar, isClick: Boolean)
    }

    private val today = java.util.Calendar.getInstance()
    private val title = TextView(context)
    private val cells = ArrayList<TextView>()
    private var shownYear = today.get(java.util.Calendar.YEAR)
    private var shownMonth = today.get(java.util.Calendar.MONTH) + 1
    /**
     * Until setRange is called, every day counts as in range here, while CalendarView defaults to
     * the years 1971 through 2055.
     */
    private var minKey = 0
    private var maxKey = Int.MAX_VALUE
    private var listener: OnCalendarSelectListener? = null

    /** The selected day, or null before any. */
    var selectedCalendar: Calendar? = null
        private set

    val curYear get() = today.get(java.util.Calendar.YEAR)
    val curMonth get() = today.get(java.util.Calendar.MONTH) + 1
    val curDay get() = today.get(java.util.Calendar.DATE)

    init {
        orientation = VERTICAL
        addView(row().apply {
            // Months change only through these arrow cells here, not by swiping pages as in
            // CalendarView.
            addView(cell("<").apply { setOnClickListener { showMonth(shownMonth - 1) } })
            // The title is part of this view here, while CalendarView itself draws no month title.
            addView(title.apply { gravity = Gravity.CENTER }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 5f))
            addView(cell(">").apply { setOnClickListener { showMonth(shownMonth + 1) } })
        })
        // The week always starts on Sunday here, while CalendarView can be set to start on Monday
        // or Saturday.
        addView(row().apply { "日一二三四五六".forEach { addView(cell(it.toString())) } })
        repeat(6) {
            addView(row().apply {
                repeat(7) {
                    val day = cell("")
                    day.setOnClickListener { click(day.tag as Calendar) }
                    cells.add(day)
                    addView(day)
                }
            }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
        refresh()
    }

    fun setOnCalendarSelectListener(listener: OnCalendarSelectListener) {
        this.listener = listener
    }

    fun setRange(minYear: Int, minMonth: Int, minDay: Int, maxYear: Int, maxMonth: Int, maxDay: Int) {
        minKey = Calendar(minYear, minMonth, minDay).key
        maxKey = Calendar(maxYear, maxMonth, maxDay).key
        refresh()
    }

    /** Shows the day's month and selects the day as if picked (isClick false) when it is in range. */
    fun scrollToCalendar(year: Int, month: Int, day: Int) {
        shownYear = year
        showMonth(month)
        val calendar = Calendar(year, month, day)
        if (inRange(calendar)) select(calendar, false)
    }

    private fun click(calendar: Calendar) {
        if (inRange(calendar)) select(calendar, true) else listener?.onCalendarOutOfRange(calendar)
    }

    private fun select(calendar: Calendar, isClick: Boolean) {
        selectedCalendar = calendar
        refresh()
        listener?.onCalendarSelect(calendar, isClick)
    }

    private fun inRange(calendar: Calendar) = calendar.key in minKey..maxKey

    private fun showMonth(month: Int) {
        val index = shownYear * 12 + month - 1
        shownYear = index / 12
        shownMonth = index % 12 + 1
        refresh()
    }

    private fun refresh() {
        title.text = "${shownYear}年${shownMonth}月"
        val first = java.util.Calendar.getInstance().apply { set(shownYear, shownMonth - 1, 1) }
        val offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1
        val days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
        cells.forEachIndexed { i, cell ->
            val day = i - offset + 1
            val calendar = Calendar(shownYear, shownMonth, day)
            val shown = day in 1..days
            cell.text = if (shown) "$day" else ""
            cell.isEnabled = shown
            cell.tag = calendar
            val selected = shown && calendar.key == selectedCalendar?.key
            cell.setTextColor(if (selected) Color.WHITE else if (inRange(calendar)) Color.BLACK else Color.LTGRAY)
            cell.setBackgroundColor(if (selected) SELECTED_COLOR else Color.TRANSPARENT)
        }
    }

    private fun row() = LinearLayout(context)

    private fun cell(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
    }

    private companion object {
        const val SELECTED_COLOR = 0xFF4CAF50.toInt()
    }
}
