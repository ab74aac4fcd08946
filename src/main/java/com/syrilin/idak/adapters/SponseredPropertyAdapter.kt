/*
 * Shows sponsored properties as cards sized relative to the screen, each with a cover image, a
 * category icon, a title and an address line. The owner fills the cards through updatePostList,
 * which replaces the stored list and redraws everything. onBindViewHolder then reads each Property
 * and wires the card so a tap hands that Property back through onItemClickListener.
 */
package com.syrilin.idak.adapters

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

class SponseredPropertyAdapter(
    val onItemClickListener: (Property) -> Unit
) : RecyclerView.Adapter<SponseredPropertyAdapter.ViewHolder>() {
    private val propertyList = ArrayList<Property>()
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.image_featured)
        val imgCategoryIcon = itemView.findViewById<ImageView>(R.id.imgCategoryIcon)
        val txtPropertyName = itemView.findViewById<TextView>(R.id.txtPropertyName)
        val txtLocation = itemView.findViewById<TextView>(R.id.txtLocation)
        val clickCard = itemView.findViewById<CardView>(R.id.clickCard)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sponsered_property, parent, false).apply {
                val layoutParams = this.layoutParams
                // Every card is 85% of the screen width and 30% of its height. For example, a 1080
                // by 2000 screen gives 918 by 600, with fractions cut off by toInt. Sizing happens
                // only at creation, so recycled cards keep the size they got then.
                layoutParams.width = (ScreenUtils.getScreenWidth() * 0.85).toInt()
                layoutParams.height = (ScreenUtils.getScreenHeight() * 0.3).toInt()
                this.layoutParams = layoutParams
            }
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val property = propertyList[position]
        // Only the first image is used. With no images, the view is cleared.
        if (property.imageUrls.isNotEmpty()) {
            Glide.with(holder.itemView).load(propertyList[position].imageUrls[0])
                .into(holder.imageView)
        } else {
            Glide.with(holder.itemView).clear(holder.imageView)
        }

        // Only the first category's icon is shown. The clear branch keeps a recycled card from
        // showing the previous property's icon.
        if (property.category.isNotEmpty()) {
            Glide.with(holder.itemView).load(property.category[0].iconUrl)
                .into(holder.imgCategoryIcon)
        } else {
            Glide.with(holder.itemView).clear(holder.imgCategoryIcon)
        }

        holder.txtPropertyName.text = property.name
        holder.txtPropertyName.text = property.title

        // Apartment number, street and city are joined with single spaces. The safe calls keep a
        // null address from throwing.
        holder.txtLocation.text = "${property.address?.apartment_number} ${property.address?.street} ${property.address?.city}"

        // The listener sits on the inner CardView, not the whole row, so only taps on clickCard
        // reach onItemClickListener. It hands back the Property bound here.
        holder.clickCard.setOnClickListener {
            onItemClickListener.invoke(property)
        }

    }

    override fun getItemCount(): Int {
        return propertyList.size
    }

    /**
     * The parameter shadows the field, so this. is what picks the stored list. Its items are
     * replaced by a copy of the argument.
     */
    fun updatePostList(propertyList: List<Property>) {
        this.propertyList.clear()
        this.propertyList.addAll(propertyList)
        notifyDataSetChanged()
    }

}
