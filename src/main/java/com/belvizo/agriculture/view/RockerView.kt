/*
 * Draws a joystick: a translucent disc filling the smaller side, and a darker knob with one third
 * of the disc's radius. Touches drag the knob, clamped so it stays inside the disc. Each move
 * outside a central dead zone is mapped to one of four directions by the larger axis offset. The
 * listener gets onStart on press, direction during moves, then onFinish on release or cancel,
 * which also recentres the knob. In CALL_BACK_MODE_MOVE every qualifying move is reported; in the
 * other mode only a change from lastDirection is.
 */
package com.belvizo.agriculture.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min

/**
 * 摇杆：按下onStart，移动时回调方向，抬起onFinish
 */
class RockerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class CallBackMode { CALL_BACK_MODE_MOVE, CALL_BACK_MODE_STATE_CHANGE }

    enum class DirectionMode { DIRECTION_4_ROTATE_45 }

    enum class Direction { DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN }

    interface OnShakeListener {
        fun onStart()
        fun direction(direction: Direction)
        fun onFinish()
    }

    var callBackMode = CallBackMode.CALL_BACK_MODE_MOVE
    private var onShakeListener: OnShakeListener? = null
    private var lastDirection: Direction? = null
    private val areaPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(60, 0, 0, 0) }
    private val knobPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(160, 0, 0, 0) }
    private var knobDx = 0f
    private var knobDy = 0f

    /**
     * 只有四方向(上下左右各占90度)一种模式
     */
    fun setOnShakeListener(directionMode: DirectionMode, listener: OnShakeListener) {
        onShakeListener = listener
    }

    private fun areaRadius() = min(width, height) / 2f

    private fun knobRadius() = areaRadius() / 3

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(width / 2f, height / 2f, areaRadius(), areaPaint)
        canvas.drawCircle(width / 2f + knobDx, height / 2f + knobDy, knobRadius(), knobPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                onShakeListener?.onStart()
                move(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> move(event.x, event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                knobDx = 0f
                knobDy = 0f
                lastDirection = null
                invalidate()
                onShakeListener?.onFinish()
            }
        }
        return true
    }

    private fun move(x: Float, y: Float) {
        val dx = x - width / 2f
        val dy = y - height / 2f
        val distance = hypot(dx, dy)
        val max = areaRadius() - knobRadius()
        // Clamp example: a 300 by 200 view gives an area radius of 100, a knob radius of about
        // 33.3 and a travel of 66.7. A touch 100 px right of centre scales by 0.667, so the knob
        // stops at 66.7.
        val scale = if (distance > max && distance > 0) max / distance else 1f
        knobDx = dx * scale
        knobDy = dy * scale
        invalidate()
        // 靠近中心时不判断方向
        if (distance < knobRadius()) return
        // Ties go to the vertical branch, so an exact down-right diagonal reports DOWN.
        // lastDirection is not cleared in the dead zone, so in state-change mode returning to the
        // same side reports nothing.
        val direction = if (abs(dx) > abs(dy)) {
            if (dx > 0) Direction.DIRECTION_RIGHT else Direction.DIRECTION_LEFT
        } else {
            if (dy > 0) Direction.DIRECTION_DOWN else Direction.DIRECTION_UP
        }
        if (callBackMode == CallBackMode.CALL_BACK_MODE_MOVE || direction != lastDirection) {
            lastDirection = direction
            onShakeListener?.direction(direction)
        }
    }
}
