/*
 * Shows promo banners as full-size images loaded with Glide and reports taps to the supplied
 * callback. submitData copies the given list into its own and redraws every item.
 */
package com.syrilin.idak.ui.monetization.checkout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.bumptech.glide.Glide

class PromoBannerAdapter(
    val onItemClickListener: (data: PromoBanner) -> Unit,
) :
    RecyclerView.Adapter<PromoBannerAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgBanner: ImageView = itemView.findViewById(R.id.imgBanner)
    }

    private val bannerList = arrayListOf<PromoBanner>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_promo_banner, parent, false)
        // Forces each banner item to fill the RecyclerView in both directions, whatever the layout
        // file sets; inflating against parent is what gives the view layout params to change.
        val parms = view.getLayoutParams()
        parms.height = RecyclerView.LayoutParams.MATCH_PARENT;
        parms.width = RecyclerView.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(parms)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val featureImage = bannerList[position]
        Glide.with(holder.itemView.context).load(featureImage.imageUrl).into(holder.imgBanner)
        // Set again on every bind, so a recycled holder reports the banner it shows now, not an
        // earlier one.
        holder.itemView.setOnClickListener {
            onItemClickListener.invoke(featureImage)
        }
    }

    override fun getItemCount() = bannerList.size

    fun submitData(data: ArrayList<PromoBanner>) {
        this.bannerList.clear()
        this.bannerList.addAll(data)
        notifyDataSetChanged()
    }


}
