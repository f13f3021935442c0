/*
 * Lists farm records by production unit name and batch code, with an optional footer row at the
 * end. With adapterType 0 the item count equals the list size, so no footer is ever created. Any
 * other adapterType adds one item, and getItemViewType turns position list.size into that footer.
 * For adapterType 1 the footer text shows a loading or no-more message, chosen by isLoadMore. A
 * row tap opens FarmRecordDetailActivity and takes AREA_ID from the host activity's intent, so the
 * adapter's context must be a FarmRecordListActivity.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.ProductionUnitListDataBean
import com.belvizo.agriculture.mvp.production.farmRecord.farmRecordDetail.FarmRecordDetailActivity
import com.belvizo.agriculture.mvp.production.farmRecord.farmRecordList.FarmRecordListActivity
import com.belvizo.agriculture.util.DateUtil

/**
 * 生产单元名称列表
 *
 */
class ProductionUnitListRecyclerViewAdapter(
    private var list: MutableList<ProductionUnitListDataBean.Data.Data_2>,
    private var context: Context,
    private var adapterType: Int, private var isHistory: Boolean
    // 0: 无底部加载项, 1: 带底部加载项并隐藏农事类型和时间
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; any value
     * other than VIEW_NORMAL inflates the footer.
     */
    private val VIEW_NORMAL = 1
    private val VIEW_FOOTER = 2
    /**
     * This flag is read only when the footer is bound, so a change shows only after the footer row
     * is rebound.
     */
    var isLoadMore: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_NORMAL) {
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_production_unit_list, parent, false))
        } else {
            FootViewHolder(LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false))
        }
    }

    /**
     * For example, 5 records with adapterType 1 give 6 items, and position 5 is the footer.
     */
    override fun getItemCount(): Int {
        return if (adapterType == 0) {
            list.size
        } else
            list.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_unit_name).also {
                it.text = list[position].unitName
            }
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_batch_code).also {
                it.text = list[position].batchCode
            }
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_farm_type).also {
                it.text = list[position].farmRecordType
            }
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_time).also {
                it.text = DateUtil.timestampToDate(list[position].createTime, "yyyy.MM.dd HH:mm")
            }
            // adapterType never changes after construction, so recycled rows never need these two
            // views made visible again.
            if (adapterType == 1) {
                holder.itemView.findViewById<AppCompatTextView>(R.id.text_farm_type).also {
                    it.visibility = View.GONE
                }
                holder.itemView.findViewById<AppCompatTextView>(R.id.text_time).also {
                    it.visibility = View.GONE
                }
            }
            holder.itemView.setOnClickListener {
                // The cast runs at click time, not at bind time, and throws ClassCastException if
                // the context is not a FarmRecordListActivity.
                val activity = context as FarmRecordListActivity
                // AREA_ID is -1 when the host activity's intent does not carry it, and isHistory
                // is passed through as given at construction.
                context.startActivity(
                    Intent(
                        context,
                        FarmRecordDetailActivity::class.java
                    )
                        .putExtra("FARM_WORK_ID", list[position].farmWorkId)
                        .putExtra("PRODUCTION_UNIT_NAME", list[position].unitName)
                        .putExtra("AREA_ID", activity.intent.getIntExtra("AREA_ID", -1))
                        .putExtra("IS_HISTORY_FARM_RECORD", isHistory)
                )
            }
        } else {
            // A footer with any adapterType other than 1 keeps the text from its layout, because
            // nothing is set here.
            if (adapterType == 1) {
                if (isLoadMore) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.text_footer)
                        .also {
                            it.text = context.getString(R.string.is_loading)
                        }
                } else {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.text_footer)
                        .also {
                            it.text = context.getString(R.string.is_no_more)
                        }
                }
            }

        }
    }

    /**
     * Only the index just past the last record is the footer; with adapterType 0 that index is
     * never bound, because it is outside the item count.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == list.size) {
            VIEW_FOOTER
        } else {
            VIEW_NORMAL
        }
    }
}
