/*
 * Shows a selectable list of locations, taking each row's label and check mark from
 * AddressLocation fields. The list is passed in and shared with the caller. The adapter never
 * changes any selected flag. A tap reports the location and the opposite of its current flag, so
 * the caller updates the flag and notifies the adapter to redraw the check mark.
 */
package com.syrilin.idak.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.AddressLocation

/**
 * Adapter for select location pages
 */
class LocationsAdapter(
    val locationList: ArrayList<AddressLocation>,
    val onItemClickListener: (location: AddressLocation, isSelected: Boolean) -> Unit
) : RecyclerView.Adapter<LocationsAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflaterView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_select_location, parent, false)
        return ViewHolder(inflaterView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // An entry with location_id 0 is always labelled "All Locations", whatever its names hold.
        if (locationList.get(position).location_id == 0) {
            holder.txtLocationName.text = "All Locations"

        } else {
            // When name_si is present, the label is name_en followed by name_si in parentheses.
            // For example, "A" and "B" give "A (B)". Otherwise only name_en is shown.
            if (locationList.get(position).name_si != null) {
                holder.txtLocationName.text =
                    locationList.get(position).name_en + " (" + locationList.get(position).name_si + ")"
            } else {
                holder.txtLocationName.text = locationList.get(position).name_en

            }
        }

        // Visibility is set in both branches, so a recycled row doesn't keep the check mark of the
        // location it showed before.
        if (locationList.get(position).selected) {
            holder.iconChecked.visibility = View.VISIBLE
        } else {
            holder.iconChecked.visibility = View.GONE
        }

        // The position is fixed at bind time, but the list is read at click time. The reported
        // flag is the negation of the selected value at the moment of the tap.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onItemClickListener.invoke(
                    locationList.get(position),
                    locationList.get(position).selected.not()
                )

            }
        })

    }

    override fun getItemCount(): Int {
        return locationList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconChecked = itemView.findViewById<ImageView>(R.id.iconCheck)
        val txtLocationName = itemView.findViewById<TextView>(R.id.txtLocationName)
    }
}
