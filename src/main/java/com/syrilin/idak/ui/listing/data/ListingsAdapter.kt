/*
 * Binds paged listing records into list rows that show a photo, a title, a distance, the cheapest
 * price, a category icon, a promotion badge and a "new" badge. The adapter is created with an
 * optional subcategory, and that subcategory decides which icon and which badges appear on every
 * row. ListingDiffCallback matches old and new pages by _id, so the paging list can update rows in
 * place. A tap on a row passes its listing to the callback given to the constructor.
 */
package com.syrilin.idak.ui.listing.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.SubCategory
import com.bumptech.glide.Glide
import java.text.DecimalFormat

/**
 * A null subCategory stands for a listing without a category filter. In that case the promotion
 * badge and the "new" badge are both hidden further down.
 */
class ListingsAdapter(
    val subCategory: SubCategory?,
    val onItemClickListener: (Listing) -> Unit
) :
    PagedListAdapter<Listing, ListingsAdapter.ListingViewHolder>(ListingDiffCallback) {

    private val mTag = javaClass.simpleName
    private var listingList = ArrayList<Listing>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListingViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_listing_by_catgory, parent, false)
        return ListingViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: ListingViewHolder, position: Int) {
        // With placeholders, getItem returns null for a page that hasn't loaded yet. Such a row
        // gets no binding and keeps whatever it showed before.
        val listing: Listing? = getItem(position)
        listing?.let { listing ->

            listing.imageUrls?.let {
                // Only the first image is loaded. An empty list clears the view of a recycled row.
                if (it.isNotEmpty())
                    Glide.with(holder.imageView).load(it[0]).into(holder.imageView)
                else
                    Glide.with(holder.imageView).clear(holder.imageView)
            }

            // Distance appears only when both address and distance are set. For example, 2500
            // becomes 2.5 before Helpers.roundOffDecimal runs, and then gets the suffix "Km".
            if (listing.address != null) {
                if (listing.distance != null) {
                    holder.txtDistance.changeVisibility(true)
                    val distance = Helpers.roundOffDecimal(listing.distance!! / 1000.0)
                    holder.txtDistance.text = "${distance}Km"
                } else {
                    holder.txtDistance.changeVisibility(false)
                }
            } else {
                holder.txtDistance.changeVisibility(false)
            }


            // A null `new` hides the badge. Without a subcategory, the branch below hides this
            // badge again.
            holder.imgNew.changeVisibility(listing.new == true)
            // Grouping plus exactly two fraction digits turns 1500 into "1,500.00" and 12.5 into
            // "12.50".
            val formatter = DecimalFormat("#,###.##")
            formatter.maximumFractionDigits = 2
            formatter.minimumFractionDigits = 2

            // Shows the cheapest rental. With no unit there, only the price appears. Otherwise
            // several rentals give "LKR 1,500.00 - Upward", and a single rental appends its unit.
            // A listing without rentals shows no price.
            val minPriceRental = listing.rental?.minByOrNull { it.price }
            if (minPriceRental?.unit.isNullOrEmpty()) {
                val price = minPriceRental?.price
                holder.txtListingPrice.text = if (price == null) "" else "LKR " + formatter.format(price)
            } else {

                // This branch runs only when a cheapest rental exists and has a unit, so rental is
                // non-null at this point.
                if (listing.rental!!.size > 1) {
                    val price = minPriceRental?.price
                    holder.txtListingPrice.text =
                        "LKR " + formatter.format(price) + " - Upward"
                } else {
                    val price = minPriceRental?.price
                    holder.txtListingPrice.text =
                        "LKR " + formatter.format(price) + " - " + minPriceRental?.unit
                }
            }

            //Set category icon
            if (subCategory != null) {
                // A specific subcategory gives every row that subcategory's icon. A generic
                // subcategory, or no subcategory, uses the first category of the listing instead
                // and clears the icon when that list is empty. Both of those paths expect
                // listing.category to be non-null.
                if (!subCategory.genericCategory) {
                    Glide.with(holder.itemView)
                        .load(subCategory.iconUrl)
                        .into(holder.imgIcon)
                } else {
                    if (listing.category!!.size > 0) {
                        Glide.with(holder.itemView)
                            .load(listing.category!![0].iconUrl)
                            .into(holder.imgIcon)
                    } else {
                        Glide.with(holder.itemView).clear(holder.imgIcon)
                    }
                }
            } else {
                if (listing.category!!.size > 0) {
                    Glide.with(holder.itemView)
                        .load(listing.category!![0].iconUrl)
                        .into(holder.imgIcon)
                } else {
                    Glide.with(holder.itemView).clear(holder.imgIcon)
                }
            }
            // Only the image gets loaded here. Whether the badge is visible is decided below, once
            // the subcategory has been checked.
            listing.boostType?.icon?.let {
                Glide.with(holder.itemView).load(it).into(holder.iconPromotionType)
            }
            holder.txtListingName?.text = listing.title
            // With a specific subcategory, any boost shows the badge. With a generic one, only a
            // boost whose type is exactly "TopUp" shows it. With no subcategory, the badge is
            // always hidden.
            if (subCategory != null) {
                if (!subCategory.genericCategory) {
                    if (listing.boostType != null) {
                        holder.iconPromotionType.visibility = View.VISIBLE
                    } else {
                        holder.iconPromotionType.visibility = View.GONE
                    }
                } else {
                    if (listing.boostType != null) {
                        if (listing.boostType!!.type == "TopUp") {
                            holder.iconPromotionType.visibility = View.VISIBLE
                        } else {
                            holder.iconPromotionType.visibility = View.GONE
                        }
                    } else {
                        holder.iconPromotionType.visibility = View.GONE
                    }
                }

                if (listing.new != null) {
                    holder.imgNew.changeVisibility(listing.new!!)
                }

            } else {
                holder.iconPromotionType.visibility = View.GONE
                holder.imgNew.visibility = View.GONE
            }

            holder.itemView.setOnClickListener {
                // The listing bound here: a row that a narrowed list moved keeps its bind-time
                // position.
                onItemClickListener(listing)
            }
        }
    }

    /**
     * Each view is looked up once, when the row is inflated. Rebinding a recycled row then reuses
     * these references and doesn't search the layout again.
     */
    class ListingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.listingImage)
        val iconPromotionType = itemView.findViewById<ImageView>(R.id.imgPromotionalBadge)
        val imgIcon = itemView.findViewById<ImageView>(R.id.imgIcon)
        val txtListingName = itemView.findViewById<TextView>(R.id.txtListingName)
        val txtDistance = itemView.findViewById<TextView>(R.id.txtDistance)
        val txtListingPrice = itemView.findViewById<TextView>(R.id.txtListingPrice)
        val txtAddress = itemView.findViewById<TextView>(R.id.txtAddress)
        val txtDescription = itemView.findViewById<TextView>(R.id.txtDescription)
        val priceLayout = itemView.findViewById<LinearLayout>(R.id.price_layout)
        val txtKm = itemView.findViewById<TextView>(R.id.txtKm)
        val imgNew = itemView.findViewById<ImageView>(R.id.imgNew)
    }


    companion object {
        /**
         * Rows whose _id matches count as the same item, so a listing that changed but keeps its
         * id is rebound in place rather than removed and inserted again. Whether the contents are
         * equal follows Listing's own equals.
         */
        val ListingDiffCallback = object : DiffUtil.ItemCallback<Listing>() {
            override fun areItemsTheSame(oldItem: Listing, newItem: Listing): Boolean =
                oldItem._id == newItem._id

            override fun areContentsTheSame(oldItem: Listing, newItem: Listing): Boolean =
                oldItem == newItem

        }
    }

}
