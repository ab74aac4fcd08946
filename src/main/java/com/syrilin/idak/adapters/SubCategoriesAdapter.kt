package com.syrilin.idak.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syrilin.idak.R
import com.syrilin.idak.model.SubCategory

/**
 * Sub-categories with their icon, name and a check mark that follows `selected`. The adapter
 * keeps the caller's SubCategory objects, so a caller that flips `selected` on them only needs to
 * notify. A tap reports the row position and its SubCategory.
 */
class SubCategoriesAdapter(
    val onItemClickListener: (position: Int, subCategory: SubCategory) -> Unit
) : RecyclerView.Adapter<SubCategoriesAdapter.ViewHolder>() {

    private val subCategoryList = ArrayList<SubCategory>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgIcon: ImageView = itemView.findViewById(R.id.imgIcon)
        val txtName: TextView = itemView.findViewById(R.id.txtName)
        val iconChecked: ImageView = itemView.findViewById(R.id.iconCheck)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sub_category, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val subCategory = subCategoryList[position]
        Glide.with(holder.itemView).load(subCategory.iconUrl).into(holder.imgIcon)
        holder.txtName.text = subCategory.name
        holder.iconChecked.visibility = if (subCategory.selected) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onItemClickListener(position, subCategory) }
    }

    override fun getItemCount(): Int {
        return subCategoryList.size
    }

    /**
     * Replaces the rows with the given sub-categories.
     */
    fun addSubCategories(list: List<SubCategory>) {
        subCategoryList.clear()
        subCategoryList.addAll(list)
        notifyDataSetChanged()
    }
}
