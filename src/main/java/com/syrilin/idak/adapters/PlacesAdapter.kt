package com.syrilin.idak.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.model.Place

import java.util.ArrayList

/**
 * A click hands the whole Place to the caller, not its position.
 */
class PlacesAdapter(val onItemClickListener: (place: Place) -> Unit) : RecyclerView.Adapter<PlacesAdapter.ViewHolder>() {

    private val mTag = PlacesAdapter::class.java.simpleName
    private var placeList: ArrayList<Place> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_auto_complete, parent, false))
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val place = placeList[position]
        val name = place.name
        holder.txtResultName.setText(name)
        holder.itemView.setOnClickListener {
            onItemClickListener.invoke(place)
        }
    }

    override fun getItemCount(): Int = placeList.size

    // Function to update data in the Adapter
    // replacing the current list with the given places
    @SuppressLint("NotifyDataSetChanged")
    fun updatePlacesList(placeList: List<Place>) {
        // Clearing and then copying keeps placeList a separate list, so later changes to the
        // caller's list don't show until the next update.
        this.placeList.clear()
        this.placeList.addAll(placeList)
        // No per-item diff is computed, so every row is rebound. The lint warning for this is
        // suppressed.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearAdapter() {
        // Leaves the list empty, so getItemCount returns 0 and no rows show.
        placeList.clear()
        notifyDataSetChanged()
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtResultName: TextView = itemView.findViewById<TextView>(R.id.txtResultName)
    }
}
