/*
 * Shows objects as check box rows labelled by code and keeps each item's checked flag in step with
 * user taps. Row 0 works as a select-all: toggling it sets the flag on every item in both this
 * adapter's list and the hosting SelectObjectListActivity's objectList. Any other row flips only
 * its own item. After each user tap the whole list is rebound, so every box shows the current
 * flags.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.ObjectListDataBean
import com.belvizo.agriculture.mvp.production.selectList.SelectObjectListActivity

import kotlinx.android.synthetic.main.item_check_box.view.*

class SelectObjectRecyclerViewAdapter(
    private var objectList: List<ObjectListDataBean.Data>,
    private var context: Context) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_check_box, parent, false))
    }

    override fun getItemCount(): Int {
        return objectList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.text_item.text = objectList[position].code
        // Set before the new listener is attached, so a recycled holder's old listener can see
        // this change; that listener only acts when the box is pressed.
        holder.itemView.check_box_item.isChecked = objectList[position].checked
        holder.itemView.check_box_item.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Throws ClassCastException if the adapter was built with any context other than
                // SelectObjectListActivity.
                val activity = context as SelectObjectListActivity
                if (buttonView!!.isPressed) {
                    // The first item toggles every entry at once
                    if (isChecked) {
                        // Example: with rows All, B and C, checking row 0 sets all three flags to
                        // true, while checking B afterwards sets only B.
                        if (position == 0) {
                            for (data in objectList) {
                                data.checked = true
                            }
                            // Rows are the same objects as in activity.objectList, so single
                            // toggles below reach it too.
                            for (data in activity.objectList) {
                                data.checked = true
                            }
                        } else {
                            // Unchecking or checking a single row leaves row 0's flag as it was.
                            objectList[position].checked = true
                        }
                    } else {
                        if (position == 0) {
                            for (data in objectList) {
                                data.checked = false
                            }
                            for (data in activity.objectList) {
                                data.checked = false
                            }
                        } else {
                            objectList[position].checked = false
                        }
                    }
                    // Rebinds every row, which is needed when row 0 changes flags that other
                    // visible check boxes display.
                    notifyDataSetChanged()
                }
            }
        })
    }
}
