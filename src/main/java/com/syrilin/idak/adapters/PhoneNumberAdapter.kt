/*
 * Shows one editable field for each phone number string in contactNumberList and reports every
 * edit to the callback as the new text plus its row position. The adapter never writes to the list
 * itself, so the caller has to store the reported text.
 */
package com.syrilin.idak.adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R

class PhoneNumberAdapter (
    val contactNumberList: ArrayList<String>,
    val onPhoneNumberTextChangedListner: (String, Int) -> Unit
) : RecyclerView.Adapter<PhoneNumberAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_phone_number, parent, false))
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The watcher of an earlier bind goes first, so neither setText nor typing reports to its
        // position.
        holder.editText.removeTextChangedListener(holder.watcher)
        holder.editText.setText(contactNumberList[position])
        // A new watcher is made on every bind and kept on the holder, so the next bind of this
        // recycled view can detach it first.
        holder.watcher = object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after every change, each keystroke included, and passes the whole current
                // text rather than only the changed span.
                onPhoneNumberTextChangedListner.invoke(s.toString(), position)
            }
        }
        holder.editText.addTextChangedListener(holder.watcher)
    }

    override fun getItemCount(): Int {
        return contactNumberList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val editText: TextView = itemView.findViewById<TextView>(R.id.editText)
        /**
         * Null until the holder is first bound.
         */
        var watcher: TextWatcher? = null
    }
}
