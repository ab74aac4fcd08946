/*
 * Shows rental prices as rows. Each row has an HTML-styled unit and LKR amount, a note that is
 * hidden when blank, and a divider that only the last row hides. updateRentalList replaces the
 * whole backing list and redraws every row.
 */
package com.syrilin.idak.ui.listing

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.model.Rental

import java.text.DecimalFormat

/**
 * Adapter for Rental Details list
 */
class RentalDetailsAdapter : RecyclerView.Adapter<RentalDetailsAdapter.ViewHolder>() {

    val rentalList = ArrayList<Rental>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rental_details, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return rentalList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rental: Rental = rentalList[position]


        // Two fixed decimals with grouping: a price of 12500 becomes 12,500.00 and 7.5 becomes
        // 7.50.
        val decimalFormat = DecimalFormat("#,###.##")
        decimalFormat.maximumFractionDigits = 2
        decimalFormat.minimumFractionDigits = 2
        val formattedPrice = decimalFormat.format(rental.price)


        // An empty note gives empty text. Visibility is set on both branches because a recycled
        // holder keeps the previous row's state.
        holder.txtDescription.text = (if (rental.note != "") rental.note else "").toString()

        if(rental.note != ""){
            changeVisibility(holder.txtDescription, true)
        }else{
            changeVisibility(holder.txtDescription, false)
        }


        // Only the price sits inside the coloured font tag. The whole string goes through
        // Html.fromHtml, so any markup in the unit is parsed too.
        val sourceString =
            String
                .format(
                    rental.unit + ": " + "<font color='#FAAA8D'>LKR " + formattedPrice + "</font> </p>"
                )
        // The flags overload of Html.fromHtml exists from API 24; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.txtType.setText(
                Html.fromHtml(
                    sourceString,
                    Html.FROM_HTML_MODE_COMPACT
                ), TextView.BufferType.SPANNABLE
            )
        } else {
            holder.txtType.setText(
                Html.fromHtml(sourceString),
                TextView.BufferType.SPANNABLE
            )
        }

        // Hide the divider only under the last row; recycled rows must show it again
        if(rentalList.size -1 == position){
            changeVisibility(holder.bottomView , false)
        }else{
            changeVisibility(holder.bottomView , true)
        }

    }

    /**
     * Copies the items into rentalList, so later changes to the caller's list do not reach the
     * adapter.
     */
    fun updateRentalList(rentals: List<Rental>){
        rentalList.clear()
        rentalList.addAll(rentals)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        val txtType: TextView = itemView.findViewById(R.id.txtType)
        val txtDescription: TextView = itemView.findViewById(R.id.txtDesc)
        val bottomView : View = itemView.findViewById(R.id.view6)

    }

}
