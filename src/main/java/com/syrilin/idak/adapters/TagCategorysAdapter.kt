package com.syrilin.idak.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.ListingTag
import com.syrilin.idak.model.ListingTagsByCategory
import com.syrilin.idak.ui.filters.FilterTagsAdapter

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
        // The tag rows of the filter drawer; a toggle also keeps the tag's checked state here.
        holder.rvTags.adapter = FilterTagsAdapter { tag, isChecked ->
            if (isChecked) checkedTagIds.add(tag._id) else checkedTagIds.remove(tag._id)
            listener(tag, isChecked)
        }.apply { submitData(category.tags.orEmpty()) }
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    fun submitData(data: List<ListingTagsByCategory>) {
        categoryList.clear()
        categoryList.addAll(data)
        data.forEach { category ->
            category.tags?.forEach { tag ->
                tag.selected = tag._id in checkedTagIds
                if (tag.selected == true && reportedTagIds.add(tag._id)) listener(tag, true)
            }
        }
        notifyDataSetChanged()
    }
}
