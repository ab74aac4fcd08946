package com.syrilin.idak.adapters

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.ListingTag
import com.syrilin.idak.model.ListingTagsByCategory

/**
 * The tags of each chosen sub-category, under the sub-category's name, each with a checkbox. Tags
 * whose _id is in preSelectedTags start checked and are reported to the listener as checked once
 * they arrive, so they stay chosen. Every later toggle is reported as (tag, isChecked).
 */
class TagCategorysAdapter(
    preSelectedTags: ArrayList<ListingTag>,
    val listener: (tag: ListingTag, isChecked: Boolean) -> Unit
) : RecyclerView.Adapter<TagCategorysAdapter.ViewHolder>() {

    private val categoryList = ArrayList<ListingTagsByCategory>()
    private val checkedTagIds = HashSet<String?>(preSelectedTags.map { it._id })
    private val reportedTagIds = HashSet<String?>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtCategoryName: TextView = itemView.findViewById(R.id.txtCategoryName)
        val rvTags: RecyclerView = itemView.findViewById(R.id.rvTags)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_tag_category, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categoryList[position]
        holder.txtCategoryName.text = category.name
        holder.rvTags.layoutManager = LinearLayoutManager(holder.itemView.context)
        holder.rvTags.adapter = TagAdapter(category.tags.orEmpty())
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    fun submitData(data: List<ListingTagsByCategory>) {
        categoryList.clear()
        categoryList.addAll(data)
        data.forEach { category ->
            category.tags?.forEach { tag ->
                if (tag._id in checkedTagIds && reportedTagIds.add(tag._id)) listener(tag, true)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * The checkable tags of one sub-category.
     */
    inner class TagAdapter(private val tags: List<ListingTag>) :
        RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

        inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val txtTagName: TextView = itemView.findViewById(R.id.txtTagName)
            val checkBox: CheckBox = itemView.findViewById(R.id.cehcBox)
            val cardView: CardView = itemView.findViewById(R.id.tagCardView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
            return TagViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_tag_select, parent, false)
            )
        }

        override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
            val tag = tags[position]
            holder.txtTagName.text = tag.displayName
            val color = if (tag.highlight == true) R.color.tag_highlighted_color else R.color.app_button_color
            holder.cardView.setCardBackgroundColor(
                ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context, color))
            )
            // The old listener goes first, so showing the state reports nothing.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = tag._id in checkedTagIds
            holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) checkedTagIds.add(tag._id) else checkedTagIds.remove(tag._id)
                listener(tag, isChecked)
            }
        }

        override fun getItemCount(): Int {
            return tags.size
        }
    }
}
