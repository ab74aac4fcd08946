package com.syrilin.idak.adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.Rental
import java.math.BigDecimal

/**
 * Editable rental rows: unit, price and note. The adapter shares the caller's list and writes every
 * edit straight into that row's Rental, so the caller reads the typed values from its own list. A
 * price field that is empty or not a number counts as 0.0.
 */
class RentalsAddAdapter(
    val rentalList: ArrayList<Rental>,
    val removeListener: (rental: Rental) -> Unit
) : RecyclerView.Adapter<RentalsAddAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_add_rental, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rental = rentalList[position]
        // The row is unhooked while its fields are filled, so the fill itself writes nothing back.
        holder.rental = null
        holder.etUnit.setText(rental.unit)
        holder.etPrice.setText(
            if (rental.price == 0.0) "" else BigDecimal.valueOf(rental.price).stripTrailingZeros().toPlainString()
        )
        holder.etNote.setText(rental.note)
        holder.rental = rental
        holder.btnRemove.setOnClickListener { removeListener(rental) }
    }

    override fun getItemCount(): Int {
        return rentalList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val etUnit: EditText = itemView.findViewById(R.id.etUnit)
        val etPrice: EditText = itemView.findViewById(R.id.etPrice)
        val etNote: EditText = itemView.findViewById(R.id.etNote)
        val btnRemove: ImageView = itemView.findViewById(R.id.btnRemove)

        /**
         * The Rental this row edits, or null while the row is being bound.
         */
        var rental: Rental? = null

        init {
            etUnit.addTextChangedListener(FieldWatcher { rental?.unit = it })
            etPrice.addTextChangedListener(FieldWatcher { rental?.price = it.toDoubleOrNull() ?: 0.0 })
            etNote.addTextChangedListener(FieldWatcher { rental?.note = it })
        }
    }

    /**
     * Hands each changed text of a field to onChange.
     */
    private class FieldWatcher(val onChange: (String) -> Unit) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            onChange(s?.toString() ?: "")
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
