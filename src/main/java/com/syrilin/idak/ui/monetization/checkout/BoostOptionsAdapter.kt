/*
 * Shows checkout rows of two kinds, chosen by each item's viewType: a row where the user picks a
 * category from a spinner and then a rate card type, and a row for an existing item that shows its
 * category, boost type and extend options. The host supplies rows through submitList and spinner
 * entries through submitCategoryList. categoryList is read whenever a new-option row binds. Each
 * rate card pick or cancel is written into the row's selectedRateCard and reported through
 * onRateCardChangedListener, and getSelectedRateCards later gathers those picks. Picking a
 * category that no row holds yet is passed to onItemSelectedListener with the row's position.
 */
package com.syrilin.idak.ui.monetization.checkout

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.common.ToastUtils
import com.squareup.picasso.Picasso

class BoostOptionsAdapter(
    val onItemSelectedListener: (CheckoutOption, Int) -> Unit,
    val onRateCardChangedListener: (CheckoutOption, RateCard) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mTag = this.javaClass.simpleName
    /**
     * Rows in display order, replaced as a whole by submitList.
     */
    private val mList = ArrayList<CheckoutOption>()
    /**
     * Spinner entries; spinner positions are indices into this list, which setSpinnerSelection and
     * onItemSelected rely on.
     */
    private val categoryList = ArrayList<CheckoutOption>()

    class NewOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categorySelectSpinner: Spinner = itemView.findViewById(R.id.categorySelectSpinner)
        val rvRateCards: RecyclerView = itemView.findViewById(R.id.rvRateCards)
    }

    class ExistingOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryNameLayout: ConstraintLayout = itemView.findViewById(R.id.categoryNameLayout)
        val imgCategoryIcon: ImageView = itemView.findViewById(R.id.imgCagtegoryIcon)
        val imgBoostType: ImageView = itemView.findViewById(R.id.imgBoostType)
        val txtCategoryName: TextView = itemView.findViewById(R.id.txtCategoryName)
        val txtBoostType: TextView = itemView.findViewById(R.id.txtBoostType)
        val rvRateCards: RecyclerView = itemView.findViewById(R.id.rvRateCards)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only viewType 1 gives the spinner row; every other value, including 0, gives the
        // existing-option layout.
        return when (viewType) {
            1 -> {
                NewOptionViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_new_boost, parent, false)
                )
            }

            else -> {
                ExistingOptionViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_existing_boost, parent, false)
                )
            }

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mList[position]

        when (holder) {
            is NewOptionViewHolder -> {
                val spinnerAdapter = SpinnerAdapter(
                    holder.itemView.context,
                    R.layout.item_category_spinner,
                    categoryList
                )
                holder.apply {
                    categorySelectSpinner.adapter = spinnerAdapter
                    // Runs before the listener is attached and selects the entry whose category
                    // _id matches this row's; the default stays if none match.
                    setSpinnerSelection(data, this)
                    // The spinner reports a selection once while being set up; only later ones are user choices.
                    var count = 0
                    categorySelectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>?) {
                            Log.d(mTag, "Nothing Selected")
                        }

                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            pos: Int,
                            id: Long
                        ) {
                            count++
                            if (count > 1) {
                                // A category that some row already holds is refused: the spinner
                                // is set back to this row's category and a warning is shown. Any
                                // other category goes to the host.
                                if (!mList.contains(categoryList[pos])) {
                                    // position is the adapter position captured when this row was
                                    // bound, not read again at selection time.
                                    onItemSelectedListener(categoryList[pos], position)
                                } else {
                                    setSpinnerSelection(data, this@apply)

                                    ToastUtils.showToast(
                                        holder.itemView.context,
                                        "Category Already Selected",
                                        ToastUtils.TYPES.WARNING
                                    )
                                }
                            }
                        }
                    }
                    val onRateCardSelected: (RateCard) -> Unit = onSelected@{
                        // Stored on the row so that getSelectedRateCards can collect it.
                        data.selectedRateCard = it
                        onRateCardChangedListener(
                            data,
                            it
                        )
                    }
                    val onRateCardDeselectedListener: (RateCard) -> Unit =
                        onCancelled@{
                            // Clears the row's choice and unmarks the card before notifying, so
                            // the host receives the card with selected false.
                            data.selectedRateCard = null
                            it.selected = false
                            onRateCardChangedListener(
                                data,
                                it
                            )
                        }


                    // New rows list rate card types; existing rows use RateCardsAdapter over
                    // extendOptions instead.
                    val rateCardAdapter = RateCardsTypeAdapter(
                        data.rateCardTypes,
                        onRateCardSelected,
                        onRateCardDeselectedListener
                    )
                    rvRateCards.layoutManager = LinearLayoutManager(itemView.context)
                    rvRateCards.adapter = rateCardAdapter
                }
            }

            is ExistingOptionViewHolder -> {
                // The name and icon are set only when the row has a category.
                data.category?.let {
                    holder.apply {
                        txtCategoryName.text = it.name
                        Picasso.get().load(it.iconUrl).into(imgCategoryIcon)
                    }
                }
                val onRateCardSelected: (RateCard) -> Unit = onSelected@{ rate ->
                    data.extendOptions.forEach {
                        // Keeps a single choice: only the option whose _id equals the picked one
                        // stays selected. For example, picking B among A, B and C leaves A and C
                        // unselected.
                        it.selected = it._id == rate._id
                    }
                    // Refresh shortly after so the new selection state is shown.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Redraws the whole outer list, which rebinds every row and builds new
                        // inner adapters.
                        notifyDataSetChanged()
                    }, 500)
                    data.selectedRateCard = rate
                    onRateCardChangedListener(
                        data,
                        rate
                    )
                }
                val onRateCardDeselectedListener: (RateCard) -> Unit =
                    onCancelled@{
                        it.selected = false
                        data.selectedRateCard = null
                        onRateCardChangedListener(
                            data,
                            it
                        )
                    }

                val rateCardAdapter = RateCardsAdapter(
                    data.extendOptions,
                    true,
                    onRateCardSelected,
                    onRateCardDeselectedListener
                )
                holder.apply {
                    rvRateCards.layoutManager = LinearLayoutManager(itemView.context)
                    rvRateCards.adapter = rateCardAdapter
                }
                // The boost type header comes from the first extend option and is skipped when the
                // list is empty.
                if (data.extendOptions.isNotEmpty()) {
                    val boostType = data.extendOptions[0].boostingType
                    Picasso.get().load(boostType?.icon).into(holder.imgBoostType)
                    holder.txtBoostType.text = boostType?.name
                }

            }
        }

    }

    private fun setSpinnerSelection(
        data: CheckoutOption,
        holder: NewOptionViewHolder
    ) {
        // Scans the whole list, so if several entries match, the last match decides the selection.
        categoryList.forEachIndexed { index, checkoutOption ->
            if (checkoutOption.category._id == data.category._id) {
                holder.categorySelectSpinner.setSelection(index)
            }
        }
    }

    override fun getItemCount() = mList.size
    /**
     * This value decides which holder onCreateViewHolder builds.
     */
    override fun getItemViewType(position: Int): Int {
        return mList[position].viewType
    }

    /**
     * Copies the entries into mList, then redraws every row.
     */
    fun submitList(list: List<CheckoutOption>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()

    }

    /**
     * Does not notify, so rows already bound keep their spinner state until they bind again.
     */
    fun submitCategoryList(list: List<CheckoutOption>) {
        categoryList.clear()
        categoryList.addAll(list)
    }

    /**
     * Returns each row's chosen rate card in row order and skips rows with no choice; returns an
     * empty list when no row has a choice.
     */
    fun getSelectedRateCards(): List<RateCard> {
        val selectedRateCards = ArrayList<RateCard>()
        mList.forEach {
            it.selectedRateCard?.run {
                selectedRateCards.add(this)
            }
        }
        return selectedRateCards
    }

}
