/*
 * Shows child production-investment types as a tappable list used to pick one type. Binding sets
 * each row's description and a click listener. A tap returns the chosen type's description and id
 * as the hosting activity's result and closes it. The adapter therefore only works when its
 * context is an InvestmentTypeActivity.
 */
package com.belvizo.agriculture.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.ProductionInvestmentChildTypeDataBean
import com.belvizo.agriculture.mvp.production.investmentType.InvestmentTypeActivity

import kotlinx.android.synthetic.main.item_child_type.view.*

class InvestmentTypeRecyclerViewAdapter(private var context: Context, private var list: MutableList<ProductionInvestmentChildTypeDataBean.Data>) :
    RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_child_type, parent, false)
        )
    }


    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.text_child_type.text = list[position].subFormWorkTypeDesc
        // The listener keeps the position from bind time and reads the list at that index when
        // tapped.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The cast throws at tap time if the adapter was built with any other context.
                val activity = context as InvestmentTypeActivity
                // The caller reads the chosen name and id from these two extra keys with
                // RESULT_OK.
                activity.setResult(
                    Activity.RESULT_OK, Intent()
                        .putExtra(
                            "SELECT_PRODUCTION_TYPE_NAME",
                            list[position].subFormWorkTypeDesc
                        )
                        .putExtra(
                            "SELECT_PRODUCTION_TYPE_ID",
                            list[position].subFormWorkTypeId
                        )
                )
                // Finishing right after setResult delivers the choice to whoever started this
                // activity.
                activity.finish()
            }
        })
    }

}
