/*
 * Shows main categories as a RecyclerView of fixed-size cells with one highlighted item. The
 * selected index lives in row_position; a click, setSelectedCategory, setSelectedCategoryById and
 * setMainCategoryList change it and then call notifyDataSetChanged, so every visible cell rebinds
 * and redraws its icon and text colour. onBindViewHolder reads that index to choose between two
 * icon URLs and two sets of drawables, and getSelectedCategory turns it back into an item. Data
 * comes in only through setMainCategoryList, so it should run before the id-based lookups and
 * setters.
 */
package com.syrilin.idak.ui.landing

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.model.MainCategory
import com.bdom.tools.utilitymethods.ScreenUtils
import com.bumptech.glide.Glide

class LandingMainCategoryAdapter(val onItemClickListener: (position: Int, mainCat: MainCategory) -> Unit) :
    RecyclerView.Adapter<LandingMainCategoryAdapter.ViewHolder>() {

    private var mainCategoryList: ArrayList<MainCategory> = ArrayList()
    /**
     * Index of the highlighted item; null means none, and the starting 0 selects the first item
     * once data arrives. It is public, so outside writes skip the range check in
     * setMainCategoryList.
     */
    var row_position: Int? = 0

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconImage: ImageView = itemView.findViewById(R.id.imgMainCat)
        val txtName: TextView = itemView.findViewById(R.id.titleTextView)
        val divider: View = itemView.findViewById(R.id.divider)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_main_category, parent, false)
        val layoutParams = v.layoutParams
        // Three cells share the screen width less 16dp; e.g. a width of 1080 with 48 for the
        // margin gives (1080 - 48) / 3 = 344 wide and 344 * 1.25 = 430 tall.
        layoutParams.width = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(16f)) / 3
        layoutParams.height = (layoutParams.width * 1.25).toInt()
        v.layoutParams = layoutParams
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txtName.text = mainCategoryList[position].name.toString()

        // The click keeps the position from this bind, and the full rebind is what moves the
        // highlight off the cell selected before.
        holder.itemView.setOnClickListener {
            row_position = position
            onItemClickListener(position, mainCategoryList[position])
            notifyDataSetChanged()
        }

        // Unselected cells load iconUrl with white text; positions past 2 keep the first drawable
        // as placeholder and fallback.
        if (row_position == null || row_position!! != position) {
            var defaultIcon = R.drawable.main_category_selected_places

            when (position) {
                0 -> defaultIcon = R.drawable.main_category_selected_places
                1 -> defaultIcon = R.drawable.main_category_selected_rides
                2 -> defaultIcon = R.drawable.main_category_selected_things
            }

            Glide.with(holder.iconImage)
                .load(mainCategoryList[position].iconUrl)
                .placeholder(defaultIcon)
                .fallback(defaultIcon)
                .into(holder.iconImage)
            holder.txtName.setTextColor(Color.WHITE)
        } else {
            // The selected cell loads selectedIconUrl with black text; positions past 2 keep the
            // things drawable.
            var defaultIcon = R.drawable.main_category_things
            when (position) {
                0 -> defaultIcon = R.drawable.main_category_places
                1 -> defaultIcon = R.drawable.main_category_rides
                2 -> defaultIcon = R.drawable.main_category_things
            }

            Glide.with(holder.itemView.context)
                .load(mainCategoryList[position].selectedIconUrl)
                .placeholder(defaultIcon)
                .fallback(defaultIcon)
                .into(holder.iconImage)


            holder.txtName.setTextColor(Color.BLACK)
        }

        // INVISIBLE hides the last divider but keeps its space in the layout.
        if (position == mainCategoryList.size - 1)
            holder.divider.visibility = View.INVISIBLE
        else
            holder.divider.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int {
        return mainCategoryList.size
    }

    fun getSelectedCategory(): MainCategory? {
        // Relies on row_position staying inside the list; setMainCategoryList keeps it there for a
        // non-empty list.
        return if (row_position != null && mainCategoryList.size > 0)
            mainCategoryList[row_position!!]
        else
            null
    }

    fun setSelectedCategory(position: Int) {
        row_position = position
        notifyDataSetChanged()
    }

    fun setSelectedCategoryById(mainCatId: String) {
        // single throws unless exactly one item has this id, so the id must be present and unique.
        val selectedCategory = mainCategoryList.single { it._id == mainCatId }
        row_position = mainCategoryList.indexOf(selectedCategory)
        notifyDataSetChanged()
    }

    fun getMainCategoryById(mainCatId: String): MainCategory? {
        // Returns null when no item, or more than one item, has the id.
        return mainCategoryList.singleOrNull { it._id ==  mainCatId}
    }

    fun setMainCategoryList(mainCatList: List<MainCategory>) {
        // Items are copied into this adapter's own list; the selected position is kept while the
        // new list still has it, else it goes back to the first item.
        mainCategoryList.clear()
        mainCategoryList.addAll(mainCatList)
        // E.g. selection 4 with a new list of 3 goes back to 0; an empty list also sets 0, and
        // getSelectedCategory then returns null because the size check fails.
        if (row_position != null && row_position!! >= mainCatList.size) row_position = 0
        notifyDataSetChanged()
    }
}
