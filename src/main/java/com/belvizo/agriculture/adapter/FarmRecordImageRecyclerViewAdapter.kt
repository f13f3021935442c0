/*
 * Loads each path or URL in list into a grid cell with Glide, and type decides whether cells can
 * be deleted. With type 1 the list is FarmRecordCreateActivity's own list. A delete removes the
 * entry from that shared list in place, resets the activity's remaining pick count and redraws the
 * grid.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.mvp.production.farmRecord.farmRecordCreate.FarmRecordCreateActivity
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_farm_record_image.view.*

/**
 * Image grid. Type 0 shows a record's image URLs; type 1 shows the images picked in
 * FarmRecordCreateActivity (list is its imageList) and lets them be removed.
 */
class FarmRecordImageRecyclerViewAdapter(private var context: Context, private var list: MutableList<String>, private var type: Int) :
    RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_farm_record_image, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(context).load(list[position]).into(holder.itemView.image_farm_record)
        // Only type 1 shows the delete button. Any other type hides it, though the listener below
        // is still set.
        holder.itemView.image_delete.visibility = if (type == 1) View.VISIBLE else View.GONE
        holder.itemView.image_delete.setOnClickListener {
            // With 4 images, deleting one leaves 3, and canSelectImgSize becomes 9 - 3 = 6. The
            // cast requires type 1 to be used only inside FarmRecordCreateActivity.
            list.removeAt(position)
            (context as FarmRecordCreateActivity).canSelectImgSize = 9 - list.size
            // A full redraw rebinds every row, so each listener captures its new position.
            notifyDataSetChanged()
        }
    }
}
