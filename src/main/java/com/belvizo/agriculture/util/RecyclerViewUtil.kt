/*
 * Reports whether a RecyclerView has scrolled to its end, meaning visible extent plus scroll
 * offset reaches the total range, e.g. 800 + 1200 >= 2000 gives true.
 */
package com.belvizo.agriculture.util

import androidx.recyclerview.widget.RecyclerView

object RecyclerViewUtil {

    /**
     * 判断recyclerview是否下拉到底部
     */
    fun isRecyclerViewSlideToBottom(recyclerView: RecyclerView): Boolean {
        return recyclerView.computeVerticalScrollExtent()+recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()
    }

}
