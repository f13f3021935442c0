/*
 * Shows traceability batches as rows with the batch code, unit name, labelled type and variety,
 * and progress text. Tapping a row opens TraceabilityDetailActivity. The row's fields and its farm
 * work id go along as intent extras.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.TraceabilityDataBean
import com.belvizo.agriculture.mvp.production.traceability.traceabilityDetail.TraceabilityDetailActivity

class TraceabilityRecyclerViewAdapter(private var list: List<TraceabilityDataBean.Data>, private var context: Context):
    RecyclerView.Adapter<ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_traceability_management, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.text_item_traceability_management_code).text =
            list[position].batchCode
        holder.itemView.findViewById<AppCompatTextView>(R.id.text_item_traceability_management_name).text =
            list[position].prodUnitName
        holder.itemView.findViewById<AppCompatTextView>(R.id.text_item_traceability_management_type).text =
            "类型：${list[position].farmWorkType}"
        holder.itemView.findViewById<AppCompatTextView>(R.id.text_item_traceability_management_kind).text =
            "品种：${list[position].farmWorkVariety}"
        holder.itemView.findViewById<AppCompatTextView>(R.id.text_item_traceability_management_time).text =
            list[position].progressDesc
        // When tapped, the listener reads list[position] using the position captured at bind time.
        holder.itemView.setOnClickListener {
            // Each extra's key is a fixed string, so any reader has to use the same spelling. The
            // values come from the row bound at this position.
            context.startActivity(Intent(context, TraceabilityDetailActivity::class.java)
                .putExtra("TRACEABILITY_BATCH_CODE", list[position].batchCode)
                .putExtra("PRODUCTION_UNIT_NAME", list[position].prodUnitName)
                .putExtra("SELECT_PRODUCTION_TYPE_NAME", list[position].farmWorkType)
                .putExtra("TRACEABILITY_FARM_VARIETY", list[position].farmWorkVariety)
                .putExtra("TRACEABILITY_PROGRESS_DESC", list[position].progressDesc)
                .putExtra("FARM_WORK_ID", list[position].farmWorkId))
        }
    }
}
