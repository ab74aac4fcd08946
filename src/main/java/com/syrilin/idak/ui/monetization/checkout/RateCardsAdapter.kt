package com.syrilin.idak.ui.monetization.checkout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers

/**
 * The `RateCardsAdapter` is a RecyclerView adapter that displays a list of rate cards and allows the user
 * to select or unselect a rate card.
 *
 * Parameters:
 *   - `rateCardList`: A list of `RateCard` objects representing the available rate cards.
 *   - `renew`: A boolean indicating whether the list of rate cards is for renewing a service or not.
 *   - `onRateCardSelected`: A function to be called when a rate card is selected.
 *   - `onRateCardUnSelected`: A function to be called when a rate card is unselected.
 */
class RateCardsAdapter(
    val rateCardList: List<RateCard>,
    var renew: Boolean,
    val onRateCardSelected: (RateCard) -> Unit,
    val onRateCardUnSelected: (RateCard) -> Unit
) : RecyclerView.Adapter<RateCardsAdapter.ViewHolder>() {

    /**
     * The `ViewHolder` class represents a view holder for each item in the RecyclerView.
     *
     * Parameters:
     *   - `itemView`: The view of each item in the RecyclerView.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtRateCard: TextView = itemView.findViewById(R.id.txtRateCard)
        val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
    }

    // This method will be called to create view holders for each item in the RecyclerView.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_rate_card, parent, false)
        return ViewHolder(itemView)
    }

    // This method will be called to bind data to each view holder.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is used by reference, so selection flags written here change the same RateCard
        // objects the caller holds.
        val rateCard = rateCardList[position]
        // Example: 30 days with renew set shows "Add 30 Days | " followed by the formatted price.
        holder.txtRateCard.text = if (renew) {
            "Add ${rateCard.validTimeInDays} Days | ${Helpers.formatCurrencyToLKR(rateCard.price)}"
        } else {
            "${rateCard.validTimeInDays} Days | ${Helpers.formatCurrencyToLKR(rateCard.price)}"
        }

        // Set the checkbox checked state based on whether the rate card is selected or not
        holder.checkBox.isChecked = rateCard.selected ?: false

        // The listener is attached after the checked state is set from data, so that assignment
        // does not call this card's callbacks.
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            rateCard.selected = isChecked

            // Every other rate card is left unselected, so at most one card in the list is ticked
            rateCardList.forEach {
                // Cards are matched by _id, so any other card sharing the tapped card's _id keeps
                // its state.
                if (it._id != rateCard._id) {
                    it.selected = false
                }
            }

            // Call the appropriate callback function based on whether the rate card is selected or not
            if (isChecked) {
                onRateCardSelected(rateCard)
            } else {
                onRateCardUnSelected(rateCard)
            }
        }
    }

    // This method will be called to get the total count of items in the RecyclerView.
    override fun getItemCount(): Int = rateCardList.size

    // Marks every rate card in the list as selected and refreshes the list.
    fun clearSelectedRateCards() {
        rateCardList.forEach {
            it.selected = true
        }
        // Rebinds every row, so each checkbox is redrawn from its selected flag.
        notifyDataSetChanged() // Notify the adapter that the data has changed to update the UI.
    }
}
