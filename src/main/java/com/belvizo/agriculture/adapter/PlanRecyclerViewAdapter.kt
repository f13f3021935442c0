/*
 * Shows each production plan's text, unit name, user name and date range, and opens
 * ProductionPlanDetailActivity for the tapped plan. Unlike the other adapters here, the
 * constructor takes the list before the context, so arguments must be passed in that order. The
 * date range is built from beginDate and endDate on every bind.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.ProductionPlanListDataBean
import com.belvizo.agriculture.mvp.production.productionPlan.planDetail.ProductionPlanDetailActivity
import com.belvizo.agriculture.util.DateUtil

import kotlinx.android.synthetic.main.item_plan.view.*

/**
 * Production plans. A row opens the plan's detail (PLAN_DETAIL_TYPE 1).
 */
class PlanRecyclerViewAdapter(private var list: List<ProductionPlanListDataBean.Data>, private var context: Context) :
    RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_plan, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.text_plan.text = list[position].plan
        holder.itemView.text_unit_name.text = list[position].productUnitName
        holder.itemView.text_user_name.text = list[position].userName
        // Both ends go through DateUtil.timestampToDate with pattern yyyy.MM.dd and are joined by
        // a hyphen. The text takes the shape yyyy.MM.dd-yyyy.MM.dd.
        holder.itemView.text_time.text = DateUtil.timestampToDate(list[position].beginDate, "yyyy.MM.dd") + "-" +
            DateUtil.timestampToDate(list[position].endDate, "yyyy.MM.dd")
        holder.itemView.setOnClickListener {
            // The detail screen receives PLAN_DETAIL_TYPE 1 together with PLAN_ID set to
            // productPlanId. Both key names must match what ProductionPlanDetailActivity reads.
            context.startActivity(Intent(context, ProductionPlanDetailActivity::class.java)
                .putExtra("PLAN_DETAIL_TYPE", 1)
                .putExtra("PLAN_ID", list[position].productPlanId))
        }
    }
}
