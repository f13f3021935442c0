/*
 * Shows production units as a column of check boxes that acts as a single choice. A user tap that
 * checks a box replaces checkList's contents with that position and stores it in checkedPosition.
 * notifyDataSetChanged then rebinds every row, so only that box stays checked. On bind, each row's
 * state comes from checkedPosition, which starts at 0, so the first unit is checked before any
 * tap.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.GetFarmWorkAndUnitDataBean
import java.util.ArrayList

class UnitSelectPopupRecyclerViewAdapter(private var context: Context, private var list: List<GetFarmWorkAndUnitDataBean.Data>, private var type: Int) : RecyclerView.Adapter<ViewHolder>() {

    var checkedPosition: Int = 0

    /**
     * True only while onBindViewHolder sets isChecked itself, so the listener that fires for that
     * change skips notifyDataSetChanged; RecyclerView does not allow that call while it is binding
     * and laying out rows.
     */
    private var onBind: Boolean = false

    var checkList: ArrayList<Int> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_check_box, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<AppCompatTextView>(R.id.text_item).text = list[position].productUnitName

        holder.itemView.findViewById<AppCompatCheckBox>(R.id.check_box_item).setOnCheckedChangeListener { buttonView, isChecked ->

            if (buttonView.isPressed) {
                if (isChecked) {

                    checkList.clear()

                    checkList.add(position)

                    this.checkedPosition = position

                } else {

                    checkList.remove(position)

                }
            }

            if (!onBind) {
                notifyDataSetChanged()
            }

        }

        onBind = true

        holder.itemView.findViewById<AppCompatCheckBox>(R.id.check_box_item).isChecked = checkList.contains(position)

        // This overrides the line above, so after binding, a box is checked exactly when its
        // position equals checkedPosition.
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.check_box_item).isChecked = checkedPosition == position

        onBind = false

    }

}
