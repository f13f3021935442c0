/*
 * A plain RecyclerView holder that only wraps an inflated item view.
 */
package com.belvizo.agriculture.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View):
    RecyclerView.ViewHolder(itemView) {
}
