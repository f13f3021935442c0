/*
 * Shows production units as rows in a popup list and turns a tap into a new unit filter for the
 * traceability screen. The click handler writes the unit name into the host's selection label and
 * closes the popup if it is showing. It then stores the unit id on the host and asks the host's
 * presenter to reload traceability data for the intent's area, the host's selected type and that
 * unit.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.AreaProductUnitListDataBean
import com.belvizo.agriculture.mvp.production.traceability.traceabilityManagement.TraceabilityManagementActivity

class TraceUnitRecyclerViewAdapter(private var context: Context, private var list: List<AreaProductUnitListDataBean.Data>):
    RecyclerView.Adapter<ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_scale_popup, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.text_scale).text = list[position].prodUnitName
        holder.itemView.setOnClickListener {
            // The context is cast to TraceabilityManagementActivity, so this adapter works only
            // when it is built with that activity.
            val activity = context as TraceabilityManagementActivity
            activity.findViewById<AppCompatTextView>(R.id.text_select_unit).text =
                    list[position].prodUnitName
            if(activity.unitPopupWindow.isShowing){
                activity.unitPopupWindow.dismiss()
            }
            activity.selectUnitId = list[position].prodUnitId
            // selectUnitId is assigned first so that the reload reads the new unit. AREA_ID falls
            // back to -1 when the intent lacks it, and a null presenter skips the reload.
            activity.getPresenter()?.getTraceabilityList(activity.intent.getIntExtra("AREA_ID", -1), activity.selectTypeId, activity.selectUnitId) }
    }
}
