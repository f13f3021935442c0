/*
 * Shows each category of an area by name and opens MonitorCategoryDetailActivity for the tapped
 * one. The intent carries the category's oriCategory and name. The area id is read from
 * HomeActivity's productionFragment at tap time, so the detail screen gets the area chosen most
 * recently rather than the one current when the list was built.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.AreaNodeValuesDataBean
import com.belvizo.agriculture.mvp.home.HomeActivity
import com.belvizo.agriculture.mvp.monitor_category_detail.MonitorCategoryDetailActivity

import kotlinx.android.synthetic.main.item_monitor_category.view.*

/**
 * Monitor categories of the current area. A row opens MonitorCategoryDetailActivity; the area id
 * is the one HomeActivity last selected (kept in its productionFragment).
 */
class MonitorCategoryRecyclerViewAdapter(private var context: Context, private var list: List<AreaNodeValuesDataBean.Data.CategoryVO>) :
    RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_monitor_category, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.text_category_name.text = list[position].categoryName
        holder.itemView.setOnClickListener {
            // The extra keys ORI_CATEGORY, CATEGORY_NAME and AREA_ID must match what the detail
            // activity reads. The cast means any context other than HomeActivity throws
            // ClassCastException on tap.
            context.startActivity(Intent(context, MonitorCategoryDetailActivity::class.java)
                .putExtra("ORI_CATEGORY", list[position].oriCategory)
                .putExtra("CATEGORY_NAME", list[position].categoryName)
                .putExtra("AREA_ID", (context as HomeActivity).productionFragment.areaId))
        }
    }
}
