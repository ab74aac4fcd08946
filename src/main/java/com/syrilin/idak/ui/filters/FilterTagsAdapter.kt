/*
 * Shows a RecyclerView list of ListingTag rows, one per tag. Each row shows the tag's name, a card
 * colour chosen by `highlight`, and a checkbox that mirrors `selected`. Toggling a checkbox writes
 * the new state onto the tag object and reports it through `onTagSelect`. `submitData` replaces
 * the list contents, and `clearSelectedTags` unticks every tag and rebinds all rows. The selection
 * state lives in the ListingTag objects themselves, which are the same objects the caller passes
 * to `submitData`.
 */
package com.syrilin.idak.ui.filters

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.model.ListingTag

import android.view.View

class FilterTagsAdapter(val onTagSelect: (ListingTag, Boolean) -> Unit)
    : RecyclerView.Adapter<FilterTagsAdapter.ViewHolder>() {


    val tagsList: ArrayList<ListingTag> = ArrayList();

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_tag_select, parent, false);
        return ViewHolder(itemView);
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txtTagName.text = tagsList[position].displayName;


        // Comparing with `== true` treats a null flag as false; the same applies to `selected`
        // below.
        if(tagsList[position].highlight == true){
            holder.cardView.setCardBackgroundColor(ColorStateList.
            valueOf(ContextCompat.getColor(holder.itemView.context, R.color.tag_highlighted_color)))
        } else{
            holder.cardView.setCardBackgroundColor(ColorStateList.
            valueOf(ContextCompat.getColor(holder.itemView.context, R.color.app_button_color)))
        }

        // Detach the recycled holder's listener so restoring the state does not report a change
        holder.checkBox.setOnCheckedChangeListener(null)
          holder.checkBox.isChecked = tagsList[position].selected == true;


        holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            // Kept on the tag so a rebound row shows the state the filter holds.
            tagsList[position].selected = isChecked
            onTagSelect(tagsList[position],isChecked)

        }
    }

    override fun getItemCount(): Int {
        return tagsList.size;
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txtTagName: TextView = itemView.findViewById(R.id.txtTagName);
        val checkBox: CheckBox = itemView.findViewById(R.id.cehcBox);

        val cardView: CardView = itemView.findViewById(R.id.tagCardView);

    }

    /**
     * After the list is replaced, a full notify rebinds every visible row.
     */
    fun submitData(data: List<ListingTag>) {
        tagsList.clear()
        tagsList.addAll(data)

        notifyDataSetChanged()
    }

    /**
     * The flags are reset directly and the rows rebound. Because binding detaches the listener
     * before setting `isChecked`, no `onTagSelect` calls fire from this.
     */
    fun clearSelectedTags(){

        if(tagsList == null || tagsList.isEmpty()){
            return;
        }

        for(tag in tagsList){
            tag.selected = false;
        }

        notifyDataSetChanged();

    }
}
