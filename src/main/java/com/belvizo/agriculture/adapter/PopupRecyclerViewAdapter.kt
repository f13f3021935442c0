/*
 * Lists child areas by name in HomeActivity's popup, and tapping one makes it the current area
 * across the home screen. The click sets the title and asks the live-data, remote-control, video
 * and production presenters to load data for the new area id. It also stores that id on the video
 * and production fragments and closes the popup.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.AreaChildNodeDataBean
import com.belvizo.agriculture.mvp.home.HomeActivity

import kotlinx.android.synthetic.main.item_scale_popup.view.*

/**
 * Area picker in HomeActivity's title popup. A tap shows the area as the title and reloads the
 * child pages for it, as HomeActivity.getAreaChildNodeSuc does for the first area.
 */
class PopupRecyclerViewAdapter(private var context: Context, private var list: List<AreaChildNodeDataBean.Data>) :
    RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_scale_popup, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.text_scale.text = list[position].areaName
        holder.itemView.setOnClickListener {
            // The cast ties this adapter to HomeActivity, whose title view, fragments and
            // popupWindow it reaches directly.
            val activity = context as HomeActivity
            val areaId = list[position].areaId
            // homeFragmentTitleName keeps the name on the activity, while the next line shows it
            // on screen now.
            activity.homeFragmentTitleName = list[position].areaName
            activity.findViewById<TextView>(R.id.textview_title).text = list[position].areaName
            // Each getPresenter() call is null-safe, so a fragment without a presenter skips its
            // reload without failing. The video request passes 1 as its second argument.
            activity.homeFragment.liveDataFragment.getPresenter()?.getAreaNodeValues(areaId)
            activity.homeFragment.remoteControlFragment.getPresenter()?.getCtrlNodeValueByArea(areaId)
            activity.homeFragment.videoMonitorFragment.getPresenter()?.getVideoList(areaId, 1)
            activity.homeFragment.videoMonitorFragment.areaId = areaId
            activity.productionFragment.getPresenter()?.getProductionUnitList(areaId)
            // MonitorCategoryRecyclerViewAdapter reads productionFragment.areaId when opening a
            // category, so this assignment decides which area that screen gets.
            activity.productionFragment.areaId = areaId
            // Dismissing comes last, after every fragment has been pointed at the new area.
            activity.popupWindow.dismiss()
        }
    }
}
