/*
 * Shows sub-categories as rows with an icon loaded by Glide, a title and a remove icon. The
 * adapter owns its list, changed through setItem, removeItem and clearAll, and each of these
 * refreshes every row. getItem reads an entry by position. Remove taps are reported through
 * onRemoveItemClickListener, and only for editable categories. The caller decides whether to call
 * removeItem.
 */
package com.syrilin.idak.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.SubCategory
import com.bumptech.glide.Glide

/**
 * Adapter for the listing categories
 */
class ListingCategoryAdapter(val onRemoveItemClickListener: (position: Int, subCategory: SubCategory) -> Unit) :
    RecyclerView.Adapter<ListingCategoryAdapter.ViewHolder>() {

    /**
     * Mutated in place by the methods below rather than replaced.
     */
    var itemContainerList = ArrayList<SubCategory>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemViewGroup =
            LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return ViewHolder(itemViewGroup)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = itemContainerList[position]
        // Glide's into() on a reused ImageView replaces that view's earlier request, so a recycled
        // row doesn't end up showing another category's icon.
        Glide.with(holder.itemView).load(category.iconUrl).into(holder.imgIcon)
        holder.txtTitle.text = category.name
        // Only editable categories are at full opacity and get a remove handler here. Others are
        // drawn at half opacity, and lose the handler a recycled row had.
        if (category.isEditable) {
            // Alpha is reset to full here because a recycled row may still carry the 0.5 from a
            // non-editable category.
            holder.itemView.alpha = 1f
            holder.imgRemoveIcon.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Position and category are captured at bind time and stay current because
                    // every list change rebinds all rows.
                    onRemoveItemClickListener(position, category)
                }
            })
        } else {
            holder.itemView.alpha = 0.5f
            holder.imgRemoveIcon.setOnClickListener(null)
        }

    }

    /**
     * Replace the items with the given list
     */
    fun setItem(list: List<SubCategory>) {
        this.itemContainerList.clear()
        // The items are copied into the adapter's own list, so later changes to the passed list
        // don't appear until setItem is called again.
        this.itemContainerList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Remove the item at the given position
     */
    fun removeItem(position: Int) {
        this.itemContainerList.removeAt(position)
        // Rebinding every row updates the positions captured by the remaining rows' click
        // listeners.
        notifyDataSetChanged()
    }

    /**
     * Throws for a position outside the list, like removeItem.
     */
    fun getItem(position: Int) = this.itemContainerList[position]

    fun clearAll() {
        this.itemContainerList.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return itemContainerList.size
    }

    /**
     * ViewHolder class
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgIcon = itemView.findViewById<ImageView>(R.id.imgIcon)
        val imgRemoveIcon = itemView.findViewById<ImageView>(R.id.imgRemoveIcon)
        val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
    }
}
