/*
 * Shows a bottom-sheet dialog listing main categories and opens AddListingActivity for the one the
 * user taps. The dialog clears the sheet container's background when shown. After its view is
 * created, it builds a view model from a Kodein-supplied factory and asks it to load categories.
 * It then observes two LiveData streams: one feeds the adapter's list and the other toggles a
 * progress bar. A one-time layout listener expands the sheet and sizes it to half the window
 * height.
 */
package com.syrilin.idak.ui.addListing

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.model.MainCategory
import com.bdom.tools.utilitymethods.ScreenUtils
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/**
 * Bundle key under which newInstance stores its itemCount argument.
 */
const val ARG_ITEM_COUNT = "item_count"

/**
 *
 * A fragment that shows a list of items as a modal bottom sheet.
 *
 * You can show this modal bottom sheet from your activity like this:
 * <pre>
 *    AddListingDialogFragment.newInstance(30).show(supportFragmentManager, "dialog")
 * </pre>
 */
class AddListingDialogFragment : BottomSheetDialogFragment(), KodeinAware {
    override val kodein by closestKodein()
    /**
     * Resolved lazily from the Kodein container found through closestKodein, so it can only be
     * read once the fragment can reach that container.
     */
    private val addListingViewModelFactory: AddListingViewModelFactory by instance()
    private lateinit var addListingViewModel: AddListingViewModel
    private lateinit var mainCategoryAdapter: MainCategoryAdapter
    /**
     * Kept so onDestroyView can reach the view tree observer of the view passed to onViewCreated.
     */
    private var dialogView : View? = null


    data class AddListingType(var title: String, var image: String, var categoryId: String)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_add_listing_dialog_list_dialog, container, false)

    /**
     * The show listener runs only when the dialog is shown, so design_bottom_sheet already exists
     * in the dialog's layout when it is looked up.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {

            setOnShowListener {
                val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
                bottomSheet.setBackgroundResource(android.R.color.transparent)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lateinit fields are assigned here, before setUpObservables reads them, so that call
        // must stay after these lines.
        addListingViewModel = ViewModelProviders.of(this, addListingViewModelFactory)[AddListingViewModel::class.java]
        // A tapped category is passed on as three extras: its _id under "data", its name under
        // "title1" and its iconUrl under "icon". The position argument is ignored.
        mainCategoryAdapter = MainCategoryAdapter { position, mainCategory ->
            val intent = Intent(context, AddListingActivity::class.java).also {
                it.putExtra("data", mainCategory._id)
                it.putExtra("title1", mainCategory.name)
                it.putExtra("icon", mainCategory.iconUrl)
            }
            startActivity(intent)
        }
        requireView().findViewById<RecyclerView>(R.id.rvCards).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvCards).adapter = mainCategoryAdapter

        // The sheet is sized after the first layout pass because measuredHeight is only set once
        // views have been measured.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Run only once
                view.viewTreeObserver.removeOnGlobalLayoutListener(this);
                // Expand the bottom sheet and give it half the screen height
                val dialog = dialog as BottomSheetDialog
                val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)

                // The non-null assertion relies on the dialog being a BottomSheetDialog that
                // contains design_bottom_sheet; otherwise this throws.
                val bottomSheetBehavior =  BottomSheetBehavior.from(bottomSheet!!)
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Half the decor view's measured height, for example 1920 / 2 = 960 pixels. If
                // there is no activity, height is null and the sheet height falls back to 0.
                val height: Int? = activity?.window?.decorView?.measuredHeight?.div(2)
                val layoutParams = bottomSheet.layoutParams
                layoutParams.height = height ?: 0
                bottomSheet.layoutParams = layoutParams

            }
        })
        dialogView = view
        addListingViewModel.getMainCategories()
        setUpObservables()
    }

    /**
     * Observers are bound to the fragment's lifecycle, so updates stop when it is destroyed.
     */
    private fun setUpObservables() {
        addListingViewModel.mainCategoriesObservable.observe(this, Observer {
            mainCategoryAdapter.addMainCategories(it)
        })
        addListingViewModel.mainCategoriesLoadProgressObservable.observe(this, Observer {
            requireView().findViewById<ProgressBar>(R.id.progressBarCreateAd).changeVisibility(it)
        })
    }


    inner class MainCategoryAdapter(val onItemClickListener: (Int, MainCategory) -> Unit) :
        RecyclerView.Adapter<MainCategoryAdapter.ViewHolder>() {
        /**
         * Owned by the adapter and replaced in full by addMainCategories.
         */
        private var mainCategoryList = arrayListOf<MainCategory>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_add_listing_dialog_list_dialog_item, parent, false)
                    .also {
                        val layoutParams = it.layoutParams
                        // Each row is 23% of the screen height, truncated toward zero, for example
                        // 2000 * 0.23 = 460 pixels.
                        layoutParams.height = (ScreenUtils.screenHeight * .23).toInt()
                        it.layoutParams = layoutParams
                    }
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val mainCategory = mainCategoryList[position]
            holder.text.text = mainCategory.name
            Glide.with(holder.imgIcon).load(mainCategory.iconUrl).into(holder.imgIcon)
            // The listener captures the position and category from the time of binding; a later
            // addMainCategories call rebinds every row through notifyDataSetChanged.
            holder.itemView.setOnClickListener {
                onItemClickListener(position, mainCategory)
            }
        }

        override fun getItemCount(): Int = mainCategoryList.size
        /**
         * Replaces rather than appends, so an empty list clears the sheet, and repeated emissions
         * never pile up duplicate rows.
         */
        fun addMainCategories(mainCategories: List<MainCategory>) {
            mainCategoryList.clear()
            mainCategoryList.addAll(mainCategories)
            notifyDataSetChanged()
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val text: TextView = itemView.findViewById(R.id.txtType)
            val imgIcon: ImageView = itemView.findViewById(R.id.imgIcon)
        }
    }

    companion object {

        /**
         * Puts itemCount into the arguments bundle before the fragment is shown, as Android
         * requires for arguments.
         */
        fun newInstance(itemCount: Int): AddListingDialogFragment =
            AddListingDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_ITEM_COUNT, itemCount)
                }
            }
    }

    override fun onDestroyView() {
        dialogView?.viewTreeObserver?.addOnGlobalLayoutListener(null)
        super.onDestroyView()
    }

}
