/*
 * Lists farm work entries, each showing its batch, unit, variety, days grown, creator and creation
 * time, with a trailing footer row that shows a loading or no-more message. The row count is the
 * list size plus one. The position equal to the list size gets the footer type, and that type
 * decides which layout is inflated and how the row is bound. Callers set isLoadMore to choose the
 * footer text.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.GetFarmWorkByRecordTypeDataBean
import com.belvizo.agriculture.util.DateUtil

import kotlinx.android.synthetic.main.item_farm_work.view.*
import kotlinx.android.synthetic.main.item_footer.view.*

class FarmWorkByRecordTypeRecyclerViewAdapter(
    private var context: Context,
    private var list: MutableList<GetFarmWorkByRecordTypeDataBean.Data.Data_2>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Type codes shared by getItemViewType and onCreateViewHolder.
    private val VIEW_NORMAL = 1
    private val VIEW_FOOTER = 2
    // Footer text depends on this flag at bind time.
    var isLoadMore: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_NORMAL)
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_farm_work, parent, false))
        else
            FootViewHolder(LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false))
    }

    // For example, 3 entries give 4 rows, and row 3 is the footer.
    override fun getItemCount(): Int = list.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.itemView.text_batch_code.text = list[position].batchCode
            holder.itemView.text_unit_name.text = list[position].unitName
            holder.itemView.text_farm_variety.text = list[position].framWorkWariety
            // sumDay is placed inside a fixed phrase that reads as days grown.
            holder.itemView.text_sum_day.text = "已生长${list[position].sumDay}天"
            holder.itemView.text_creator_name.text = list[position].creatorName
            holder.itemView.text_time.text =
                DateUtil.timestampToDate(list[position].createTime, "yyyy.MM.dd HH:mm")
        } else {
            if (isLoadMore) {
                holder.itemView.text_footer.text = context.getString(R.string.is_loading)
            } else {
                holder.itemView.text_footer.text = context.getString(R.string.is_no_more)
            }
        }
    }

    // Position list.size is the footer; every earlier position maps to an entry.
    override fun getItemViewType(position: Int): Int = if (position == list.size) VIEW_FOOTER else VIEW_NORMAL

}
