/*
 * Draws one legend row per node: a colour swatch and the node's description. Colour is picked by
 * position alone, not by node id.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.NodeValueByCategoryDataBean
import com.belvizo.agriculture.util.Constants

import kotlinx.android.synthetic.main.item_monitor_label.view.*

/**
 * Chart legend: each selected node with the colour of its line.
 */
class MonitorLabelsRecyclerViewAdapter(private var context: Context, private var list: List<NodeValueByCategoryDataBean.Data>) :
    RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_monitor_label, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Colours cycle by position modulo the palette size. With 5 colours, position 5 reuses the
        // first colour. A charted line and its legend row only match if the line is coloured by
        // the same index rule.
        holder.itemView.view_label_color.setBackgroundColor(Constants.COLORS[position % Constants.COLORS.size])
        holder.itemView.text_label.text = list[position].description
    }
}
