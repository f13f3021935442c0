/*
 * Lists task notifications followed by a single footer row that shows the loading state.
 * getItemViewType marks the position equal to the list size as the footer, and onCreateViewHolder
 * inflates the matching layout for that type. onBindViewHolder fills each notification row with
 * type, description and formatted time. It also sets a click that opens
 * ProductionPlanDetailActivity for that row's productPlanId. The host sets isLoadMore, and the
 * footer text only changes when the footer is rebound.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.TaskNotificationListDataBean
import com.belvizo.agriculture.mvp.production.productionPlan.planDetail.ProductionPlanDetailActivity
import com.belvizo.agriculture.util.DateUtil

import kotlinx.android.synthetic.main.item_footer.view.*
import kotlinx.android.synthetic.main.item_notification.view.*

class TaskNotificationListRecyclerViewAdapter(private var context: Context,
                                              private var taskNotificationList: List<TaskNotificationListDataBean.Data.Data_2>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Read only when the footer is bound: true shows the loading text, false shows the no-more
    // text; setting it does not redraw anything.
    var isLoadMore = false

    // Any view type other than VIEW_NORMAL gets a footer holder.
    private val VIEW_NORMAL = 1
    private val VIEW_FOOTER = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_NORMAL -> {
                ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false))
            }
            else -> {
                FootViewHolder(LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false))
            }
        }
    }

    // One extra row for the footer
    override fun getItemCount(): Int {
        // Example: 3 notifications give 4 rows, with the footer at position 3; an empty list gives
        // just the footer at position 0.
        return taskNotificationList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Branches on the holder's class rather than the position; FootViewHolder falls into the
        // else branch.
        when (holder) {
            is ViewHolder -> {
                holder.itemView.text_notification_type.text = taskNotificationList[position].type
                holder.itemView.text_notification_content.text = taskNotificationList[position].description
                // DateUtil formats the timestamp with the given pattern, year.month.day followed
                // by hours:minutes:seconds.
                holder.itemView.text_notification_time.text = DateUtil.timestampToDate(taskNotificationList[position].time, "yyyy.MM.dd HH:mm:ss")
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Passes PLAN_DETAIL_TYPE 2 and the row's productPlanId as PLAN_ID to the
                        // detail screen.
                        context.startActivity(
                            Intent(context, ProductionPlanDetailActivity::class.java)
                                .putExtra("PLAN_DETAIL_TYPE", 2)
                                .putExtra("PLAN_ID", taskNotificationList[position].productPlanId)
                        )
                    }
                })
            }
            else -> {
                if (isLoadMore) {
                    holder.itemView.text_footer.text = context.getString(R.string.is_loading)
                } else {
                    holder.itemView.text_footer.text = context.getString(R.string.is_no_more)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // Only the position one past the last notification is the footer.
            taskNotificationList.size -> {
                VIEW_FOOTER
            }
            else -> {
                VIEW_NORMAL
            }
        }
    }
}
