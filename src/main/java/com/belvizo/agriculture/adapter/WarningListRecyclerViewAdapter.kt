/*
 * Shows warning entries in a RecyclerView, followed by a single footer row. getItemViewType marks
 * the position just past the list as the footer, and onCreateViewHolder inflates the layout for
 * that type. onBindViewHolder then fills either the three warning text fields or the footer text
 * that isLoadMore chooses.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.LogWarnListDataBean

class WarningListRecyclerViewAdapter(
    private var context: Context,
    private var warningList: List<LogWarnListDataBean.Data.Data_2>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder; the two
     * values only need to differ.
     */
    private val VIEW_NORMAL = 1
    private val VIEW_FOOTER = 2
    /**
     * Chooses the footer text on its next bind; setting it does not by itself refresh a footer
     * that is already on screen.
     */
    var isLoadMore = false

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == VIEW_NORMAL){
            ViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_notification,parent,false))
        } else {
            FootViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_footer,parent,false))
        }
    }

    // One extra item for the footer
    override fun getItemCount(): Int {
        return warningList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ViewHolder){
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_notification_type)
                .text =context.getString(R.string.warning_msg)
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_notification_content)
                .text =warningList[position].content
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_notification_time)
                .text =warningList[position].startTime
        }else{
            if(isLoadMore){
                holder.itemView.findViewById<AppCompatTextView>(R.id.text_footer)
                    .text=context.getString(R.string.is_loading)
            }else{
                holder.itemView.findViewById<AppCompatTextView>(R.id.text_footer)
                    .text=context.getString(R.string.is_no_more)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer sits at index warningList.size: with three warnings, positions 0 to 2 are
        // normal rows and position 3 is the footer, while an empty list shows only the footer at
        // position 0.
        return if (position == warningList.size) {
            VIEW_FOOTER
        } else {
            VIEW_NORMAL
        }
    }
}
