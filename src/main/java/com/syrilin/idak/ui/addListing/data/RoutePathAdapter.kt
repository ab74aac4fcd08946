/*
 * Shows a route as a read-only list in which each row's icon marks its role. Position 0 gets the
 * start icon, the last position gets the end icon and every row between gets the stop icon. The
 * divider is hidden only under the last row. updateRoutes replaces the whole list and rebinds
 * every row.
 */
package com.syrilin.idak.ui.addListing.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.AddressLocation

class RoutePathAdapter()
    :RecyclerView.Adapter<RoutePathAdapter.ViewHolder>(){

    private val routeList = arrayListOf<AddressLocation>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_route_path, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val route = routeList[position]

        holder.txtName.text = "${route.name_en}(${route.name_si})"

        // The last-row check runs first, so a one-stop route shows the end icon rather than the
        // start icon. Example with 3 stops: row 0 is start, row 1 is stop and row 2 is end.
        if (position == routeList.size-1){
            holder.imgRoute.setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_route_end))
            holder.divider.visibility = View.GONE
        }else{
            // Every branch sets both the divider and the icon, because recycled rows keep values
            // from an earlier position.
            holder.divider.visibility = View.VISIBLE
            if (position == 0)
                holder.imgRoute.setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_route_start))
            else
                holder.imgRoute.setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_route_stop))
        }
    }

    override fun getItemCount() = routeList.size

    fun updateRoutes(routes: List<AddressLocation>) {
        routeList.clear()
        routeList.addAll(routes)
        // A full rebind is needed because each icon depends on the list size. When a stop is
        // added, the row that used to be last must change from the end icon to the stop icon.
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName = itemView.findViewById<TextView>(R.id.txtName)
        val imgRoute = itemView.findViewById<ImageView>(R.id.imgIcon)
        val divider = itemView.findViewById<View>(R.id.divider)
    }

}
