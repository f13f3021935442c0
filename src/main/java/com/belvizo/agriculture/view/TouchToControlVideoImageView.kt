/*
 * Image view that turns touches into a start/stop callback pair: a press down calls onTouch, and a
 * release or cancel calls onCancel. The isTouching flag keeps the pair balanced, so a repeated
 * down does not call onTouch again and an up without a prior tracked down calls nothing.
 */
package com.belvizo.agriculture.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

class TouchToControlVideoImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var iTouchCallback: ITouchCallback? = null
    /**
     * Set only after onTouch has fired and cleared only after onCancel has fired, so the flag
     * changes only while a callback is attached.
     */
    private var isTouching = false

    /**
     * Returns this so the setter can be chained.
     */
    fun setiTouchCallback(iTouchCallback: ITouchCallback): TouchToControlVideoImageView {
        this.iTouchCallback = iTouchCallback
        return this
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                println("按下")
                iTouchCallback?.let {
                    if (isTouching) return@let
                    it.onTouch()
                    isTouching = true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                iTouchCallback?.let {
                    if (isTouching) {
                        it.onCancel()
                        isTouching = false
                    }
                }

                println("抬起")
            }
        }
        // Every event is consumed, including ACTION_DOWN, which lets this view keep receiving the
        // later UP and CANCEL events.
        return true
    }

    fun getiTouchCallback(): ITouchCallback? {
        return iTouchCallback
    }

}
