/*
 * Renders sub categories as rows, each with an icon loaded by Glide, a name and a divider, and
 * reports taps through the constructor callback. The adapter keeps its own list:
 * setSubCategoryList copies the given items into it and redraws every row. Later changes to the
 * caller's list do not show until that method is called again.
 */
package com.syrilin.idak.ui.landing.listings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.model.SubCategory
import com.bumptech.glide.Glide

class LandingSubCategoryAdapter(val onItemClickListener: (SubCategory) -> Unit) :
    RecyclerView.Adapter<LandingSubCategoryAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconImage = itemView.findViewById<ImageView>(R.id.imgIcon)
        val name = itemView.findViewById<TextView>(R.id.txtName)
        val subCategoryDevider = itemView.findViewById<View>(R.id.subCategoryDevider)
    }

    /**
     * The adapter owns this list. It starts empty, so there are no rows until setSubCategoryList
     * is called.
     */
    private var subCategoryList = ArrayList<SubCategory>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_places_category,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(holder.iconImage).load(subCategoryList[position].iconUrl)
            .into(holder.iconImage)
        holder.name.text = subCategoryList[position].name.toString()


        // The item is looked up when the row is tapped, using the position from this bind.
        holder.itemView.setOnClickListener {
            onItemClickListener(subCategoryList[position])
        }

        // The last item has no divider below it
        if (position == subCategoryList.size - 1) {
            holder.subCategoryDevider.visibility = View.GONE
        } else {
            // The divider is reset explicitly because a recycled holder may come from a last row,
            // where it was hidden. With three items, only position 2 hides it.
            holder.subCategoryDevider.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return subCategoryList.size
    }

    /**
     * Clearing before adding makes each call replace the rows rather than append to them.
     */
    fun setSubCategoryList(subCategoryList: List<SubCategory>) {
        this.subCategoryList.clear()
        this.subCategoryList.addAll(subCategoryList)
        notifyDataSetChanged()
    }
}
