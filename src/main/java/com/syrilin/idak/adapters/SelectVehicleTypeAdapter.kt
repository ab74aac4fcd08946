/*
 * Lists vehicle types by name and marks the selected ones with a check icon, using the same row
 * layout as the rent type list. Taps do not toggle anything here. They pass the row position and
 * the negated selected flag to onItemClickListener. The owner must then push an updated list
 * through updateVehicleTypeList before the icon changes, because that call redraws every row.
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

class SelectVehicleTypeAdapter(
    val onItemClickListener: (Int, Boolean) -> Unit
) : RecyclerView.Adapter<SelectVehicleTypeAdapter.ViewHolder>() {

    private val vehicleTypeList = ArrayList<VehicleType>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName = itemView.findViewById<TextView>(R.id.txtLocationName)
        val iconChecked = itemView.findViewById<ImageView>(R.id.iconCheck)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectVehicleTypeAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vehicle_type_category, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SelectVehicleTypeAdapter.ViewHolder, position: Int) {
        holder.txtName.text = vehicleTypeList[position].name

        // Visibility is set in both cases so a recycled row cannot keep the previous item's check
        // icon.
        if(vehicleTypeList[position].selected){
            holder.iconChecked.visibility = View.VISIBLE
        }else{
            holder.iconChecked.visibility = View.GONE
        }

        holder.itemView.apply {
            setOnClickListener {

                // The index is the one captured at bind time. If row 0 is selected, a tap sends
                // (0, false). Rows are rebound after every list update, so the index stays in step
                // with vehicleTypeList.
                onItemClickListener.invoke(position, vehicleTypeList[position].selected.not())
            }
        }
    }

    /**
     * The items are copied into the adapter's list. Passing an empty list clears all rows.
     */
    fun updateVehicleTypeList(list: ArrayList<VehicleType>) {
        this.vehicleTypeList.clear()
        this.vehicleTypeList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return vehicleTypeList.size
    }

}
