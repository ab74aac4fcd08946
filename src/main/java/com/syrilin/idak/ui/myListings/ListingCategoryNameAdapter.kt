/*
 * Lists subcategory names as rows separated by dividers, and callers replace the whole list
 * through submitList. Rows have no click handling.
 */
package com.syrilin.idak.ui.myListings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.model.SubCategory

class ListingCategoryNameAdapter() :
    RecyclerView.Adapter<ListingCategoryNameAdapter.ViewHolder>() {

    val mList = ArrayList<SubCategory>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.m_listing_category, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txtCategoryName.text = mList[position].name

        // INVISIBLE keeps the divider's space, unlike GONE, so the last row stays as tall as the
        // others. With 4 names, only position 3 hides it.
        holder.categoryNameDivider.visibility = if (position == mList.size - 1) View.INVISIBLE else View.VISIBLE
    }

    fun submitList(categories: List<SubCategory>) {
        mList.clear()
        mList.addAll(categories)
        // A full redraw is needed so the row that was last before shows its divider again once
        // more names follow it.
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtCategoryName: TextView = itemView.findViewById(R.id.txtCategoryName)
        val categoryNameDivider: View = itemView.findViewById(R.id.categoryNameDivider)
    }
}
