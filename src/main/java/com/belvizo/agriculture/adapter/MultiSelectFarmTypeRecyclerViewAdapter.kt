/*
 * Lists farm record types, each with a check box, and records checked rows by position in
 * checkedList. The list is public so a caller can read or replace it. Positions rather than ids
 * are stored, so the caller maps them back through the same type list.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.FarmRecordTypeListDataBean

import kotlinx.android.synthetic.main.item_check_box.view.*

/**
 * Multi-choice list of farm record types. checkedList holds the checked positions.
 */
class MultiSelectFarmTypeRecyclerViewAdapter(private var context: Context, private var list: List<FarmRecordTypeListDataBean.Data>) :
    RecyclerView.Adapter<ViewHolder>() {

    // Positions appear in click order, not sorted: checking 2 and then 0 gives [2, 0].
    var checkedList = ArrayList<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_check_box, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.text_item.text = list[position].name
        // Restores each recycled row's box from checkedList, so scrolling keeps the selection.
        holder.itemView.check_box_item.isChecked = checkedList.contains(position)
        holder.itemView.check_box_item.setOnClickListener {
            // On an ArrayList<Int>, remove(position) removes the value, not an index.
            if (holder.itemView.check_box_item.isChecked) checkedList.add(position) else checkedList.remove(position)
        }
    }
}
