/*
 * Shows a listing's status change history, one row per log with the previous and current status,
 * the creation time and an optional note. submitList swaps in a new list and redraws all rows.
 * Each bind parses the log's creation timestamp and turns it into display text.
 */
package com.syrilin.idak.ui.myListings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.model.ListingStatusLogs

import java.text.SimpleDateFormat

class ListingStatusLogAdapter() : RecyclerView.Adapter<ListingStatusLogAdapter.ViewHolder>() {
    val mList = ArrayList<ListingStatusLogs>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_listing_status_log, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val logs = mList[position]
        holder.txtCurrentStatus.text = logs.currentStatus
        holder.txtPreviousStatus.text = logs.previousStatus
        // The pattern reads a year-month-day date, a literal T, then hours and minutes in the
        // device's default time zone. Any trailing text such as seconds is ignored, because parse
        // stops after the pattern's last field.
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(logs.createdAt)
        // Drop the time zone part from the default date text
        holder.txtCreateDate.text = date.toString().split("GMT")[0]
        // A null note clears the note a recycled row may still show.
        logs.note?.let {
            holder.txtNote.text = it
        } ?: run { holder.txtNote.text = "" }

        // lastIndex equals size minus 1, so only the final row passes false to changeVisibility.
        holder.divider.changeVisibility(mList.lastIndex != position)
    }

    fun submitList(statusList: List<ListingStatusLogs>) {
        mList.clear()
        mList.addAll(statusList)
        notifyDataSetChanged()

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtPreviousStatus = itemView.findViewById<TextView>(R.id.txtPreviousStatus)
        val txtCurrentStatus = itemView.findViewById<TextView>(R.id.txtCurrentStatus)
        val txtNote = itemView.findViewById<TextView>(R.id.txtNote)
        val divider = itemView.findViewById<View>(R.id.divider)
        val txtCreateDate = itemView.findViewById<TextView>(R.id.txtCreateDate)
    }
}
