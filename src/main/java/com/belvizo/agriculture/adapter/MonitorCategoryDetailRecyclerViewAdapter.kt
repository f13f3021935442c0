/*
 * Lists the nodes of one monitor category, one row per NodeValueByCategoryDataBean.Data, with rows
 * that do not respond to taps. The value is shown as the server's curValue string, with no unit or
 * formatting added.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.NodeValueByCategoryDataBean

import kotlinx.android.synthetic.main.item_monitor_category_detail.view.*

/**
 * Nodes of one monitor category with their current values.
 */
class MonitorCategoryDetailRecyclerViewAdapter(private var context: Context, private var list: List<NodeValueByCategoryDataBean.Data>) :
    RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_monitor_category_detail, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Name and value come from the same element, so each row stays paired. Recycled rows are
        // overwritten in full on every bind.
        holder.itemView.text_node_name.text = list[position].description
        holder.itemView.text_node_value.text = list[position].curValue
    }
}
