/*
 * A RecyclerView adapter that shows BoostOption entries as cart rows, each with a title, price and
 * expiry date. submitList replaces the whole list and redraws every row. Each ViewHolder finds its
 * three text views once, when the row is created.
 */
package com.syrilin.idak.ui.monetization

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.common.DateUtils
import com.syrilin.idak.model.BoostOption

class CartItemAdapter(
    val onListingVisibilityChange: () -> Unit
) : RecyclerView.Adapter<CartItemAdapter.ViewHolder>() {

    val mList = ArrayList<BoostOption>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cart,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mList[position]

        // Formats the price as, for example, "Rs. 500" when price is 500.
        holder.txtPrice.text = "Rs. ${data.price}"
        holder.txtTitle.text = data.title
        // Expiry is computed from today's date at bind time. A validTimeInDays of 7 shows a date
        // seven days from now, so the same row can show a later date if it is rebound on another
        // day.
        val date = DateUtils.addDaysToCurrentDate(data.validTimeInDays)
        holder.txtExpired.text = "Expires at $date"
    }

    /**
     * The list is copied into mList, so later changes to the passed list do not reach the adapter.
     * notifyDataSetChanged rebinds all rows rather than only the changed ones.
     */
    fun submitList(list: List<BoostOption>){
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val txtTitle:TextView = itemView.findViewById(R.id.txtTitle)
        val txtExpired:TextView = itemView.findViewById(R.id.txtExpired)
        val txtPrice:TextView = itemView.findViewById(R.id.txtPrice)

    }
}
