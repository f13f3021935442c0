/*
 * Binds each member's real name, username and role name into one row of a plain list. There is no
 * footer row and no click handling, so the row count equals the list size.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.MembersListDataBean

import kotlinx.android.synthetic.main.item_members_list.view.*

class MembersListRecyclerViewAdapter(
    private var context: Context, private var membersList: List<MembersListDataBean.Data>
) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_members_list, parent, false)
        )

    override fun getItemCount(): Int = membersList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.text_name.text = membersList[position].realName
        // The field shown in the phone view is the username.
        holder.itemView.text_phone.text = membersList[position].username
        holder.itemView.text_role.text = membersList[position].roleName

    }

}
