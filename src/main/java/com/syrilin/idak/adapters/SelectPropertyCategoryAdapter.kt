/*
 * Shows the icons of a list of property categories, one image per row, with no text and no tap
 * handling. The owner passes a list to updateSelectedCategoryList, which replaces the stored list
 * and redraws every row. onBindViewHolder then loads each row's iconUrl into its ImageView with
 * Glide.
 */
package com.syrilin.idak.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.model.PropertyCategory
import com.bumptech.glide.Glide

class SelectPropertyCategoryAdapter : RecyclerView.Adapter<SelectPropertyCategoryAdapter.ViewHolder>() {

    private val categoryList = ArrayList<PropertyCategory>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.imageview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectPropertyCategoryAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_selected_property_category, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SelectPropertyCategoryAdapter.ViewHolder, position: Int) {
        // Glide replaces any earlier request on this ImageView, so a recycled row does not end up
        // showing an icon loaded for the row it held before.
        Glide.with(holder.itemView).load(categoryList[position].iconUrl)
            .into(holder.imageView)

    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * show until this is called again. An empty list leaves zero rows.
     */
    fun updateSelectedCategoryList(list: List<PropertyCategory>) {
        this.categoryList.clear()
        this.categoryList.addAll(list)
        notifyDataSetChanged()
    }

}
