/*
 * Converts dp to whole pixels, rounding dpValue times screen density to nearest.
 */
package com.belvizo.agriculture.util

import android.content.Context

object DensityUtils {

    fun dip2px(context: Context, dpValue: Float): Int {
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
