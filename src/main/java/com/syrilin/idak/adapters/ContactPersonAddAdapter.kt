/*
 * Binds each contact in a caller-owned list to a row holding an editable name field and a nested
 * phone-number list. Edits and button taps don't change the list here. They go out through the
 * four constructor callbacks with the row position, so the caller applies any change and notifies
 * this adapter. Each bind swaps in a fresh PhoneNumberAdapter and a fresh name watcher. The
 * watcher is stored on the ViewHolder so the next bind of that holder can detach it first.
 */
package com.syrilin.idak.adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.ContactNumber

class ContactPersonAddAdapter(
    val context: Context,
    val contactList: ArrayList<ContactNumber>,
    val addNewContactNumberListner: (id: Int) -> Unit,
    val removeContactNumberLisyner: (position: Int) -> Unit,
    val onPhoneNumberTextChangedListner: (phone: String, index: Int, id: Int) -> Unit,
    val onContactNameChanged: (name: String, id: Int) -> Unit
) :
    RecyclerView.Adapter<ContactPersonAddAdapter.ViewHolder>() {


    /**
     * View Holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemViewGroup =
            LayoutInflater.from(parent.context).inflate(R.layout.item_add_contact, parent, false)
        return ViewHolder(itemViewGroup)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = contactList[position]
        // The name watcher of an earlier bind goes first, so the setText below is not reported to
        // its position.
        holder.etName.removeTextChangedListener(holder.nameWatcher)
        // Both branches write the field, so an empty name also clears text a recycled row was
        // showing.
        if (contact.name == "") {
            holder.etName.setText("")
        } else {
            holder.etName.setText(contact.name)
        }

        // A contact with no numbers gets one empty entry, so the nested list shows one field to
        // type into. This changes the caller's list while binding.
        if (contact.contactNumber.isEmpty()) {
            contact.contactNumber.add("")
        }

        // The nested callback gives the text and the phone row's index. It is forwarded with this
        // contact's position as the second argument and the phone index as the third. For example,
        // typing in the second field of row 0 sends (text, 0, 1).
        val phoneNumberAdapter =
            PhoneNumberAdapter(contact.contactNumber) { phone: String, phoneIndex: Int ->
                onPhoneNumberTextChangedListner(
                    phone,
                    position, phoneIndex
                )
            }
        // A new layout manager and adapter are set on every bind, so the nested list always
        // reflects this contact's numbers.
        holder.rvPhoneNumbers.layoutManager = LinearLayoutManager(context)
        holder.rvPhoneNumbers.adapter = phoneNumberAdapter

        // The watcher is created and added only after setText, so only later text changes reach
        // onContactNameChanged with this position.
        holder.nameWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onContactNameChanged(s.toString(), position)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
        holder.etName.addTextChangedListener(holder.nameWatcher)

        // setOnClickListener replaces the listener from any earlier bind, so the buttons need no
        // explicit removal, unlike the name watcher.
        holder.btnAddPhoneNumber.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                addNewContactNumberListner(position)
            }
        })

        // Only the position is reported; the row stays until the caller changes contactList and
        // notifies the adapter.
        holder.btnDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                removeContactNumberLisyner(position)
            }
        })

    }

    override fun getItemCount(): Int {
        return contactList.size
    }


    /**
     * ViewHolder class
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val etName = itemView.findViewById<EditText>(R.id.etName)
        val rvPhoneNumbers = itemView.findViewById<RecyclerView>(R.id.rvPhoneNumbers)
        val btnDelete = itemView.findViewById<ImageView>(R.id.btnDelete)
        val btnAddPhoneNumber = itemView.findViewById<ImageView>(R.id.btnAddPhoneNumber)
        /**
         * Null until the holder's first bind; afterwards it holds the watcher that the next bind
         * removes.
         */
        var nameWatcher: TextWatcher? = null
    }
}
