/*
 * Holds ReportReason entries and serves them both as RecyclerView rows and as the item source of a
 * PowerSpinnerView. setItems replaces the shared list and redraws every row. A row click runs the
 * caller's callback first, then notifyItemSelected, which sets the spinner's shown text and then
 * informs the optional selection listener. Binding, selection and getItemById all index the same
 * list, so an index must be below its current size.
 */
package com.syrilin.idak.ui.reportAds.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.model.ReportReason
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener
import com.skydoves.powerspinner.PowerSpinnerInterface
import com.skydoves.powerspinner.PowerSpinnerView

class ReportReasonAdapter(
    powerSpinnerView: PowerSpinnerView,
    val onItemClickListener: (items: ReportReason) -> Unit
) : RecyclerView.Adapter<ReportReasonAdapter.ReportReasonViewHolder>(), PowerSpinnerInterface<ReportReason> {

    var spinnerItems = mutableListOf<ReportReason>()
    override var onSpinnerItemSelectedListener: OnSpinnerItemSelectedListener<ReportReason>? = null
    override val spinnerView: PowerSpinnerView = powerSpinnerView

    /**
     * Clearing before adding makes each call replace the list rather than append to it.
     */
    override fun setItems(itemList: List<ReportReason>) {
        spinnerItems.clear()
        spinnerItems.addAll(itemList)
        notifyDataSetChanged()

    }

    class ReportReasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtReason: TextView = itemView.findViewById(R.id.txtReason)
    }


    override fun notifyItemSelected(index: Int) {
        // An index outside the list throws here, before any listener is called.
        spinnerView.notifyItemSelected(index, spinnerItems[index].reason.toString())
        onSpinnerItemSelectedListener?.onItemSelected(index, spinnerItems[index])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportReasonViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_report_resons, parent, false)
        return ReportReasonViewHolder(view)
    }

    /**
     * Looks the entry up by list position, not by any field of the item.
     */
    fun getItemById(index: Int): ReportReason {
        return spinnerItems[index]
    }

    override fun onBindViewHolder(holder: ReportReasonViewHolder, position: Int) {
        val currentItem = spinnerItems[position]
        holder.txtReason.text = currentItem.reason
        // The item and position are fixed when the row is bound.
        holder.itemView.setOnClickListener {
            onItemClickListener.invoke(currentItem)
            notifyItemSelected(position)
        }
    }

    override fun getItemCount() = spinnerItems.size
}
