/*
 * Shows controllable nodes as rows with a title, a status text and a switch, and reports user
 * toggles through a callback. The host registers that callback with setOnCheckListener. Each bind
 * sets the switch from the node's curIntValue. It then attaches a listener that sends "1" or "0"
 * with the node's idRtNodeValue and replaces the status text with the open or close string. Rows
 * whose linkCut is 1 get a disabled switch.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.CtrlNodeValueByAreaDataBean

import kotlinx.android.synthetic.main.item_remote_control.view.*

class RemoteControlRecyclerViewAdapter(private var context: Context,
                                       private var controlList: List<CtrlNodeValueByAreaDataBean.Data>) : RecyclerView.Adapter<ViewHolder>(){

    // Null until setOnCheckListener is called; toggles made before then still change the status
    // text but notify nobody.
    var mOnCheckListener: ((status: String, controlId: String) -> Unit)? = null
    fun setOnCheckListener(onCheckListener: ((status: String, controlId: String) -> Unit)) {
        this.mOnCheckListener = onCheckListener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_remote_control, parent, false))
    }

    override fun getItemCount(): Int {
        return controlList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.text_control_title.text = controlList[position].description
        holder.itemView.text_control_status.text = controlList[position].curStatusDesc
        // Any curIntValue other than "0" shows the switch as on. A recycled holder's previous
        // listener is removed first, so this assignment keeps the server's status text.
        holder.itemView.switch_control.setOnCheckedChangeListener(null)
        holder.itemView.switch_control.isChecked = controlList[position].curIntValue != "0"
        // The listener reads controlList at the position captured by this bind call, so it is
        // rebuilt on every bind.
        holder.itemView.switch_control.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only user-initiated toggles are reported to the listener
                if (buttonView!!.isPressed) {
                    if (isChecked) {
                        // The status goes out as a string, "1" for on and "0" for off, the same
                        // "0" test used when binding.
                        mOnCheckListener?.invoke("1", controlList[position].idRtNodeValue)
                    } else {
                        mOnCheckListener?.invoke("0", controlList[position].idRtNodeValue)
                    }
                }
                // Runs for every checked change, so the text flips at once on a tap; the server's
                // curStatusDesc comes back only on the next bind.
                if (isChecked) {
                    holder.itemView.text_control_status.text = context.getString(R.string.open)
                } else {
                    holder.itemView.text_control_status.text = context.getString(R.string.close)
                }
            }
        })
        // Only a linkCut of exactly 1 disables the switch; 0 or any other value leaves it enabled.
        holder.itemView.switch_control.isEnabled = controlList[position].linkCut != 1
    }
}
