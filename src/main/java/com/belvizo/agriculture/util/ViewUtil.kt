/*
 * Sets a single compound drawable on an AppCompatEditText from a drawable resource, on either the
 * left or the right side.
 */
package com.belvizo.agriculture.util

import android.content.Context
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

object ViewUtil {
    /**
     * 通过代码修改 EditText 右侧的小图标
     * */
    fun updateDrawableRight(appCompatEditText: AppCompatEditText, drawableRes: Int, context: Context){
        // The three null slots clear any left, top or bottom drawable already set, so only the
        // right icon remains, sized to its intrinsic bounds.
        appCompatEditText.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(context, drawableRes),
            null
        )
    }

    /**
     * Same as updateDrawableRight, but the drawable goes on the left and the other three slots are
     * cleared.
     */
    fun updateDrawableLeft(appCompatEditText: AppCompatEditText, drawableRes: Int, context: Context){
        appCompatEditText.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(context, drawableRes),
            null,
            null,
            null
        )
    }

}
