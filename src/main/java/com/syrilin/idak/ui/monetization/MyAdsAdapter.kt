/*
 * Binds a list of MyAdModel items to rows of a RecyclerView. submitList copies the given items
 * into the adapter's own list and redraws every row, so later changes to the caller's list do not
 * reach the adapter. onBindViewHolder loads the listing image and icon with Glide, picks the
 * promotion icon from promotionType, and sets the title. The ViewHolder looks up the row's views
 * once, so binding does no view lookups.
 */
package com.syrilin.idak.ui.monetization

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.model.MyAdModel
import com.bumptech.glide.Glide

class MyAdsAdapter(val onItemClickListener : (MyAdModel) -> Unit) : RecyclerView.Adapter<MyAdsAdapter.ViewHolder>() {

    private val mTag = javaClass.simpleName

    /**
     * Backing store owned by the adapter; it is changed only through submitList.
     */
    private val mList : ArrayList<MyAdModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_ads, parent,false)
       return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = mList[position]

        // Null or empty URLs skip the Glide load and clear what a recycled row may still show.
        model.imageUrl.orEmpty().let {
            if (it.isNotEmpty()) {
                Glide.with(holder.itemView).load(it).into(holder.imgListing)
            } else {
                Glide.with(holder.itemView).clear(holder.imgListing)
            }
        }

        // Same rule as the listing image: a null or empty icon value clears the view instead of
        // loading.
        model.icon.orEmpty().let {
            if (it.isNotEmpty()) {
                Glide.with(holder.itemView).load(it).into(holder.imgIcon)
            } else {
                Glide.with(holder.itemView).clear(holder.imgIcon)
            }
        }

        // Exact, case-sensitive match: only "Feature" gets the featured icon and the areas label;
        // any other value, including null, gets the topup icon and hides the label.
        if (model.promotionType == "Feature") {
            holder.imgPromotionIcon.setImageResource(R.drawable.ic_featured)
            // Recycled holders may have hidden this view for a non-featured item
            holder.txtFeaturedAreas.changeVisibility(true)
        } else {
            holder.imgPromotionIcon.setImageResource(R.drawable.topup)
            holder.txtFeaturedAreas.changeVisibility(false)
        }


        holder.txtListingTitle.text = model.name
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Replaces the whole contents: for example, 3 items followed by a 2-item list leaves 2 items,
     * not 5. notifyDataSetChanged rebinds every visible row with no item animations, and an empty
     * list shows no rows.
     */
    fun submitList(list : List<MyAdModel>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Each id must exist in item_my_ads: a null from findViewById assigned to these non-null
     * properties throws when the holder is created.
     */
    class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val imgListing : ImageView = itemView.findViewById(R.id.imgListing)
        val imgIcon : ImageView = itemView.findViewById(R.id.imgIcon)
        val imgPromotionIcon : ImageView = itemView.findViewById(R.id.imgPromotionIcon)
        val txtListingTitle : TextView = itemView.findViewById(R.id.txtListingTitle)
        val txtFeaturedAreas : TextView = itemView.findViewById(R.id.txtFeaturedAreas)
        val txtAdStatus : TextView = itemView.findViewById(R.id.txtAdStatus)
        val txtExpiryRemaining : TextView = itemView.findViewById(R.id.txtExpiryRemaining)
    }
}
