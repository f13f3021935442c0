/*
 * Shows work types as popup rows, and a tap picks one for the hosting
 * TraceabilityManagementActivity. The click copies the description into the activity's
 * text_select_type view and closes typePopupWindow if it is showing. It then stores
 * subFormWorkTypeId in selectTypeId and asks the presenter to reload the traceability list. That
 * reload uses the AREA_ID intent extra, the new type and the current selectUnitId.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.ProductionInvestmentChildTypeDataBean
import com.belvizo.agriculture.mvp.production.traceability.traceabilityManagement.TraceabilityManagementActivity

import kotlinx.android.synthetic.main.item_scale_popup.view.*

class TraceTypeRecyclerViewAdapter(private var list: List<ProductionInvestmentChildTypeDataBean.Data>,
                                   private var context: Context) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_scale_popup, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.text_scale.text = list[position].subFormWorkTypeDesc
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Throws ClassCastException if the context is not a
                // TraceabilityManagementActivity.
                val activity: TraceabilityManagementActivity = context as TraceabilityManagementActivity
                activity.findViewById<AppCompatTextView>(R.id.text_select_type).text = list[position].subFormWorkTypeDesc
                if (activity.typePopupWindow.isShowing) {
                    activity.typePopupWindow.dismiss()
                }
                // Must be stored before the reload below, which reads activity.selectTypeId
                // instead of the list item.
                activity.selectTypeId = list[position].subFormWorkTypeId
                // AREA_ID falls back to -1 when the intent lacks it, and the reload is skipped if
                // getPresenter returns null.
                activity.getPresenter()?.getTraceabilityList(activity.intent.getIntExtra("AREA_ID", -1), activity.selectTypeId, activity.selectUnitId)
            }
        })
    }
}
