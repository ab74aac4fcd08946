/*
 * Shows vehicle types as a pickable list, one name per row, with a check mark only while that
 * type's `selected` is true. setVehicleTypeList copies the entries into the adapter's own list but
 * keeps the same VehicleType objects. A caller that changes `selected` on those objects only has
 * to notify the adapter. A tap hands that row's VehicleType to onItemClickListener.
 */
package com.syrilin.idak.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.VehicleType

/**
 * Vehicle types to pick from, one name a row. A tap hands that VehicleType to the caller.
 */
class VehicleTypeAddAdapter(
    val onItemClickListener: (vehicleType: VehicleType) -> Unit
) : RecyclerView.Adapter<VehicleTypeAddAdapter.ViewHolder>() {

    /**
     * This is the adapter's own list, so adding to or removing from the caller's list shows
     * nothing until setVehicleTypeList is called again.
     */
    private val vehicleTypeList = ArrayList<VehicleType>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName: TextView = itemView.findViewById(R.id.txtLocationName)
        val iconChecked: ImageView = itemView.findViewById(R.id.iconCheck)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vehicle_type_category, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val vehicleType = vehicleTypeList[position]
        holder.txtName.text = vehicleType.name
        holder.iconChecked.visibility = if (vehicleType.selected) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onItemClickListener(vehicleType) }
    }

    override fun getItemCount(): Int {
        return vehicleTypeList.size
    }

    /**
     * Replaces the rows with the given list.
     */
    fun setVehicleTypeList(list: List<VehicleType>) {
        vehicleTypeList.clear()
        vehicleTypeList.addAll(list)
        notifyDataSetChanged()
    }
}
