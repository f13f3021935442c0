/*
 * Binds each switch node of a production unit to a row with a title, a status text and a switch,
 * and reports switch taps through mOnCheckListener. The caller registers that callback with
 * setOnCheckListener. The callback gets "1" or "0" and the node's idRtNodeValue only when a user
 * presses the switch. Any change, including one made in code, rewrites the status text to the open
 * or close string.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.ProductionUnitDetailDataBean

class UnitDetailRemoteControlRecyclerViewAdapter(private var context: Context, private var list: List<ProductionUnitDetailDataBean.Data.SwitchNodeMsg>) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Null until setOnCheckListener is called; while it is null, taps still toggle the switch and
     * its status text but nothing is reported.
     */
    var mOnCheckListener: ((String, String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_remote_control, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<AppCompatTextView>(R.id.text_control_title).text = list[position].description

        holder.itemView.findViewById<AppCompatTextView>(R.id.text_control_status).text = list[position].curValue

        // A nonzero curIntValue counts as on, so a value of 2 also checks the switch; a change
        // made here is not reported because the switch is not pressed.
        holder.itemView.findViewById<SwitchCompat>(R.id.switch_control).isChecked = list[position].curIntValue != 0

        // The isPressed check separates a user's tap from isChecked being set in code, so binding
        // or rebinding a row never sends a command.
        holder.itemView.findViewById<SwitchCompat>(R.id.switch_control).setOnCheckedChangeListener { buttonView, isChecked ->

            if (buttonView.isPressed()) {

                if (isChecked) {
                    mOnCheckListener?.invoke("1", list[position].idRtNodeValue)
                } else {
                    mOnCheckListener?.invoke("0", list[position].idRtNodeValue)
                }

            }

            if (isChecked) {
                holder.itemView.findViewById<AppCompatTextView>(R.id.text_control_status).text = context.getString(R.string.open)
            } else {
                holder.itemView.findViewById<AppCompatTextView>(R.id.text_control_status).text = context.getString(R.string.close)
            }
        }

        // Rows whose linkCut is 1 still show their state but cannot be toggled; any other value
        // leaves the switch enabled.
        holder.itemView.findViewById<SwitchCompat>(R.id.switch_control).isEnabled = list[position].linkCut != 1

    }

    fun setOnCheckListener(onCheckListener: (String,String) -> Unit) {
        this.mOnCheckListener = onCheckListener
    }

}
