/*
 * Shows listing tags as cards with their display names. Each card's background color comes from
 * the tag's highlight flag. submitData replaces the whole list and rebinds every row.
 */
package com.syrilin.idak.ui.addListing.data

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.ListingTag

class SelectedTagsAdapter
    :RecyclerView.Adapter<SelectedTagsAdapter.ViewHolder>(){

    private val tagsList = arrayListOf<ListingTag>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tag_selected, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = tagsList[position]

        holder.txtTagName.text = item.displayName

        // The comparison with true treats both null and false as not highlighted, so both get the
        // default button color.
        if (item.highlight == true){
            val colors = ColorStateList.valueOf(ContextCompat.getColor(
                holder.itemView.context, R.color.tag_highlighted_color))
            // Both branches set the color, because a recycled card would otherwise keep the color
            // of a tag it showed before.
            holder.cardView.setCardBackgroundColor(colors)
        }else{
            val colors = ColorStateList.valueOf(ContextCompat.getColor(
                holder.itemView.context, R.color.app_button_color))
            holder.cardView.setCardBackgroundColor(colors)
        }
    }

    override fun getItemCount() = tagsList.size

    // The old tags are cleared before the new ones are added, so passing an empty list empties the
    // view.
    fun submitData(data: List<ListingTag>) {
        tagsList.clear()
        tagsList.addAll(data)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView){
        val txtTagName = itemView.findViewById<TextView>(R.id.txtTagName)
        val cardView = itemView.findViewById<CardView>(R.id.tagCardView)
    }
}
