/*
 * Binds farm records into a list that always ends with exactly one footer row. getItemViewType
 * marks position list.size as the footer, and getItemCount adds one for it. Record rows show the
 * creation time split into date and time, plus the record type, the target and the creator. The
 * footer text depends on isLoadMore.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.FarmRecordListDataBean
import com.belvizo.agriculture.util.DateUtil

class TraceabilityDetailFarmRecordRecyclerViewAdapter(private var list: MutableList<FarmRecordListDataBean.Data.Data_2>, private var context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Chooses the footer text: loading when true, no-more when false. A change takes effect only
     * when the footer row is bound again.
     */
    var isLoadMore = false
    private val VIEW_NORMAL = 1
    private val VIEW_FOOTER = 2
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_NORMAL){
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_traceability_farm_record, parent, false))
        }else{
            FootViewHolder(LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false))
        }
    }

    override fun getItemCount(): Int {
        // One extra row is counted for the footer, so an empty list still yields a single footer
        // at position 0.
        return list.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ViewHolder){
            // The timestamp is formatted as "yyyy.MM.dd HH:mm" and split on the single space: part
            // 0 is the date and part 1 is the clock time.
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_date).text =
                DateUtil.timestampToDate(list[position].createTime, "yyyy.MM.dd HH:mm").split(" ")[0]
            // The same formatting runs a second time here to take the time half.
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_time).text =
                DateUtil.timestampToDate(list[position].createTime, "yyyy.MM.dd HH:mm").split(" ")[1]
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_record_type).text = list[position].farmRecordType
            // INVISIBLE keeps the object field's space in the layout, so rows stay aligned when
            // target is null or empty. A reused row is shown again when it has one.
            if(list[position].target.isNullOrEmpty()){
                holder.itemView.findViewById<AppCompatTextView>(R.id.text_object).visibility = View.INVISIBLE
            }else{
                holder.itemView.findViewById<AppCompatTextView>(R.id.text_object).visibility = View.VISIBLE
            }
            // The label is filled even when it is hidden, so a null target becomes the text null,
            // but only in an invisible view.
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_object).text = "对象：${list[position].target}"
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_creator_name).text = list[position].creatorName
            // The last data row hides its divider because the footer follows it; other rows show it.
            if (position == list.size - 1){
                holder.itemView.findViewById<View>(R.id.view_line).visibility = View.GONE
            }else{
                holder.itemView.findViewById<View>(R.id.view_line).visibility = View.VISIBLE
            }
        }else{
            if(isLoadMore){
                holder.itemView.findViewById<AppCompatTextView>(R.id.text_footer).text = context.getString(R.string.is_loading)
            }else{
                holder.itemView.findViewById<AppCompatTextView>(R.id.text_footer).text = context.getString(R.string.is_no_more)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With three records, positions 0 to 2 are records and position 3 is the footer.
        return if(position == list.size){
            VIEW_FOOTER
        }else{
            VIEW_NORMAL
        }
    }
}
