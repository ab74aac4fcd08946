/*
 * Lists property categories by name, with a check icon on each one whose selected flag is set. A
 * tap is reported as the row position plus the opposite of that row's current flag. The adapter
 * never changes a flag itself, so the check mark only moves after the caller updates its data and
 * passes the list back through updatePostList.
 */
package com.syrilin.idak.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.model.PropertyCategory

import java.util.ArrayList

class PropertyCategorySelectAdapter(val onItemClickListener: (position: Int, selected: Boolean) -> Unit) : RecyclerView.Adapter<PropertyCategorySelectAdapter.ViewHolder>() {

    private val categoryList: ArrayList<PropertyCategory> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_property_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txtName.setText(categoryList[position].name)
        // Both branches set visibility, because a recycled row may still show the icon left from
        // its previous item.
        if (categoryList[position].selected){
            holder.iconChecked.visibility = View.VISIBLE
        }
        else{
            holder.iconChecked.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            // Example: tapping an unselected row at position 2 sends (2, true).
            onItemClickListener.invoke(position, !categoryList[position].selected)
        }
    }

    override fun getItemCount(): Int = categoryList.size

    // Function to update data in the Adapter
    @SuppressLint("NotifyDataSetChanged")
    fun updatePostList(list: List<PropertyCategory>) {
        // Clearing first makes this a full replacement, so an empty list leaves no rows.
        categoryList.clear()
        categoryList.addAll(list)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName: TextView = itemView.findViewById(R.id.txtLocationName)
        val iconChecked: ImageView = itemView.findViewById(R.id.iconCheck)
    }
}
