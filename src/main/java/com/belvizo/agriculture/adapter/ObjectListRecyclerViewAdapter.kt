/*
 * Lists objects by code, and each row's delete control hands that row's element to the onDelete
 * callback. The adapter removes nothing itself. The row stays until the caller changes the
 * underlying data and notifies the adapter.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.ObjectListDataBean

import kotlinx.android.synthetic.main.item_object_list.view.*

class ObjectListRecyclerViewAdapter(
    private var context: Context,
    private var objectList: List<ObjectListDataBean.Data>,
    private var onDelete: (ObjectListDataBean.Data) -> Unit
) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_object_list, parent, false))

    override fun getItemCount(): Int = objectList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.text_item.text = objectList[position].code
        // The element is passed rather than its position, so the callback receives the object
        // whose code the row shows.
        holder.itemView.text_delete.setOnClickListener {
            onDelete(objectList[position])
        }
    }
}
