/*
 * Shows related properties in a RecyclerView, with the first image, distance, first rental price,
 * title and first category icon on each row. updatePropertyList swaps the whole backing list and
 * redraws. onBindViewHolder fills each holder from propertyList by position, and a tap passes the
 * Property at that position to onItemClickListener.
 */
package com.syrilin.idak.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.Property
import com.bumptech.glide.Glide

import java.text.DecimalFormat

class RelatedPropertyAdapter(val onItemClickListener: (Property) -> Unit) :
    RecyclerView.Adapter<RelatedPropertyAdapter.ViewHolder>() {

    /**
     * Backing list for binding and item count; change it through updatePropertyList so the adapter
     * redraws.
     */
    val propertyList = ArrayList<Property>()

    fun updatePropertyList(properties: List<Property>) {
        propertyList.clear()
        propertyList.addAll(properties)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.listingImage)
        val imgIcon: ImageView = itemView.findViewById(R.id.imgIcon)
        val txtPropertyName: TextView = itemView.findViewById(R.id.txtPropertyName)
        val txtPropertyPrice: TextView = itemView.findViewById(R.id.txtPropertyPrice)
        val txtDistance: TextView = itemView.findViewById(R.id.txtDistance)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_property_by_catgory, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val property = propertyList[position]

        // Clearing on an empty list stops a recycled row from keeping the image of the item it
        // showed before.
        if (property.imageUrls.isNotEmpty()) {
            Glide.with(holder.itemView)
                .load(property.imageUrls[0])
                .into(holder.imageView)
        } else {
            Glide.with(holder.itemView).clear(holder.imageView)
        }

        // A distance of 2500 is divided by 1000 to 2.5, passed to Helpers.roundOffDecimal and
        // shown with a Km suffix; with a null distance the label is emptied, not hidden.
        if (property.distance != null) {
            val distance: Double? = Helpers.roundOffDecimal(property.distance!!.toDouble() / 1000)
            holder.txtDistance.text = "${distance}Km"
        } else {
            holder.txtDistance.text = ""
        }

        // Uses the first rental's price, not the lowest. No decimals are forced, so 12000 shows
        // "12,000" and 1500.5 shows "1,500.5". With no rentals the price is cleared.
        if (property.rental != null && property.rental!!.isNotEmpty()) {
            val numberFormat = DecimalFormat("#,###.##")
            holder.txtPropertyPrice.text = numberFormat.format(property.rental!![0].price)
        } else {
            holder.txtPropertyPrice.text = ""
        }

        // Only the first category's icon is loaded; otherwise it is cleared for recycled rows.
        if (property.category.isNotEmpty()) {
            Glide.with(holder.itemView).load(property.category[0].iconUrl).into(holder.imgIcon)
        } else {
            Glide.with(holder.itemView).clear(holder.imgIcon)
        }
        holder.txtPropertyName.text = property.name
        holder.txtPropertyName.text = property.title

        // Handle item click
        holder.itemView.setOnClickListener {
            // The item is looked up again from propertyList at tap time, using the position
            // captured during binding.
            val clickedProperty = propertyList[position]
            onItemClickListener(clickedProperty)
        }
    }

    override fun getItemCount() = propertyList.size
}
