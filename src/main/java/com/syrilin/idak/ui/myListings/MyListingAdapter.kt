/*
 * Shows the current user's listings in a RecyclerView, one row per Listing with its first photo,
 * first category icon, title, days left until expiry and a coloured status badge. Data enters only
 * through submitList, which replaces mList and redraws every row; onBindViewHolder then reads
 * mList by position. Rows reuse ViewHolder views, so binding resets each field that might still
 * hold another listing's data. A tap on a row passes that row's Listing to the callback given to
 * the constructor.
 */
package com.syrilin.idak.ui.myListings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.Listing
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date

class MyListingAdapter(
    val onItemCLickListner: (Listing) -> Unit,
) : RecyclerView.Adapter<MyListingAdapter.ViewHolder>() {

    /**
     * Backing list read by onBindViewHolder and getItemCount; only submitList notifies the
     * RecyclerView, so edits made straight to this list are not redrawn until some later notify
     * call.
     */
    val mList: ArrayList<Listing> = ArrayList()

    /**
     * Passing parent with attachToRoot false lets the row take layout params from the RecyclerView
     * while leaving the attaching to the RecyclerView itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflate the layout for each item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_listing, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listing = mList[position]
        // imageUrls is asserted non-null, so a listing whose imageUrls is null throws
        // NullPointerException here; only the first URL is shown, and an empty list or empty first
        // URL clears the image instead.
        if (listing.imageUrls!!.isNotEmpty() && listing.imageUrls!![0] != "") {
            Glide.with(holder.itemView)
                .load(listing.imageUrls!![0])
                .into(holder.propertyImage)
        } else {
            // A recycled row may still show another listing's photo
            Glide.with(holder.itemView).clear(holder.propertyImage)
        }

        // category is likewise asserted non-null; only the first category's icon is loaded, and a
        // failed load shows the app icon.
        if (listing.category!!.isNotEmpty() && listing.category?.get(0)!!.iconUrl != "") {
            Glide.with(holder.itemView)
                .load(listing.category!![0].iconUrl)
                .error(R.drawable.ic_main_app_icon)
                .into(holder.imgIcon)
        }
        holder.txtListingName.text = listing.title
        if (listing.expiryDate != null && listing.expiryDate!!.isNotBlank()) {
            // expiryDate must be in year-month-day form, such as a four-digit year, two-digit
            // month and two-digit day joined by hyphens; any other form makes parse throw
            // ParseException, and a blank or null date leaves the text empty.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            val endDate = dateFormat.parse(listing.expiryDate)
            val daysDifference = Helpers.getDaysDifference(
                Date(), endDate
            )
            // A result of 3 from getDaysDifference is shown as "3 Days Left".
            holder.txtDaysLeft.text = "${daysDifference} Days Left"
        } else {
            // A recycled row may still show another listing's days
            holder.txtDaysLeft.text = ""
        }
        // Maps the status string to a badge colour and label: Rejected and Expired use
        // expired_rejected, Approved uses active and reads "Active", and every other case uses
        // other_status. Each branch sets both colour and text, so a recycled row never keeps the
        // previous badge.
        when(listing.status){
            "Rejected" -> {
                holder.statusCardView.setCardBackgroundColor(ContextCompat
                    .getColor(holder.itemView.context, R.color.expired_rejected)
                )
                holder.txtListingStatus.text = "Rejected"
            }
            "UnderReview" -> {
                holder.statusCardView.setCardBackgroundColor(ContextCompat
                    .getColor(holder.itemView.context, R.color.other_status)
                )
                holder.txtListingStatus.text = "Under Review"
            }
            "Expired" -> {
                holder.statusCardView.setCardBackgroundColor(ContextCompat
                    .getColor(holder.itemView.context, R.color.expired_rejected)
                )
                holder.txtListingStatus.text = "Expired"
            }
            "Approved" -> {
                holder.statusCardView.setCardBackgroundColor(ContextCompat
                    .getColor(holder.itemView.context, R.color.active)
                )
                holder.txtListingStatus.text = "Active"
            }
            "Suspended" -> {
                holder.statusCardView.setCardBackgroundColor(ContextCompat
                    .getColor(holder.itemView.context, R.color.other_status)
                )
                holder.txtListingStatus.text = "Suspended"
            }
            "PendingPayment" -> {
                holder.statusCardView.setCardBackgroundColor(ContextCompat
                    .getColor(holder.itemView.context, R.color.other_status)
                )
                holder.txtListingStatus.text = "Pending Payment"
            }
            "PendingPaymentConfirmation" -> {
                holder.statusCardView.setCardBackgroundColor(ContextCompat
                    .getColor(holder.itemView.context, R.color.other_status)
                )
                holder.txtListingStatus.text = "Pending Payment Confirmation"
            }
            "Unpublished" -> {
                holder.statusCardView.setCardBackgroundColor(ContextCompat
                    .getColor(holder.itemView.context, R.color.other_status)
                )
                holder.txtListingStatus.text = "Unpublished"
            }
            else -> {
                holder.statusCardView.setCardBackgroundColor(ContextCompat
                    .getColor(holder.itemView.context, R.color.other_status)
                )
                // For any status not matched above, the label comes from userStatus rather than
                // status.
                holder.txtListingStatus.text = listing.userStatus
            }
        }
        // Set again on each bind so the listener replaces the one from the row's earlier item and
        // reports the listing that is currently bound.
        holder.itemCard.setOnClickListener {
            onItemCLickListner(listing)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * The elements are copied into mList, so the caller's list object is not kept;
     * notifyDataSetChanged rebinds all visible rows.
     */
    fun submitList(listings: List<Listing>) {
        mList.clear()
        mList.addAll(listings)
        notifyDataSetChanged()
    }

    /**
     * A ViewHolder class
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once, when the holder is created, so each bind only assigns values
         * to them.
         */
        val propertyImage: ImageView = itemView.findViewById(R.id.listingImage)
        val imgIcon = itemView.findViewById<ImageView>(R.id.imgIcon)
        val txtListingName = itemView.findViewById<TextView>(R.id.txtListingName)
        val txtDaysLeft = itemView.findViewById<TextView>(R.id.txtDaysLeft)
        val itemCard = itemView.findViewById<FrameLayout>(R.id.itemCard)
        val statusCardView = itemView.findViewById<CardView>(R.id.statusCardView)
        val txtListingStatus = itemView.findViewById<TextView>(R.id.txtListingStatus)
    }

}
