/*
 * Lists main categories, each row showing its name and a Glide-loaded icon, and passes tapped rows
 * to the constructor callback. Both setters redraw every row. Until changeActiveStatus(true) is
 * called, rows are half transparent and taps do nothing.
 */
package com.syrilin.idak.ui.landing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.MainCategory
import com.bumptech.glide.Glide

class CreateListingOptionsAdapter(val onItemClickListener: (MainCategory) -> Unit) :
    RecyclerView.Adapter<CreateListingOptionsAdapter.ViewHolder>() {
    private var mainCategoryList: ArrayList<MainCategory> = ArrayList()
    private var isUserActive: Boolean = false

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgMainCategory: ImageView = itemView.findViewById(R.id.imgMainCategory)
        val txtCategoryName: TextView = itemView.findViewById(R.id.txtCategoryName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_create_listing_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txtCategoryName.text = mainCategoryList[position].name.toString()

        // Looks up the item when tapped, using the position captured at bind time.
        holder.itemView.setOnClickListener {
            if (isUserActive)
                onItemClickListener(mainCategoryList[position])
        }
        Glide.with(holder.itemView.context)
            .load(mainCategoryList[position].selectedIconUrl)
            .into(holder.imgMainCategory)

        // Alpha is set in both branches because a recycled holder may keep the value from an
        // earlier bind.
        if (isUserActive) {
            holder.itemView.alpha = 1.0F
        } else {
            holder.itemView.alpha = 0.5F
        }
    }

    override fun getItemCount(): Int {
        return mainCategoryList.size
    }

    /**
     * Rebinds every row so opacity and tap handling follow the new flag.
     */
    fun changeActiveStatus(status: Boolean) {
        isUserActive = status
        notifyDataSetChanged()
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * show until this is called again.
     */
    fun setMainCategoryList(mainCatList: List<MainCategory>) {
        mainCategoryList.clear()
        mainCategoryList.addAll(mainCatList)
        notifyDataSetChanged()
    }

}
