/*
 * Shows a list of boosts as rows, each with a boost-type icon and name, a category icon and name,
 * and the time left until expiry. Callers replace the whole list through submitList, which redraws
 * every row. Tapping a row hands its boost to the callback given in the constructor.
 */
package com.syrilin.idak.ui.myListings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.DateUtils
import com.syrilin.idak.model.Boost
import com.squareup.picasso.Picasso

class BoostHistoryAdapter(val onItemCLickListner: (boost: Boost) -> Unit) :
    RecyclerView.Adapter<BoostHistoryAdapter.ViewHolder>() {
    /**
     * The adapter owns this list, and submitList refills it in place rather than swapping the
     * reference, so positions always index the latest submitted boosts.
     */
    val mList = ArrayList<Boost>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_boost_history, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val boost = mList[position]

        boost.boostType?.icon?.let { icon->
            Picasso.get()
                .load(icon)
                .into(holder.imgBoostType)
        }

        holder.txtBoostType.text = boost.boostType?.name
        boost.category?.let {
            Picasso.get()
                .load(it.iconUrl)
                .into(holder.imgCategory)
            holder.txtCategory.text = it.name
        } ?: run {
            // A recycled row may still show another boost's category
            Picasso.get().cancelRequest(holder.imgCategory)
            holder.imgCategory.setImageDrawable(null)
            holder.txtCategory.text = ""
        }

        // Passes false only for the last row, so with 3 boosts positions 0 and 1 pass true and
        // position 2 passes false.
        holder.divider.changeVisibility(mList.size - 1 != position)

        holder.txtRemaningTime.text = DateUtils.calculateDateDiff(boost.expiryData)


        // The listener captures the boost bound at this moment, so a recycled holder reports
        // whichever boost it was last bound to.
        holder.itemView.setOnClickListener {
            onItemCLickListner.invoke(boost)
        }

    }

    fun submitList(boosts: List<Boost>) {
        mList.clear()
        mList.addAll(boosts)
        // Rebinding every row also moves the divider flag off the row that used to be last.
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgBoostType: ImageView = itemView.findViewById(R.id.imgBoostType)
        val txtBoostType = itemView.findViewById<TextView>(R.id.txtBoostType)
        val imgCategory = itemView.findViewById<ImageView>(R.id.imgCategory)
        val txtCategory = itemView.findViewById<TextView>(R.id.txtCategory)
        val txtRemaningTime = itemView.findViewById<TextView>(R.id.txtRemaningTime)
        val divider = itemView.findViewById<View>(R.id.divider)
    }
}
