/*
 * Shows a scrollable list of FAQ entries, each as a collapsible question-and-answer panel.
 * onCreate sets up the list, gets FaqViewModel through a factory injected by Kodein, asks it to
 * load and then observes its LiveData. The list stream feeds RecyclerAdapter.setItems, and the
 * loading flag swaps a progress frame against the content frame. The adapter keeps its own copy of
 * the items and one panel collection that every bound row joins, so only one answer opens at a
 * time.
 */
package com.syrilin.idak.ui.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.FaqModel
import com.github.florent37.expansionpanel.ExpansionLayout
import com.github.florent37.expansionpanel.viewgroup.ExpansionLayoutCollection

import kotlinx.android.synthetic.main.activity_faq.*

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class FaqActivity : AppCompatActivity(), KodeinAware {

    /**
     * The injected factory below is looked up lazily in this container on first use, which happens
     * in onCreate.
     */
    override val kodein: Kodein by closestKodein()
    private lateinit var faqViewModel: FaqViewModel
    /**
     * Set in prepareListData, which must run before setUpObservables because the list observer
     * calls into it.
     */
    private lateinit var adapter: RecyclerAdapter
    private val viewModelFactory by instance<FaqViewModelFactory>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        // The provider ties the view model to this activity, so a rotation reuses the same
        // instance, though onCreate still calls loadFaqList again.
        faqViewModel = ViewModelProviders.of(this, viewModelFactory).get(FaqViewModel::class.java)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The !! throws if the theme gives this activity no action bar.
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title = "FAQ"

        prepareListData()
        faqViewModel.loadFaqList()
        // LiveData hands the latest value to these observers once the activity starts, so a load
        // that finishes before this line is not lost.
        setUpObservables()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> { // Respond to the action bar's Up/Home button
                onBackPressed()
            }
        }
        // Up is handled above, yet the result of super is still returned rather than a fixed true.
        return super.onOptionsItemSelected(item)
    }

    private fun prepareListData() {
        rvFaqs.layoutManager = LinearLayoutManager(this)
        adapter = RecyclerAdapter()
        rvFaqs.adapter = adapter
    }

    private fun setUpObservables(){
        faqViewModel.getFaqList().observe(this, Observer { faqList -> adapter.setItems(faqList) })
        faqViewModel.getErrorMessage().observe(this, Observer { r -> r?.let {  }})
        faqViewModel.getInitialLoading().observe(this, Observer {
            // A true flag shows the progress frame and hides the content frame, and false does the
            // reverse.
            val progress = findViewById<FrameLayout>(R.id.progressLayout)
            progress.changeVisibility(shouldShow = it )

            val content = findViewById<FrameLayout>(R.id.faqLayout)
            content.changeVisibility(shouldShow = !it)
        })
    }

    class RecyclerAdapter :
        androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerAdapter.RecyclerHolder>() {

        private val list = mutableListOf<FaqModel>()
        /**
         * Shared by every row this adapter binds, so panels in different holders are linked.
         */
        private val expansionsCollection = ExpansionLayoutCollection()

        init {
            // Opening one registered panel collapses the others.
            expansionsCollection.openOnlyOne(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapter.RecyclerHolder {
            return RecyclerHolder.buildFor(parent)
        }

        override fun onBindViewHolder(holder: RecyclerAdapter.RecyclerHolder, position: Int) {
            holder.bind(list[position])
            // Runs on every bind, including rebinds of recycled holders.
            expansionsCollection.add(holder.expansionLayout)
        }

        override fun getItemCount(): Int = list.size

        fun setItems(items: List<FaqModel>) {
            // Replaces the items shown, as each emission carries the whole list.
            list.clear()
            list.addAll(items)
            // Makes every visible row rebind, which registers its panel with the collection again.
            notifyDataSetChanged()
        }

        class RecyclerHolder(itemView: View) :
            androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
            var expansionLayout: ExpansionLayout = itemView.findViewById(R.id.expansionLayout)
            var txtDescription = itemView.findViewById<TextView>(R.id.txtDescription)
            var txtHeader = itemView.findViewById<TextView>(R.id.txtHeader)

            companion object {
                private val LAYOUT = R.layout.faq_expansion_panel_recycler_cell
                fun buildFor(viewGroup: ViewGroup): RecyclerAdapter.RecyclerHolder {
                    val view = LayoutInflater.from(viewGroup.context)
                        .inflate(LAYOUT, viewGroup, false)
                    return RecyclerHolder(
                        view
                    )
                }
            }

            fun bind(item: FaqModel) {
                // A recycled holder may still be expanded from its previous item, so it is
                // collapsed without animation before new text goes in.
                expansionLayout.collapse(false)
                txtHeader.text = item.question
                txtDescription.text = item.answer
            }

        }
    }
}
