/*
 * Shows a production unit's recent farm records as one text line per record. The adapter's item
 * count is simply the list size. Each line starts with the record's creation time formatted by
 * DateUtil as yyyy.MM.dd. That is followed by the creator name, the fixed phrase 进行了 and the farm
 * record type.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.ProductionUnitDetailDataBean
import com.belvizo.agriculture.util.DateUtil

/**
 * 生产单元-最近操作
 *
 */
class RecentOperationRecyclerViewAdapter(
    private var context: Context,
    private var list: MutableList<ProductionUnitDetailDataBean.Data.FarmRecord>
) :
    RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_recent_operation, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.text_recent_operation_item).also {
            // The time is formatted without hours or minutes, so two records from the same day
            // show the same date prefix.
            it.text =
                DateUtil.timestampToDate(
                    list[position].createTime,
                    "yyyy.MM.dd"
                ) + " ${list[position].creatorName}进行了${
                    list[position].farmRecordType
                }"
        }
    }
}
