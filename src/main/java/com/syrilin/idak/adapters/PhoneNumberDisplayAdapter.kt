/*
 * Lists phone number strings read-only, one text row for each entry of contactNumberList. The
 * adapter holds the caller's list itself, not a copy, so the caller has to notify the adapter
 * after changing that list.
 */
package com.syrilin.idak.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R

class PhoneNumberDisplayAdapter (
    val contactNumberList: ArrayList<String>
) : RecyclerView.Adapter<PhoneNumberDisplayAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_display_phone_number, parent, false))
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are read by index on each bind, so position has to stay below the size that
        // getItemCount last reported.
        holder.txtPhoneNumber.setText(contactNumberList[position])
    }

    override fun getItemCount(): Int {
        return contactNumberList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtPhoneNumber: TextView = itemView.findViewById(R.id.txtPhoneNumber)
    }

}
