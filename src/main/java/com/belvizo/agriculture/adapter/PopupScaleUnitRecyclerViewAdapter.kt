/*
 * Lists scale units by description in InvestmentActivity's popup. A tap reports the chosen unit's
 * description and id to the activity and then closes scalePopupWindow.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.ScaleUnitDataBean
import com.belvizo.agriculture.mvp.production.investment.InvestmentActivity

import kotlinx.android.synthetic.main.item_scale_popup.view.*

/**
 * Scale-unit picker in InvestmentActivity's popup.
 */
class PopupScaleUnitRecyclerViewAdapter(private var context: Context, private var list: List<ScaleUnitDataBean.Data>) :
    RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_scale_popup, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // scaleUnitDesc serves both as the row text and as the value handed back, so what the user
        // sees is what the activity receives.
        holder.itemView.text_scale.text = list[position].scaleUnitDesc
        holder.itemView.setOnClickListener {
            val activity = context as InvestmentActivity
            // The cast ties this adapter to InvestmentActivity, and in any other context a tap
            // throws ClassCastException. The selection is reported before the popup is dismissed.
            activity.selectScaleUnitSuc(list[position].scaleUnitDesc, list[position].scaleUnitId)
            activity.scalePopupWindow.dismiss()
        }
    }
}
