/*
 * Shows each search tag string as a plain text row, with no tap handling. The list is handed over
 * once in the constructor and read directly on every bind. There is no update method, so whoever
 * changes that same list must call a notify method on the adapter before the rows change.
 */
package com.syrilin.idak.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R

class SelecteSearchFiltersAdapter(
    val searchTagsList: ArrayList<String>
) : RecyclerView.Adapter<SelecteSearchFiltersAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtSearchFilterName = itemView.findViewById<TextView>(R.id.txtSearchFilterName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelecteSearchFiltersAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_selected_search_filters, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SelecteSearchFiltersAdapter.ViewHolder, position: Int) {
        // Positions come straight from searchTagsList, so they follow its order, duplicates
        // included.
        holder.txtSearchFilterName.text = searchTagsList[position]
    }

    override fun getItemCount(): Int {
        return searchTagsList.size
    }

}
