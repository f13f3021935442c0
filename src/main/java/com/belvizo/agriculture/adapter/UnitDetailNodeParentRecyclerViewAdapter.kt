/*
 * Lists node categories, and each row shows the category name above a nested list of its readings.
 * Each bind gives the row's inner RecyclerView a new vertical layout manager and a new
 * UnitDetailNodeChildRecyclerViewAdapter over that category's nodeMsg. This way, a reused row
 * shows the current category's readings.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.ProductionUnitDetailDataBean

class UnitDetailNodeParentRecyclerViewAdapter(private var context: Context, private var list: MutableList<ProductionUnitDetailDataBean.Data.NodesMsg>):
    RecyclerView.Adapter<ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_unit_detail_node_parent, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.text_node_name).text =
            list[position].categoryName
        // Both objects are rebuilt on every bind, even when the row is reused, rather than being
        // swapped onto the existing ones.
        holder.itemView.findViewById<RecyclerView>(R.id.recycler_view_node).layoutManager =
            LinearLayoutManager(context)
        holder.itemView.findViewById<RecyclerView>(R.id.recycler_view_node).adapter =
            UnitDetailNodeChildRecyclerViewAdapter(context, list[position].nodeMsg)
    }

}
