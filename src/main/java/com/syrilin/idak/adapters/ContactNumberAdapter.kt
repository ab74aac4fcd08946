package com.syrilin.idak.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.ContactNumber

/**
 * Shows each contact's name and first number, and tapping a row opens the dialer prefilled with
 * that number. ACTION_DIAL only fills in the number, so the user still places the call.
 */
class ContactNumberAdapter(
    private val contactNumberArray: List<ContactNumber>,
    val context: Context
) : RecyclerView.Adapter<ContactNumberAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_contact_number, parent, false)
        )

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = contactNumberArray[position]
        holder.txtName.text = contact.name
        // Only the first number is shown and dialed; a contact with an empty number list throws
        // here.
        val contactNumber: String = contact.contactNumber[0]
        holder.txtNumber.text = contactNumber

        holder.itemView.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // Builds a tel: URI, e.g. "tel:0123", which the dialer reads as the number to show.
            intent.data = Uri.parse("tel:${contactNumber}")
            // Starts from the context passed in, so that context must be able to launch
            // activities.
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return contactNumberArray.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName: TextView
        val txtNumber: TextView

        init {
            txtName = itemView.findViewById(R.id.txtName)
            txtNumber = itemView.findViewById(R.id.txtNumber)
        }
    }
}
