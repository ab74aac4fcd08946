/*
 * Shows a list of rate cards, each row giving the boosting type name and the price formatted by
 * Helpers.formatCurrencyToLKR. Callers hand in data through submitList, which replaces the held
 * list and redraws every row.
 */
package com.syrilin.idak.ui.monetization.checkout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers

class CheckoutRateCardAdapter : RecyclerView.Adapter<CheckoutRateCardAdapter.ViewHolder>() {

    /**
     * Public and mutable, but changing it directly skips notifyDataSetChanged, so rows stay stale
     * until the next submitList.
     */
    var rateCardList = arrayListOf<RateCard>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtRateCardName: TextView = itemView.findViewById(R.id.txtRateCardName)
        val txtRateCardPrice: TextView = itemView.findViewById(R.id.txtRateCardPrice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_checkout_ratecard_, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rateCard = rateCardList[position]

        holder.txtRateCardName.text = rateCard.boostingType?.name.toString()
        holder.txtRateCardPrice.text = Helpers.formatCurrencyToLKR(rateCard.price)
    }

    override fun getItemCount() = rateCardList.size


    /**
     * Copies the entries, so later changes to rateCards do not reach the adapter until it is
     * submitted again.
     */
    fun submitList(rateCards: List<RateCard>) {
        this.rateCardList.clear()
        this.rateCardList.addAll(rateCards)
        // Redraws all rows at once, since no diff is computed between the old and new list.
        notifyDataSetChanged()
    }
}
