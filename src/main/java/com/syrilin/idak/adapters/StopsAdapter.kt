/*
 * Shows the stops of a route as rows, each with its name_en text. Every row has a dot except the
 * last. updateStops replaces the list and redraws all rows. Binding depends on the list's size, so
 * the dot on each row reflects where that stop sits in the sequence.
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

class StopsAdapter() : RecyclerView.Adapter<StopsAdapter.ViewHolder>() {

    /**
     * Public and mutable. Changes made directly to it skip the notify in updateStops and need
     * their own notify call before the rows reflect them.
     */
    val routeList = ArrayList<AddressLocation>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtStop = itemView.findViewById<TextView>(R.id.txtStop)
        val dot = itemView.findViewById<ImageView>(R.id.dot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StopsAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_stop, parent, false)
        )
    }

    override fun onBindViewHolder(holder: StopsAdapter.ViewHolder, position: Int) {
       val location =  routeList[position]

        holder.txtStop.text = location.name_en

        // With three stops, rows 0 and 1 show the dot and row 2 hides it. A single stop shows
        // none. The VISIBLE branch undoes GONE on a row recycled from the end.
        if(position == routeList.size -1){
            holder.dot.visibility = View.GONE
        }else{
            holder.dot.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return routeList.size
    }

    fun updateStops(stops: List<AddressLocation>) {
        routeList.clear()
        routeList.addAll(stops)
        notifyDataSetChanged()
    }

}
