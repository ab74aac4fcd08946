/*
 * Lists rent types by their displayName, with a check icon on the ones marked selected. A tap
 * reports back to the owner and changes no state here. The callback receives the row position and
 * the opposite of that row's selected flag. The check icon only changes once the owner passes a
 * new list to updateRentTypeList, which refreshes every row.
 */
package com.syrilin.idak.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.model.RentType

class SelectRentTypeAdapter(
    val onItemClickListener: (Int, Boolean) -> Unit
) : RecyclerView.Adapter<SelectRentTypeAdapter.ViewHolder>() {

    private val rentTypeList = ArrayList<RentType>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName = itemView.findViewById<TextView>(R.id.txtLocationName)
        val iconChecked = itemView.findViewById<ImageView>(R.id.iconCheck)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectRentTypeAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vehicle_type_category, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SelectRentTypeAdapter.ViewHolder, position: Int) {
        holder.txtName.text = rentTypeList[position].displayName

        // Both branches are set because rows are recycled and may still carry the last state. GONE
        // also drops the icon's space from the layout.
        if(rentTypeList[position].selected){
            holder.iconChecked.visibility = View.VISIBLE
        }else{
            holder.iconChecked.visibility = View.GONE
        }

        holder.itemView.apply {
            setOnClickListener {

                // The position is fixed when the row is bound. For example, tapping row 2 whose
                // selected is false sends (2, true). Each updateRentTypeList call rebinds all
                // rows, so the captured index matches the current list.
                onItemClickListener.invoke(position, rentTypeList[position].selected.not())
            }
        }
    }

    /**
     * Accepts only an ArrayList and copies its items into rentTypeList. After that, edits to the
     * caller's list have no effect until the next call.
     */
    fun updateRentTypeList(list: ArrayList<RentType>) {
        this.rentTypeList.clear()
        this.rentTypeList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return rentTypeList.size
    }

}
