/*
 * Lists rate cards as checkable subscription options and reports every checkbox change to the
 * caller through onItemClickListener. The adapter owns its own list, filled by submitData.
 * Selection lives in each card's selected flag, not in the views, so rebinding restores the
 * checkbox state. resetRateCards and checkedPurchasedItem enforce a single selected card.
 */
package com.syrilin.idak.ui.monetization.checkout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers

class PurchaseOrRenewOptionsAdapter(val onItemClickListener: (rateCard: RateCard) -> Unit) :
    RecyclerView.Adapter<PurchaseOrRenewOptionsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val txtPrice: TextView = itemView.findViewById(R.id.txtPrice)
        val txtDescription: TextView = itemView.findViewById(R.id.txtDescription)
        val checkBoxOption: CheckBox = itemView.findViewById(R.id.checkBoxOption)
    }

    private val rateCards = arrayListOf<RateCard>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_purcahse_or_renew, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rateCard = rateCards[position]
        // Integer division turns days into whole months, so 90 gives "3 months" and 45 gives "1
        // months".
        holder.txtTitle.text = "${rateCard.validTimeInDays / 30} months subscription"
        holder.txtPrice.text = Helpers.formatCurrencyToLKR(rateCard.price)
        holder.txtDescription.text =
            "${rateCard.validTimeInDays} days will activate for this subscription. You can extend subscription any time later again."

        // The old listener is removed before setting the checked state, so a recycled row does not
        // report a change for the card it showed before.
        if (rateCard.selected == null) {
            holder.checkBoxOption.setOnCheckedChangeListener(null)
            holder.checkBoxOption.isChecked = false
        } else {
            holder.checkBoxOption.setOnCheckedChangeListener(null)
            holder.checkBoxOption.isChecked = rateCard.selected!!
        }

        // Because this listener is attached only after the state is set, it fires only on user
        // toggles and writes the new state back into the card.
        holder.checkBoxOption.setOnCheckedChangeListener { _, isChecked ->
            rateCard.selected = isChecked
            onItemClickListener(rateCard)
        }
    }

    /**
     * indexOf relies on data class equality, which compares all properties including selected, and
     * gives -1 when no card matches, making the indexed write throw.
     */
    fun resetRateCards(selectedCard: RateCard, status: Boolean) {
        rateCards.forEach {
            it.selected = false
        }
        val index = rateCards.indexOf(selectedCard)
        rateCards[index].selected = status
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return rateCards.size
    }

    /**
     * This sets the selection flags but does not call notifyDataSetChanged, unlike resetRateCards.
     */
    fun checkedPurchasedItem(position: Int) {
        rateCards.forEach {
            it.selected = false
        }
        rateCards[position].selected = true
    }

    /**
     * The given list is copied into the adapter's own list, but the cards themselves are the same
     * objects, so selection changes show in both.
     */
    fun submitData(data: ArrayList<RateCard>) {
        rateCards.clear()
        rateCards.addAll(data)
        notifyDataSetChanged()
    }
}
