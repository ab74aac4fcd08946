/*
 * Shows the icons of chosen listing subcategories, one image per row, with no text or tap
 * handling. updateSelectedCategoryList replaces the stored list and redraws all rows. Each bind
 * then loads that SubCategory's iconUrl into the row's ImageView with Glide.
 */
package com.syrilin.idak.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.model.SubCategory
import com.bumptech.glide.Glide

class SelectedListingCategoryAdapter : RecyclerView.Adapter<SelectedListingCategoryAdapter.ViewHolder>() {

    private val categoryList = ArrayList<SubCategory>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.imageview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedListingCategoryAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_selected_listing_category, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SelectedListingCategoryAdapter.ViewHolder, position: Int) {
        // Glide cancels any earlier load into this recycled ImageView, so the icon belongs to the
        // current position.
        Glide.with(holder.itemView).load(categoryList[position].iconUrl)
            .into(holder.imageView)

    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    /**
     * The items are copied, so the caller may reuse or change its list afterward. An empty list
     * shows nothing.
     */
    fun updateSelectedCategoryList(list: List<SubCategory>) {
        this.categoryList.clear()
        this.categoryList.addAll(list)
        notifyDataSetChanged()
    }

}
