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
 * Lists each route stop by its name_en, with one row per entry in routeList, and reports remove
 * taps by index. The adapter never edits routeList itself, so the owner of removeStopListner
 * removes the entry and notifies the adapter.
 */
class AddStopsAdapter(val routeList: ArrayList<AddressLocation>,
                      val removeStopListner : ( index : Int) -> Unit) :
    RecyclerView.Adapter<AddStopsAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_add_stop, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val addressLocation: AddressLocation = routeList[position]
        holder.txtStop.text = addressLocation.name_en

        holder.btnRemove.setOnClickListener {
            // Passes the index captured at bind time; if routeList changes without a rebind, this
            // index can point at a different stop.
            removeStopListner(position)
        }

    }

    override fun getItemCount(): Int {
        return routeList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val btnRemove: ImageView
        val txtStop: TextView

        init {
            btnRemove = itemView.findViewById(R.id.btnRemove)
            txtStop = itemView.findViewById(R.id.txtStop)
        }
    }
}
