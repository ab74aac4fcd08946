package com.syrilin.idak.ui.monetization.checkout

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.squareup.picasso.Picasso

/**
 * RateCardsTypeAdapter is a RecyclerView adapter for the purpose of displaying rate card types
 * and their associated rate card options.
 *
 * Parameters:
 *   - rateCardTypeList: The list of rate card types to be displayed.
 *   - onRateCardSelected: A function to be called when a rate card option is selected.
 *   - onRateCardUnSelected: A function to be called when a rate card option is unselected.
 */
class RateCardsTypeAdapter(
    val rateCardTypeList: List<RateCardType>,
    val onRateCardSelected: (RateCard) -> Unit,
    val onRateCardUnSelected: (RateCard) -> Unit
) : RecyclerView.Adapter<RateCardsTypeAdapter.ViewHolder>() {

    /**
     * ViewHolder class for holding the views of each item in the RecyclerView.
     * Parameters:
     *   - itemView: The View object representing the layout for each item.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconRateCardType: ImageView = itemView.findViewById(R.id.iconRateCardType)
        val txtRateCardName: TextView = itemView.findViewById(R.id.txtRateCardName)
        val rvRateCardOptions: RecyclerView = itemView.findViewById(R.id.rvRateCardOptions)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_rate_card_type, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rateCardType = rateCardTypeList[position]
        // The icon loads asynchronously, and a recycled ImageView's earlier request is replaced.
        Picasso.get().load(rateCardType.icon).into(holder.iconRateCardType)
        holder.txtRateCardName.text = rateCardType.name

        val rateCardOptionsList = rateCardType.rateCardOptions
        // The option list is passed without a copy. The flags the inner adapter sets and the ones
        // cleared below are on the same objects.
        val rateCardOptionsAdapter = RateCardsAdapter(rateCardOptionsList, false, { rateCard ->
            //unselect any other rate card options
            for (otherType in rateCardTypeList) {
                // The tapped card's own type is skipped because RateCardsAdapter has already set
                // its options.
                if (otherType._id != rateCardType._id) {
                    for (option in otherType.rateCardOptions) {
                        option.selected = false
                    }
                }
            }
            // Refresh all rate card types after a short delay
            Handler().postDelayed({
                // Rebinding every type row builds a fresh inner adapter per row, so the checkboxes
                // are redrawn from the cleared flags. This runs at least 500 ms later, after
                // onRateCardSelected has returned.
                notifyDataSetChanged()
            }, 500)
            onRateCardSelected(rateCard)
        }, { rateCard ->
            onRateCardUnSelected(rateCard)
        })
        // A new layout manager and adapter are set on each bind because a recycled holder may
        // still show another type's options.
        holder.rvRateCardOptions.layoutManager = LinearLayoutManager(holder.itemView.context)
        holder.rvRateCardOptions.adapter = rateCardOptionsAdapter
    }


    override fun getItemCount(): Int = rateCardTypeList.size
}
