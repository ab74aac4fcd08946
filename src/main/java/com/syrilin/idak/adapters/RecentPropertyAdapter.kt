/*
 * Shows properties as full-width cards, each a fixed share of the screen height. A card holds the
 * first photo, the first category's icon, a title and an address line, and a tap passes the card's
 * property to the click callback. Glide loads both images from their URLs. updatePostList copies
 * the given properties into the adapter's own list and redraws every card.
 */
package com.syrilin.idak.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.model.Property
import com.bdom.tools.utilitymethods.ScreenUtils
import com.bumptech.glide.Glide

import java.util.ArrayList

class RecentPropertyAdapter(val onItemClickListener: (property: Property) -> Unit) : RecyclerView.Adapter<RecentPropertyAdapter.ViewHolder>() {

    private val mTag = RecentPropertyAdapter::class.java.simpleName
    /**
     * Owned by the adapter and changed only through updatePostList.
     */
    private val propertyList: ArrayList<Property> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recent_property, parent, false)
        val layoutParams = (view.layoutParams).apply {
            // The card is 30 percent of the screen height, truncated to whole pixels; on a screen
            // 2000 px tall that comes to 600 px.
            val scaledHeight: Double = ScreenUtils.screenHeight * 0.3
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = scaledHeight.toInt()
        }
        view.layoutParams = layoutParams
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val property = propertyList[position]

// Load the first image from the property's imageUrls if available
        if (property.imageUrls.isNotEmpty()) {
            Glide.with(holder.itemView)
                .load(propertyList[position].imageUrls[0])
                .into(holder.imageView)
        }

// Load the first image from the category's iconUrl if available
        if (property.category.isNotEmpty()) {
            Glide.with(holder.itemView)
                .load(property.category[0].iconUrl)
                .into(holder.imgCategoryIcon)
        }

// Display property information
        holder.txtPropertyName.setText(property.name)
        holder.txtPropertyName.setText(property.title)
        // Each address part is read with a safe call, and the three parts are joined by single
        // spaces into one line.
        holder.txtLocation.setText(
            "${property.address?.apartment_number} ${property.address?.street} ${property.address?.city}"
        )

// Set click listener for the card view
        holder.cardView.setOnClickListener {
            // The whole card takes the tap, and the callback receives the property object bound
            // here.
            onItemClickListener.invoke(property)
        }
    }

    override fun getItemCount(): Int = propertyList.size

    // Function to update data in the Adapter
    @SuppressLint("NotifyDataSetChanged")
    fun updatePostList(propertyList: List<Property>) {
        // Clearing before adding replaces the cards instead of appending, so an empty argument
        // leaves no cards.
        this.propertyList.clear()
        this.propertyList.addAll(propertyList)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imgViewPager)
        val imgCategoryIcon: ImageView = itemView.findViewById(R.id.imgCategoryIcon)
        val txtPropertyName: TextView = itemView.findViewById(R.id.txtPropertyName)
        val txtLocation: TextView = itemView.findViewById(R.id.txtLocation)
        val cardView: CardView = itemView.findViewById(R.id.cardView)
    }
}
