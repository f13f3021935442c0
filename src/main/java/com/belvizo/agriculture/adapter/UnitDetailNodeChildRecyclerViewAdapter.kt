/*
 * Lists the readings of one node category, with one row per reading showing its description and
 * current value. The colour is set on every bind, red for a warning and black otherwise, and this
 * happens before the text is set. As a result, a reused row never keeps the colour of its previous
 * reading.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.ProductionUnitDetailDataBean

/**
 * Receives one category's reading list from the parent adapter's bind and only reads from it.
 */
class UnitDetailNodeChildRecyclerViewAdapter(private var context: Context, private var list: MutableList<ProductionUnitDetailDataBean.Data.NodesMsg.NodeMsg>):
    RecyclerView.Adapter<ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_unit_detail_node_child, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any nonzero warnLevel, whatever its sign or size, turns both the name and the value red;
        // zero sets them back to black on a reused row.
        if(list[position].warnLevel != 0){
            // Context.getColor(int) needs API level 23 or higher.
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_node_child_name).setTextColor(context.getColor(R.color.red))
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_node_child_value).setTextColor(context.getColor(R.color.red))
        }else{
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_node_child_name).setTextColor(context.getColor(R.color.black))
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_node_child_value).setTextColor(context.getColor(R.color.black))
        }
        holder.itemView.findViewById<AppCompatTextView>(R.id.text_node_child_name).text = list[position].description
        // curValue is shown as given, with no unit or formatting added here.
        holder.itemView.findViewById<AppCompatTextView>(R.id.text_node_child_value).text = list[position].curValue
    }
}
