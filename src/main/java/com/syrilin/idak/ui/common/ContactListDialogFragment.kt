/*
 * Shows a bottom sheet listing contacts, each with its own phone numbers, taken from a list handed
 * over through fragment arguments. newInstance stores the list under ARG_CONTACT_LIST, and
 * onViewCreated reads it back and attaches ContactAdapter. Each contact row holds a nested
 * RecyclerView driven by ContactNumberAdapter, which is rebuilt on every bind. Tapping a number
 * row passes that string to Helpers.openDialerIntent.
 */
package com.syrilin.idak.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.ContactNumber
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bundle key shared by newInstance, which writes the list, and onViewCreated, which reads it.
 */
const val ARG_CONTACT_LIST = "CONTACT_LIST"

class ContactListDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_contact_list_dialog_list_dialog,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.list)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // If the sheet was built without newInstance, arguments or the list are null, so the
        // adapter stays null and no rows appear.
        val mList = arguments?.getParcelableArrayList<ContactNumber>(ARG_CONTACT_LIST)
        recyclerView.adapter = mList?.let { ContactAdapter(it) }

    }

    /**
     * Outer adapter with one row per ContactNumber; each row's numbers go to a nested list rather
     * than extra rows here.
     */
    private inner class ContactAdapter(private val mList: ArrayList<ContactNumber>) :
        RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            val contactData = mList[position]
            holder.txtContactName.text = contactData.name

            // Layout manager and a fresh ContactNumberAdapter are set on every bind, so a recycled
            // holder never keeps the previous contact's numbers.
            holder.rvNumbers.layoutManager = LinearLayoutManager(context)
            val adapter = ContactNumberAdapter(contactData.contactNumber)
            holder.rvNumbers.adapter = adapter
        }

        override fun getItemCount(): Int {
            return mList.size
        }

    }

    /**
     * Finds both child views once, when the holder is created, so binds only set data.
     */
    private inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.item_contact, parent, false)) {
        internal val txtContactName: TextView
        internal val rvNumbers: RecyclerView

        init {
            txtContactName = itemView.findViewById(R.id.txtContactName)
            rvNumbers = itemView.findViewById(R.id.rvNumbers)
        }
    }

    /**
     * Inner class so the click handler can reach the fragment's context for the dial call.
     */
    inner class ContactNumberAdapter(val mList: ArrayList<String>) :
        RecyclerView.Adapter<ContactNumberAdapter.ContactNumberViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ContactNumberViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ContactNumberViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(
            holder: ContactNumberViewHolder,
            position: Int
        ) {
            val contactNumber = mList[position]

            holder.txtContactNumber.text = contactNumber

            // Uses the position captured at this bind: with ["111", "222"], tapping the second row
            // passes "222".
            holder.itemView.setOnClickListener {
                Helpers.openDialerIntent(context, mList[position])
            }
        }

        override fun getItemCount(): Int {
            return mList.size
        }

        inner class ContactNumberViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ) : RecyclerView.ViewHolder(
            inflater.inflate(R.layout.item_contact_number_dialog, parent, false)
        ) {
            internal val txtContactNumber: TextView = itemView.findViewById(R.id.txtContactNumber)

        }
    }

    companion object {
        /**
         * Storing the list in arguments rather than a field lets the fragment framework restore it
         * when it recreates the fragment.
         */
        fun newInstance(mList: ArrayList<ContactNumber>): ContactListDialogFragment {
            val fragment = ContactListDialogFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList(ARG_CONTACT_LIST, mList)
            fragment.arguments = bundle

            return fragment
        }
    }

}
