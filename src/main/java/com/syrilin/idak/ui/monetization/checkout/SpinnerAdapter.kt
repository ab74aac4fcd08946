package com.syrilin.idak.ui.monetization.checkout

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.syrilin.idak.R
import com.squareup.picasso.Picasso

/**
 * The `SpinnerAdapter` is a custom adapter for the spinner in the checkout view.
 * It displays a list of categories with their corresponding icons and names.
 *
 * Parameters:
 *   - `context`: The context in which the adapter is used.
 *   - `textViewResourceId`: The resource ID for the TextView in the spinner item.
 *   - `objects`: The list of `CheckoutOption` objects representing the available categories.
 */
class SpinnerAdapter(context: Context, textViewResourceId: Int, private val objects: List<CheckoutOption>) :
    ArrayAdapter<CheckoutOption>(context, textViewResourceId, objects) {

    // This method is called to display the drop-down view of the spinner.
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Drop-down and closed views share one builder. The flag only decides whether the text is
        // coloured.
        return getCustomView(position, convertView, parent, true)
    }

    // This method is called to display the closed spinner view.
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent, false)
    }

    // This method is used to create a custom view for each spinner item.
    private fun getCustomView(position: Int, convertView: View?, parent: ViewGroup, isDropDownView: Boolean): View {
        // Rows always come from item_category_spinner. textViewResourceId only reaches the
        // ArrayAdapter base.
        val view: View
        // A recycled convertView is reused, so a row is inflated only when none is offered.
        if (convertView == null) {
            val inflater = LayoutInflater.from(parent.context)
            view = inflater.inflate(R.layout.item_category_spinner, parent, false)
        } else {
            view = convertView
        }

        // Set the category name text in the TextView.
        val category = objects[position].category
        // The views are looked up on every call because no holder is cached on the row.
        val txtCategoryName = view.findViewById<TextView>(R.id.txtCategoryName)
        txtCategoryName.text = category.name

        // If the spinner item is being displayed in the drop-down view,
        // change the text color to black.
        if (isDropDownView) {
            // Only drop-down rows are given black text here.
            txtCategoryName.setTextColor(ContextCompat.getColor(context, android.R.color.black))
        }

        // Load and set the category icon using Picasso library.
        val imgCategoryIcon = view.findViewById<ImageView>(R.id.imgcategoryIcon)
        // Picasso loads asynchronously and cancels any earlier request on the same ImageView when
        // a view is reused.
        Picasso.get()
            .load(category.iconUrl)
            .into(imgCategoryIcon)

        return view
    }
}
