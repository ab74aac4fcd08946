/*
 * Lists rental options, each row showing a unit, a note, an HTML-styled price and a remove icon.
 * updateRentalList replaces the data, and onBindViewHolder renders each Rental. A tap on the
 * remove icon reports the position and rental to onRemoveItemClickListener. The caller decides
 * whether to call removeItem, which deletes that index and redraws all rows.
 */
package com.syrilin.idak.adapters

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.model.Rental

import java.text.DecimalFormat

class RentalAdapter(
    val isEditFlag: Boolean = false,
    val onRemoveItemClickListener: (position: Int, rental: Rental) -> Unit
) :
    RecyclerView.Adapter<RentalAdapter.ViewHolder>() {

    companion object {
        var isView = false
    }

    /**
     * Read by onBindViewHolder and getItemCount; change it only through updateRentalList or
     * removeItem so the adapter is notified.
     */
    val rentalList = ArrayList<Rental>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtRental: TextView = itemView.findViewById(R.id.txtRental)
        val imgRemoveIcon: ImageView = itemView.findViewById(R.id.imgRemoveIcon)
        val txtType: TextView = itemView.findViewById(R.id.txtType)
        val txtDescription: TextView = itemView.findViewById(R.id.txtDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rental, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return rentalList.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rental = rentalList[position]

        // No decimals are forced, so 1500 shows as 1,500 and 1500.25 as 1,500.25.
        val formattedNumber = DecimalFormat("#,###.##").format(rental.price)

        val primaryColor = ContextCompat.getColor(holder.itemView.context, R.color.app_text_highlight)
        holder.txtType.text = rental.unit.toString()
        holder.txtDescription.text = if(rental.note != "") rental.note.toString() else ""
        val htmlString = "Rs.<font color='#FFA76A'>${formattedNumber}</font> </p>"
        // The flags overload of Html.fromHtml exists only from API 24 (N); older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(String.format(htmlString), Html.FROM_HTML_MODE_COMPACT)
                .also { holder.txtRental.setText(it, TextView.BufferType.SPANNABLE) }
        } else {
            Html.fromHtml(String.format(htmlString))
                .also { holder.txtRental.setText(it, TextView.BufferType.SPANNABLE) }
        }

        // The remove icon is shown only when isEditFlag is false.
        changeVisibility(holder.imgRemoveIcon, !isEditFlag)
        holder.imgRemoveIcon.setOnClickListener {
            onRemoveItemClickListener(position, rental)
        }
    }

    fun removeItem(position: Int) {
        // Throws IndexOutOfBoundsException if position is outside the list.
        rentalList.removeAt(position)

        // Notify the adapter that the item has been removed
        notifyDataSetChanged()
    }

    fun updateRentalList(rentals: List<Rental>) {
        rentalList.clear()
        rentalList.addAll(rentals)
        notifyDataSetChanged()
    }
}
