/*
 * Shows a check box per node and keeps the checked positions in checkedMap. Every click updates
 * that map and passes it, with the full node list, to MonitorCategoryDetailActivity's presenter
 * through getChartDataFromMap. The chart is therefore rebuilt from the whole current selection
 * after each change.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.NodeValueByCategoryDataBean
import com.belvizo.agriculture.mvp.monitor_category_detail.MonitorCategoryDetailActivity

import java.util.TreeMap

import kotlinx.android.synthetic.main.item_monitor_multi_button.view.*

/**
 * One check box per node. Each change sends the checked positions to the activity's presenter,
 * which charts them. The first node starts checked, as the activity charts it on load.
 */
class MonitorMultiButtonRecyclerViewAdapter(private var context: Context, private var list: List<NodeValueByCategoryDataBean.Data>) :
    RecyclerView.Adapter<ViewHolder>() {

    // Keys are checked positions and the values are always true. TreeMap keeps keys ascending, so
    // checking 3 and then 1 sends {0, 1, 3}. Position 0 starts checked.
    private val checkedMap = TreeMap<Int, Boolean>(mapOf(0 to true))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_monitor_multi_button, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.check_box_node.text = list[position].description
        // Views are recycled, so the box is reset from the map on each bind instead of keeping a
        // stale state.
        holder.itemView.check_box_node.isChecked = checkedMap.containsKey(position)
        holder.itemView.check_box_node.setOnClickListener {
            // isChecked already holds the state after the click, so the map follows it. Unchecking
            // every box leaves an empty map, and that empty map is still sent.
            if (holder.itemView.check_box_node.isChecked) {
                checkedMap[position] = true
            } else {
                checkedMap.remove(position)
            }
            (context as MonitorCategoryDetailActivity).getPresenter()?.getChartDataFromMap(checkedMap, list)
        }
    }
}
