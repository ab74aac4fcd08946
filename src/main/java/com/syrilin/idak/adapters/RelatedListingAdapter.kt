/*
 * Shows related listings in a RecyclerView, each row with its first image, a distance label, an
 * LKR price from the cheapest rental, a title and the first category icon. Callers push data
 * through updateListingList, which replaces the backing list and redraws every row.
 * onBindViewHolder reads the Listing at each position and hands it to onItemClickListener when the
 * row is tapped.
 */
package com.syrilin.idak.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.Rental
import com.bumptech.glide.Glide

import java.text.DecimalFormat

class RelatedListingAdapter(val onItemClickListener: (Listing) -> Unit) :
    RecyclerView.Adapter<RelatedListingAdapter.ViewHolder>() {

    /**
     * Backing list read by onBindViewHolder and getItemCount; change it through updateListingList
     * so the adapter is notified.
     */
    val listingList = ArrayList<Listing>()

    fun updateListingList(listings: List<Listing>) {
        listingList.clear()
        listingList.addAll(listings)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.listingImage)
        val imgPromotionalBadge: ImageView = itemView.findViewById(R.id.imgPromotionalBadge)

        val imgIcon: ImageView = itemView.findViewById(R.id.imgIcon)
        val txtListingName: TextView = itemView.findViewById(R.id.txtListingName)
        val txtDistance: TextView = itemView.findViewById(R.id.txtDistance)
        val txtListingPrice: TextView = itemView.findViewById(R.id.txtListingPrice)
        val txtAddress: TextView = itemView.findViewById(R.id.txtAddress)
        val txtDescription: TextView = itemView.findViewById(R.id.txtDescription)
        val priceLayout: LinearLayout = itemView.findViewById(R.id.price_layout)
        val txtKm: TextView = itemView.findViewById(R.id.txtKm)
        val imgNew: ImageView = itemView.findViewById(R.id.imgNew)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_listing_by_catgory, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listing = listingList[position]

        // Recycled holders keep their previous image, so a null or empty imageUrls clears the view
        // instead of leaving it untouched.
        listing.imageUrls?.takeIf { it.isNotEmpty() }?.let {
            Glide.with(holder.imageView)
                .load(listing.imageUrls!![0])
                .into(holder.imageView)
        } ?: Glide.with(holder.imageView).clear(holder.imageView)

        // Distance shows only when both address and distance are set; a distance of 2500 is
        // divided by 1000 to 2.5, passed through Helpers.roundOffDecimal and shown with a Km
        // suffix.
        if (listing.address != null) {
            if (listing.distance != null) {
                changeVisibility(holder.txtDistance, true)
                val distance: Double? = Helpers.roundOffDecimal(listing.distance!!.toDouble() / 1000)
                holder.txtDistance.text = "${distance}Km"
            } else {
                changeVisibility(holder.txtDistance, false)
            }
        } else {
            changeVisibility(holder.txtDistance, false)
        }

        // A null new flag counts as false and hides the badge.
        changeVisibility(holder.imgNew, listing.new == true)

        // Grouping and exactly two decimals, so 1500 formats as 1,500.00 and 1234567.5 as
        // 1,234,567.50.
        val numberFormat = DecimalFormat("#,###.##")
        numberFormat.maximumFractionDigits = 2
        numberFormat.minimumFractionDigits = 2

        // Null when rental is null or empty, which also leaves unit null and sends control into
        // the first branch below.
        val lowestPriceRental: Rental? = listing.rental?.minByOrNull { it.price }
        val unit: String? = lowestPriceRental?.unit

        // With no rental, no price is shown. With no unit, only the price is shown. With several
        // rentals, " - Upward" marks the lowest as a starting price. With one rental, its unit is
        // appended, for example "LKR 1,500.00 - day".
        if (unit.isNullOrEmpty()) {
            holder.txtListingPrice.text = if (lowestPriceRental == null) "" else "LKR " + numberFormat.format(lowestPriceRental.price)
        } else {
            if (listing.rental!!.size > 1) {
                holder.txtListingPrice.text =
                    "LKR " + numberFormat.format(lowestPriceRental?.price) + " - Upward"
            } else {
                holder.txtListingPrice.text =
                    "LKR " + numberFormat.format(lowestPriceRental?.price) + " - " + lowestPriceRental?.unit
            }
        }

        holder.txtListingName?.text = listing.title

        // Only the first category's icon is loaded; with no category the icon is cleared so a
        // recycled row shows none.
        if (listing.category.isNotEmpty()) {
            Glide.with(holder.itemView).load(listing.category[0].iconUrl).into(holder.imgIcon)
        } else {
            Glide.with(holder.itemView).clear(holder.imgIcon)
        }

        // The lambda captures this Listing, so a tap reports the item bound at bind time.
        holder.itemView.setOnClickListener { onItemClickListener(listing) }
    }

    override fun getItemCount() = listingList.size
}
