/*
 * Shows property categories as square tiles, each with a name and an icon that Glide loads from
 * the category's URL, and hands the tapped category to the click callback. updatePostList replaces
 * the adapter's own list with a copy of the given one and redraws every tile.
 */
package com.syrilin.idak.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.model.PropertyCategory
import com.bdom.tools.utilitymethods.ScreenUtils
import com.bumptech.glide.Glide

import java.util.ArrayList

class PropertyCategoryAdapter(val onItemClickListener: (property: PropertyCategory) -> Unit) : RecyclerView.Adapter<PropertyCategoryAdapter.ViewHolder>() {

    private val categoryList: ArrayList<PropertyCategory> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_property_category, parent, false)
        val layoutParams = view.layoutParams.apply {
            // Each tile is a third of the screen width, and the height copies that width so the
            // tile stays square. On a screen 1080 px wide, a tile is 360 by 360; integer division
            // drops any remainder.
            width = ScreenUtils.screenWidth / 3
            height = width
        }
        view.layoutParams = layoutParams
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(holder.itemView)
            .load(categoryList[position].iconUrl)
            .into(holder.imageView)
        holder.txtName.setText(categoryList[position].name)
        holder.itemView.setOnClickListener {
            // The category is read from the list when the tile is tapped, using the position
            // captured at bind.
            onItemClickListener.invoke(categoryList[position])
        }
    }

    override fun getItemCount(): Int = categoryList.size

    // Function to update data in the Adapter
    @SuppressLint("NotifyDataSetChanged")
    fun updatePostList(list: List<PropertyCategory>) {
        // Clearing before adding makes this a full replacement, so an empty list leaves no tiles.
        categoryList.clear()
        categoryList.addAll(list)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.icon)
        val txtName: TextView = itemView.findViewById(R.id.txtCategoryName)
    }
}
