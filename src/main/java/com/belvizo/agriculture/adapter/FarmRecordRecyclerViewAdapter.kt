/*
 * Shows farm records in a list that always ends with one extra footer row whose text tells the
 * user whether more records are loading or none are left. getItemCount reports one row more than
 * the list holds. getItemViewType marks that last position as the footer, and onCreateViewHolder
 * and onBindViewHolder branch on that type to inflate and fill either a record row or the footer.
 * isLoadMore is set from outside and read only when the footer is bound. Each record row builds
 * its own nested three-column image grid from the record's comma-separated file paths.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.FarmRecordDetailListDataBean
import com.belvizo.agriculture.util.DateUtil

import kotlinx.android.synthetic.main.item_farm_record.view.*
import kotlinx.android.synthetic.main.item_footer.view.*

class FarmRecordRecyclerViewAdapter(private var context: Context, private var list: MutableList<FarmRecordDetailListDataBean.Data.Data_2>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // View-type codes returned by getItemViewType and compared in onCreateViewHolder; they only
    // need to differ.
    private val VIEW_NORMAL = 1
    private val VIEW_FOOTER = 2
    // Read when the footer binds, so a change shows only after the footer row is bound again.
    var isLoadMore: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_NORMAL)
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_farm_record, parent, false))
        else
            FootViewHolder(LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false))

    // The extra row is the footer. With 5 records there are 6 rows and the footer sits at position
    // 5; an empty list still yields the footer alone.
    override fun getItemCount(): Int = list.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.itemView.text_farm_type.text = list[position].farmRecordType
            holder.itemView.text_farm_creator.text = list[position].creatorName
            // Hides the target line when there is no target; its text is set below either way.
            if (list[position].target.isNullOrEmpty()) {
                holder.itemView.text_farm_object.visibility = View.GONE
            } else {
                holder.itemView.text_farm_object.visibility = View.VISIBLE
            }
            holder.itemView.text_farm_object.text = "对象:${list[position].target}"
            holder.itemView.text_farm_comment.text = list[position].remark
            holder.itemView.text_farm_time.text = DateUtil.timestampToDate(list[position].createTime, "yyyy.MM.dd HH:mm")

            // A new layout manager and a new image adapter are attached on every bind, so a
            // recycled row never keeps the previous record's images.
            holder.itemView.recycler_view_farm_image.layoutManager = GridLayoutManager(context, 3)
            holder.itemView.recycler_view_farm_image.setHasFixedSize(true)
            holder.itemView.recycler_view_farm_image.isNestedScrollingEnabled = false
            val imageList: MutableList<String> = mutableListOf()
            // A null path leaves the grid empty; "a.jpg,b.jpg" splits into two entries.
            if (list[position].filePath != null) {
                imageList.addAll(list[position].filePath!!.split(","))
            }
            holder.itemView.recycler_view_farm_image.adapter = FarmRecordImageRecyclerViewAdapter(context, imageList, 0)
        } else {
            if (isLoadMore) {
                holder.itemView.text_footer.text = context.getString(R.string.is_loading)
            } else {
                holder.itemView.text_footer.text = context.getString(R.string.is_no_more)
            }
        }
    }

    // Only the position just past the last record is the footer, matching the extra row counted in
    // getItemCount.
    override fun getItemViewType(position: Int): Int = if (position == list.size) VIEW_FOOTER else VIEW_NORMAL

}
