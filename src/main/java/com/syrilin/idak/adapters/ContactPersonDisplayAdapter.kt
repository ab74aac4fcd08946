/*
 * Shows contacts read-only, each with its name and a nested non-editable phone list. The adapter
 * owns its list. updateContactPersonList replaces the whole list and removeItem deletes one entry,
 * and both refresh every row. Tapping the remove icon deletes nothing by itself. It passes the
 * position and contact to onRemoveItemClickListener, and the caller decides whether to call
 * removeItem.
 */
package com.syrilin.idak.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.ContactNumber

class ContactPersonDisplayAdapter(
    private val context: Context,
    val onRemoveItemClickListener: (position: Int, contactPerson: ContactNumber) -> Unit

) :
    RecyclerView.Adapter<ContactPersonDisplayAdapter.ViewHolder>() {


    /**
     * Starts empty and is filled by updateContactPersonList.
     */
    val contactList: ArrayList<ContactNumber> = arrayListOf()

    /**
     * View Holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemViewGroup =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_display_contact, parent, false)
        return ViewHolder(itemViewGroup)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = contactList[position]
        // An empty name still sets the text, so a recycled row doesn't keep the previous contact's
        // name.
        if (contact.name == "") {
            holder.txtName.text = ""
        } else {
            holder.txtName.setText(contact.name)
        }

        // Each bind builds a new display adapter over this contact's phone list.
        val phoneNumberAdapter = PhoneNumberDisplayAdapter(contact.contactNumber)
        holder.rvPhoneNumbers.layoutManager = LinearLayoutManager(context)
        holder.rvPhoneNumbers.adapter = phoneNumberAdapter

        // Position and contact are captured when the row is bound. A full refresh rebinds them.
        holder.imgRemoveIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onRemoveItemClickListener(position, contact)
            }
        })

    }

    override fun getItemCount(): Int {
        return contactList.size
    }

    /**
     * removeAt throws for a position outside 0 until size. The full refresh rebinds every row, so
     * the positions captured in click listeners shift to match the shortened list.
     */
    fun removeItem(position: Int) {
        contactList.removeAt(position)
        notifyDataSetChanged()
    }


    /**
     * The items are copied into this adapter's own list. Later adding or removing on the passed
     * list doesn't reach the adapter, though the ContactNumber objects are shared.
     */
    fun updateContactPersonList(list: List<ContactNumber>) {
        this.contactList.clear()
        this.contactList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * ViewHolder class
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName = itemView.findViewById<TextView>(R.id.txtName)
        val rvPhoneNumbers = itemView.findViewById<RecyclerView>(R.id.rvPhoneNumbers)
        val imgRemoveIcon = itemView.findViewById<ImageView>(R.id.imgRemoveIcon)
    }
}
