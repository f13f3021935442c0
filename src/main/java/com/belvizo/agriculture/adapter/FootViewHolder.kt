/*
 * Holds a footer row's view; the list adapters fill its text themselves.
 */
package com.belvizo.agriculture.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FootViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
