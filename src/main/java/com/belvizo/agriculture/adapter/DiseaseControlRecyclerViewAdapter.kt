/*
 * Shows one text row per string in list and opens DiseaseControlDetailActivity when any row is
 * tapped. The adapter keeps the context and list it was given and never changes either, so new
 * data needs a new adapter or an outside refresh.
 */
package com.belvizo.agriculture.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.mvp.DiseaseControlDetailActivity

import kotlinx.android.synthetic.main.item_disease_control.view.*

/**
 * Disease-control reports. Each row opens DiseaseControlDetailActivity.
 */
class DiseaseControlRecyclerViewAdapter(private var context: Context, private var list: List<String>) :
    RecyclerView.Adapter<ViewHolder>() {

    // The row is inflated against parent without being attached, which lets RecyclerView attach
    // and recycle it.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_disease_control, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.text_disease_control.text = list[position]
        holder.itemView.setOnClickListener {
            // No extras are attached, so the detail screen is opened the same way whichever row is
            // tapped.
            context.startActivity(Intent(context, DiseaseControlDetailActivity::class.java))
        }
    }
}
