/*
 * Fills each production unit row with its name and warning count, then picks one of two panels.
 * When the unit has a current farm work, the row shows that work's variety, scale, progress bar
 * and begin and end dates. Tapping such a row opens ProductionUnitDetailActivity, and tapping the
 * finish text reports the farm work id to the registered listener. A unit without current work
 * shows the empty panel, whose investment button opens InvestmentActivity. setOnFinishListener
 * must be called before any finish text is tapped. areaId is forwarded to the detail screen
 * unchanged.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.ProductionFragmentDataBean
import com.belvizo.agriculture.mvp.production.investment.InvestmentActivity
import com.belvizo.agriculture.mvp.production.productionUnitDetail.ProductionUnitDetailActivity

/**
 * 生产单元当前农事状态展示列表
 *
 */
class ProductionFragmentRecyclerViewAdapter(
    private var context: Context,
    private var list: MutableList<ProductionFragmentDataBean.Data>
) :
    RecyclerView.Adapter<ViewHolder>() {
    /**
     * This is lateinit, so a tap on the finish text before setOnFinishListener has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mOnFinishListener: (Int) -> Unit
    /**
     * The -1 default is what reaches the detail screen as AREA_ID until a caller assigns a real
     * value.
     */
    var areaId: Int = -1
    fun setOnFinishListener(onFinishListener: (Int) -> Unit) {
        mOnFinishListener = onFinishListener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_production, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Holders are recycled, so each branch sets the visibility of both panels and resets the row
     * click. Otherwise a holder that last showed one state would leak its panels or listener into
     * a row of the other state.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.text_production_unit_title).also {
            it.text = list[position].prodUnitName
        }
        holder.itemView.findViewById<AppCompatTextView>(R.id.text_warning_value).also {
            it.text =list[position].warnNum.toString()
        }

        if (list[position].currFarmWorkVO != null) {
            holder.itemView.findViewById<ConstraintLayout>(R.id.content_production_unit).also {
                it.visibility = View.VISIBLE
            }
            holder.itemView.findViewById<LinearLayout>(R.id.without_content).also {
                it.visibility = View.GONE
            }

            holder.itemView.findViewById<AppCompatTextView>(R.id.text_production_unit_content_title)
                .also {
                    it.text = list[position].currFarmWorkVO!!.farmWorkVariety
                }
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_production_unit_content_unit)
                .also {
                    it.text = list[position].currFarmWorkVO!!.scaleDesc
                }

            holder.itemView.findViewById<ProgressBar>(R.id.progress_bar_production_unit)
                .also {
                    // The progress fraction is scaled by 100 and truncated toward zero, so 0.456
                    // becomes 45 and 0.999 becomes 99.
                    it.progress = (list[position].currFarmWorkVO!!.progress * 100).toInt()
                }

            holder.itemView.findViewById<AppCompatTextView>(R.id.text_production_unit_start_time)
                .also {
                    it.text = list[position].currFarmWorkVO!!.beginDate
                }

            holder.itemView.findViewById<AppCompatTextView>(R.id.text_production_unit_end_time)
                .also {
                    it.text = list[position].currFarmWorkVO!!.endDate
                }
            // This listener and the ones below read list[position] with the position captured at
            // bind time, so rows must be rebound whenever the list changes.
            holder.itemView.setOnClickListener {
                context.startActivity(
                    Intent(
                        context,
                        ProductionUnitDetailActivity::class.java
                    ).putExtra("PRODUCTION_UNIT_ID", list[position].prodUnitId)
                        .putExtra("PRODUCTION_UNIT_NAME", list[position].prodUnitName)
                        .putExtra("FARM_WORK_ID", list[position].currFarmWorkVO!!.farmWorkId)
                        .putExtra("AREA_ID",areaId)
                )
            }

            holder.itemView.findViewById<AppCompatTextView>(R.id.text_production_unit_content_finish)
                .also {
                    it.setOnClickListener {
                        // The listener receives the farm work id, not the adapter position.
                        mOnFinishListener(list[position].currFarmWorkVO!!.farmWorkId)
                    }
                }
        } else {
            // This removes the detail-screen click that the other branch installs, so a recycled
            // row without current work does nothing when tapped.
            holder.itemView.setOnClickListener(null)
            holder.itemView.findViewById<ConstraintLayout>(R.id.content_production_unit).also {
                it.visibility = View.GONE
            }
            holder.itemView.findViewById<LinearLayout>(R.id.without_content).also {
                it.visibility = View.VISIBLE
            }

            // Only the unit name and id are sent, because this branch has no farm work id to pass.
            holder.itemView.findViewById<AppCompatButton>(R.id.button_investment)
                .also {
                    it.setOnClickListener {
                        context.startActivity(
                            Intent(
                                context,
                                InvestmentActivity::class.java
                            ).putExtra("PRODUCTION_UNIT_NAME", list[position].prodUnitName)
                                .putExtra("PRODUCTION_UNIT_ID", list[position].prodUnitId)
                        )
                    }
                }
        }


    }
}
