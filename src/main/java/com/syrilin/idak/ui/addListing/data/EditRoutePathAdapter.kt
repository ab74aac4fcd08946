/*
 * Lets the user reorder and delete the stops of a route. Clicking a row's arrow or delete button
 * does not change the list. Instead, the row's AddressLocation is passed to the matching
 * constructor callback. The list changes only through updateRoutes, swapUpRoute, swapDownRoute and
 * removeRoute, and each of these finds an item with indexOf, which uses equals and matches the
 * first equal item.
 */
package com.syrilin.idak.ui.addListing.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.AddressLocation
import java.util.Collections

class EditRoutePathAdapter(val onItemRemoveClickListener: ((AddressLocation) -> Unit),
                           val onItemUpClickListener: ((AddressLocation) -> Unit),
                           val onItemDownClickListener: ((AddressLocation) -> Unit))
    :RecyclerView.Adapter<EditRoutePathAdapter.ViewHolder>(){

    private val routeList = arrayListOf<AddressLocation>()

    /**
     * Returns the internal list itself, not a copy. The caller sees later moves, and any change
     * made through this reference sends no adapter notification.
     */
    fun getRouteListData() :ArrayList<AddressLocation>{
        return routeList
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_edit_route_path, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val route = routeList[position]

        // For example, name_en "A" and name_si "B" display as "A(B)".
        holder.txtName.text = "${route.name_en}(${route.name_si})"

        // adapterPosition is read at click time, so the check uses the row's position after any
        // moves. Because of this check, the up arrow on the first row does nothing.
        holder.upArrow.setOnClickListener {
            if (holder.adapterPosition != 0) {
                onItemUpClickListener(route)
            }
        }
        holder.downArrow.setOnClickListener {
            // Likewise, the down arrow on the last row does nothing.
            if (holder.adapterPosition != routeList.size-1) {
                onItemDownClickListener(route)
            }
        }
        holder.deleteBtn.setOnClickListener {
            onItemRemoveClickListener(route)
        }
    }

    override fun getItemCount() = routeList.size

    fun updateRoutes(routes: List<AddressLocation>) {
        routeList.clear()
        routeList.addAll(routes)
        notifyDataSetChanged()
    }

    fun swapUpRoute(route: AddressLocation){
        // Example: for [A,B,C], swapUpRoute(C) finds position 2, swaps positions 1 and 2 to give
        // [A,C,B], and notifies a move from 1 to 2.
        val routePosition = routeList.indexOf(route)
        if (routePosition != 0) {
            Collections.swap(routeList, routePosition - 1, routePosition)
            notifyItemMoved(routePosition - 1, routePosition)
        }
    }

    fun swapDownRoute(route: AddressLocation){
        val routePosition = routeList.indexOf(route)
        // Example: for [A,B,C], swapDownRoute(A) swaps positions 0 and 1 to give [B,A,C].
        if (routePosition != routeList.lastIndex) {
            Collections.swap(routeList, routePosition, routePosition + 1)
            notifyItemMoved(routePosition, routePosition + 1)
        }
    }

    fun removeRoute(route: AddressLocation){
        // The index is taken before removal so that the notification gets the row's old position.
        val routePosition = routeList.indexOf(route)
        routeList.remove(route)
        notifyItemRemoved(routePosition)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName = itemView.findViewById<TextView>(R.id.txtName)
        val upArrow = itemView.findViewById<ImageView>(R.id.imgUpArrow)
        val downArrow = itemView.findViewById<ImageView>(R.id.imgdownArrow)
        val deleteBtn = itemView.findViewById<ImageView>(R.id.imgDeleteArrow)
    }

}
