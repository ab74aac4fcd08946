/*
 * Collects listing filter choices in a drawer and passes them to the host activity. It starts from
 * a main and sub category passed as arguments, lays out a row of main categories, a grid of tag
 * chips and a price range seekbar, and opens picker activities for sub-category, location, vehicle
 * type and price. Every choice is written into the shared `viewModel.listingFilterModel`. Picker
 * results come back through `onActivityResult` and land in that same model. `onViewCreated` must
 * create both view models before `configUI`, because its first step already writes to the model
 * and requests tags. The host activity must implement `ListingFilter`, since the fragment casts to
 * it to signal readiness and to apply filters.
 */
package com.syrilin.idak.ui.filters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.ToastUtils
import com.syrilin.idak.customviews.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.ListingTag
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.model.VehicleType
import com.syrilin.idak.ui.addListing.AddListingViewModel
import com.syrilin.idak.ui.addListing.AddListingViewModelFactory
import com.syrilin.idak.ui.common.SelectLocationActivity
import com.syrilin.idak.ui.common.SelectVehicleTypeActivity
import com.syrilin.idak.ui.landing.LandingMainCategoryAdapter
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.fragment_filters.view.*
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

class FiltersFragment: Fragment(), KodeinAware {
    override val kodein by closestKodein()
    /**
     * Both factories come from the closest Kodein container, so it must supply bindings for these
     * types.
     */
    private val filterViewModelFactory: FilterViewModelFactory by instance()
    private val addListingViewModelFactory: AddListingViewModelFactory by instance()
    /**
     * The main and sub category currently shown, seeded from the arguments and replaced by user
     * choices or by `changeFilterOptions`.
     */
    private var selectedMainCategory: MainCategory? = null
    private var selectedSubCategory: SubCategory? = null
    private lateinit var viewModel: FilterViewModel
    private lateinit var addListingViewModel: AddListingViewModel

    /**
     * The request codes only tell the four picker results apart in `onActivityResult`; each must
     * stay distinct.
     */
    private val SELECT_LOCATION_REQUEST_CODE = 787
    private val SELECT_SUB_CATEGORY_REQUEST_CODE = 788
    private val SELECT_VEHICLE_TYPE_REQUEST_CODE = 789
    private val SELECT_PRICE_RANGE_REQUEST_CODE = 798
    /**
     * This mirrors the seekbar's current integer range and is sent to the price picker as its
     * defaults.
     */
    private var minValue: Int = 0
    private var maxValue: Int = 0
    private lateinit var mainCategoryAdapter: LandingMainCategoryAdapter
    private lateinit var filterTagsAdapter: FilterTagsAdapter

    companion object {
        /**
         * Either category may be null. The keys "data" and "title1" must match the reads in
         * `onCreate`.
         */
        fun newInstance(mainCategory: MainCategory?, subCategory: SubCategory?): FiltersFragment {
            return FiltersFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("data", mainCategory)
                    putParcelable("title1", subCategory)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments are read before `super.onCreate`, and the fragment manager keeps them across
        // recreation, so the preset categories are restored too.
        selectedMainCategory = arguments?.getParcelable("data")
        selectedSubCategory = arguments?.getParcelable("title1")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_filters, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These are the resource bounds of the price range. They are read again on every reset.
        minValue = resources.getInteger(R.integer.filter_rangebar_min)
        maxValue = resources.getInteger(R.integer.filter_rangebar_max)
        // Both view models are scoped to this fragment, so the filter model lives as long as the
        // fragment does.
        viewModel = ViewModelProvider(this, filterViewModelFactory).get(FilterViewModel::class.java)
        addListingViewModel = ViewModelProvider(this, addListingViewModelFactory).get(AddListingViewModel::class.java)
        // `configUI` may already request tags before `configObservables` attaches observers.
        // `LiveData` delivers its latest value when an observer is attached, so that result still
        // arrives.
        configUI()
        loadData()
        configObservables()
        (requireActivity() as ListingFilter).fragmentReady()
    }

    private fun configUI() {
        // With a null preset this loads tags for an empty id list. Otherwise it loads the tags for
        // that one sub-category.
        setSubCategory(selectedSubCategory)
        requireView().rvMainCat.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // Tapping a main category stores it and its id, then calls `resetFilters`. The reset calls
        // `setSubCategory(null)`, so the category set just before ends up null again and the label
        // reads "All".
        mainCategoryAdapter = LandingMainCategoryAdapter { position, mainCategory ->
            selectedMainCategory = mainCategory
            viewModel.listingFilterModel.mainCategoryId = mainCategory._id
            viewModel.listingFilterModel.category = selectedSubCategory

            if(selectedSubCategory != null){
                requireView().txtSubCategoryName.text = selectedSubCategory?.name
            }

            resetFilters()
            configFilterOptionUI(selectedMainCategory!!)
        }
        requireView().rvMainCat.adapter = mainCategoryAdapter
        // Keeps the model's tag ids in step with chip selection. A tag with a null `_id` throws
        // here.
        filterTagsAdapter = FilterTagsAdapter { tag: ListingTag, added: Boolean ->
            if(added){
                viewModel.listingFilterModel.tags.add(tag._id!!)
            }else{
                viewModel.listingFilterModel.tags.remove(tag._id!!)
            }
        }
        // The chips wrap horizontally, at most five per row, each centered in its row.
        val chipLayoutManager = ChipsLayoutManager.newBuilder(requireContext())
            .setChildGravity(Gravity.TOP)
            .setScrollingEnabled(true)
            .setMaxViewsInRow(5)
            .setGravityResolver(object : IChildGravityResolver{
                override fun getItemGravity(position: Int) = Gravity.CENTER
            })
            .setOrientation(ChipsLayoutManager.HORIZONTAL)
            .setRowStrategy(ChipsLayoutManager.STRATEGY_DEFAULT)
            .withLastRow(true)
            .build()
        requireView().rvFilterTags.layoutManager = chipLayoutManager
        requireView().rvFilterTags.adapter = filterTagsAdapter
        // A preset main category gets its id stored and its matching containers shown before any
        // user action.
        if(selectedMainCategory != null){
            viewModel.listingFilterModel.mainCategoryId = selectedMainCategory!!._id
            configFilterOptionUI(selectedMainCategory!!)
        }

        // The tag area starts visible only when a sub-category is preset. The tags observer later
        // shows or hides it from the loaded data.
        if(selectedSubCategory!= null){
            requireView().filterTagsContainer.changeVisibility(true)
            requireView().txtSubCategoryName.text = selectedSubCategory?.name
        }else{
            requireView().filterTagsContainer.changeVisibility(false)
        }

        // Each drag of the seekbar pushes the new bounds through `setMinMaxRange` into the fields,
        // the labels and the model.
        requireView().rangeSeekbar1.setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener{
            override fun valueChanged(minValue: Number, maxValue: Number) {
                setMinMaxRange(minValue, maxValue)
            }

        })

        // The sub-category picker needs a main category to list from. Without one, only an error
        // toast appears.
        requireView().btnCategory.setOnClickListener {
            if(selectedMainCategory != null) {
                startActivityForResult(
                    SelectSubCategoryActivity.newInstance(
                        requireContext(),
                        selectedMainCategory!!,
                        viewModel.listingFilterModel.category
                    ),
                    SELECT_SUB_CATEGORY_REQUEST_CODE
                )
            }else{
                ToastUtils.showToast(
                    requireContext(),
                    getString(R.string.fallback_error),
                    ToastUtils.TYPES.ERROR
                )
            }
        }
        // The picker gets two boolean flags and the main category's identifier, which is null when
        // no main category is chosen.
        requireView().btnSelectLocation.setOnClickListener {
            val intent = Intent(requireContext(),
                SelectLocationActivity::class.java)
            intent.putExtra("title1", true)
            intent.putExtra("title2", true)
            intent.putExtra("title3", selectedMainCategory?.identifier)
            startActivityForResult(intent, SELECT_LOCATION_REQUEST_CODE)
            requireActivity().overridePendingTransition(R.anim.slide_in_right, 0)
        }

        requireView().btnSelectVehicleType.setOnClickListener {
            val intent = Intent(requireContext(),
                SelectVehicleTypeActivity::class.java)
            startActivityForResult(intent, SELECT_VEHICLE_TYPE_REQUEST_CODE)
        }

        // The host receives the model object itself, not a copy built here, and the drawer is then
        // closed.
        requireView().btnApplyFilters.setOnClickListener {
            val activity = requireActivity() as ListingFilter
            activity.applyFilters(viewModel.listingFilterModel)
            activity.closeNavDrawer()
        }

        requireView().btnReset.setOnClickListener {
            resetFilters()
        }

        // Both price buttons open the same picker with the current range, so both results share
        // one request code.
        requireView().btnPriceRangeMin.setOnClickListener {
            val intent = Intent(requireContext(),
                FilterPriceActivity::class.java)
            intent.putExtra("title1", minValue)
            intent.putExtra("title2", maxValue)
            startActivityForResult(intent, SELECT_PRICE_RANGE_REQUEST_CODE)
        }
        requireView().btnPriceRangeMax.setOnClickListener {
            val intent = Intent(requireContext(),
                FilterPriceActivity::class.java)
            intent.putExtra("title1", minValue)
            intent.putExtra("title2", maxValue)
            startActivityForResult(intent, SELECT_PRICE_RANGE_REQUEST_CODE)
        }

    }

    /**
     * The fields keep a truncated `Int`, while the labels and the model use the full value. For
     * example, 1500.7 gives `minValue` 1500, the text "1,500.70" and `minPrice` 1500.7.
     */
    private fun setMinMaxRange(minValue: Number, maxValue: Number) {
        this.minValue = minValue.toInt()
        this.maxValue = maxValue.toInt()
        // The pattern groups thousands and always shows two decimals, with separators from the
        // default locale.
        val decimalFormat = DecimalFormat("#,##0.00")
        requireView().textViewMinPrice?.text = decimalFormat.format(minValue)
        requireView().textViewMaxPrice?.text = decimalFormat.format(maxValue)
        viewModel.listingFilterModel.minPrice = minValue.toDouble()
        viewModel.listingFilterModel.maxPrice = maxValue.toDouble()
    }

    private fun loadData() {
        // The result arrives through `mainCategoriesObservable`.
        viewModel.getMainCategoryList()
    }

    private fun configObservables() {
        viewModel.loadProgressObservable.observe(viewLifecycleOwner, Observer { _ ->
        })

        // When the categories list arrives, the preset or chosen main category is highlighted
        // again by id.
        viewModel.mainCategoriesObservable.observe(viewLifecycleOwner, Observer { mainCategories ->
            mainCategoryAdapter.setMainCategoryList(mainCategories)
            if(selectedMainCategory != null) {
                mainCategoryAdapter.setSelectedCategoryById(selectedMainCategory!!._id)
            }
        })

        // The view model's own message is shown when present, otherwise the generic fallback text.
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer { error ->
            ToastUtils.showToast(requireContext(),error.message ?: getString(R.string.fallback_error), ToastUtils.TYPES.ERROR)
        })

        // Any new tag list clears the selected tag ids in the model. Only the first group's tags
        // are shown. The area is hidden for an empty list or an empty tag list, and left as it is
        // when the tags are null.
        addListingViewModel.listingTagsByCategoryObservable.observe(viewLifecycleOwner, Observer { listingTagsByCategory ->
            viewModel.listingFilterModel.tags.clear()
            if(listingTagsByCategory.isNotEmpty()){
                if(listingTagsByCategory[0].tags != null) {
                    if (listingTagsByCategory[0].tags!!.size > 0) {
                        filterTagsAdapter.submitData(listingTagsByCategory[0].tags!!)
                        requireView().filterTagsContainer.changeVisibility(true)
                    } else {
                        requireView().filterTagsContainer.changeVisibility(false)
                    }
                }
            }else{
                requireView().filterTagsContainer.changeVisibility(false)
            }
        })
        // While tags load, the spinner replaces the chip list.
        addListingViewModel.listingTagsByCategoryProgressObservable.observe(viewLifecycleOwner, Observer { progress ->
            requireView().tagsProgressBar.changeVisibility(progress)
            requireView().rvFilterTags.changeVisibility(!progress)
        })

        // Errors from tag loading always show the generic warning; the error's own text is not
        // used.
        addListingViewModel.errorMessage.observe(viewLifecycleOwner, Observer { error ->
            ToastUtils.showToast(requireContext(), getString(R.string.fallback_error), ToastUtils.TYPES.WARNING)
        })

    }

    /**
     * Called by the host. In "listingFilter" mode the main category row is hidden. The chosen
     * sub-category is stored in the model only when it is not generic and the `genericCategory`
     * flag is false; a generic sub-category instead shows the sub-category picker row. Any other
     * mode resets the filters and highlights the given main category.
     */
    fun changeFilterOptions(mainCategory: MainCategory, filterType: String, selectedCategory: SubCategory?, genericCategory: Boolean){
        selectedMainCategory = mainCategory
        // For example, filterType "listingFilter", `genericCategory` false and a non-generic
        // sub-category hide the sub-category row and make that sub-category the filter.
        if(filterType == "listingFilter"){
            requireView().rvMainCat.changeVisibility(false)
            if(selectedCategory != null) {
                requireView().txtSubCategoryName.text = selectedCategory.name
                if(!genericCategory) {
                    if (selectedCategory.genericCategory) {
                        requireView().subCategoryConainer.changeVisibility(true)
                    } else {
                        requireView().subCategoryConainer.changeVisibility(false)
                        viewModel.listingFilterModel.category = selectedCategory
                    }
                }
            }
        }else{
            resetFilters()
            if(selectedMainCategory != null) {
                mainCategoryAdapter.setSelectedCategoryById(selectedMainCategory!!._id)
            }else{
                mainCategoryAdapter.getSelectedCategory()!!
            }
            mainCategoryAdapter.setSelectedCategoryById(selectedMainCategory!!._id)
        }
        // Both modes end by showing the containers that match the new main category.
        configFilterOptionUI(selectedMainCategory!!)
    }

    /**
     * The main category id is always stored. Identifiers other than the three listed leave the
     * containers and label as they were.
     */
    private fun configFilterOptionUI(mainCategory: MainCategory){
        viewModel.listingFilterModel.mainCategoryId = mainCategory._id
        when(mainCategory.identifier){
            "PROPERTY" ->{
                requireView().locationContainer.visibility = View.VISIBLE
                requireView().vehicleTypeContainer.visibility = View.GONE
                requireView().txtViewCategory.text = getString(R.string.place_category)
            }
            "VEHICLE" ->{
                requireView().locationContainer.visibility = View.GONE
                requireView().vehicleTypeContainer.visibility = View.VISIBLE
                requireView().txtViewCategory.text = getString(R.string.ride_category)
            }
            "THINGS" ->{
                requireView().locationContainer.visibility = View.VISIBLE
                requireView().vehicleTypeContainer.visibility = View.GONE
                requireView().txtViewCategory.text = getString(R.string.things_category)
            }
        }
    }
    /**
     * Resetting restores all locations, clears tag selection, clears the sub-category (which
     * reloads tags), and returns the seekbar bounds, thumbs and model prices to the resource
     * range. Any exception stops the reset at that step and is only recorded as a Crashlytics
     * custom key.
     */
    private fun resetFilters(){
        try {
            viewModel.listingFilterModel.location = null
            viewModel.listingFilterModel.locationName = "All Locations"
            requireView().txtSelectedLocation?.text = "All Locations"
            filterTagsAdapter.clearSelectedTags()
            setSubCategory(null)
            val resetMinValue = resources.getInteger(R.integer.filter_rangebar_min)
            val resetMaxValue = resources.getInteger(R.integer.filter_rangebar_max)
            val initialMinValue = requireView().rangeSeekbar1.selectedMinValue
            val initialMaxValue = requireView().rangeSeekbar1.selectedMaxValue
            // The bounds are restored first, because earlier price picks may have narrowed them.
            requireView().rangeSeekbar1.setMinValue(resetMinValue.toFloat())
            requireView().rangeSeekbar1.setMaxValue(resetMaxValue.toFloat())
            // This writes the resource range into the fields and model directly, without waiting
            // for the seekbar to report the change.
            setMinMaxRange(resetMinValue, resetMaxValue)
            // This moves the thumbs back to the ends of the restored range.
            requireView().rangeSeekbar1.setMinStartValue(resetMinValue.toFloat()).apply()
            requireView().rangeSeekbar1.setMaxStartValue(resetMaxValue.toFloat()).apply()
        } catch (ex : Exception){
            FirebaseCrashlytics.getInstance().setCustomKey("Filter_Fragment","(resetFilters)Error: $ex")
        }

    }

    /**
     * Results are routed by request code, and anything other than `RESULT_OK` is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == SELECT_LOCATION_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                val location: AddressLocation? = data?.getParcelableExtra("data")
                // A location with `location_id` 0 is stored like a null location, as no location
                // named "All Locations". A null result takes the else branch and ends the same
                // way.
                if(location != null && location.location_id == 0){
                    viewModel.listingFilterModel.location = null
                    viewModel.listingFilterModel.locationName = "All Locations"
                }else{
                    viewModel.listingFilterModel.location = location
                    viewModel.listingFilterModel.locationName = location?.name_en ?: "All Locations"
                }
                requireView().txtSelectedLocation?.text = viewModel.listingFilterModel.locationName
            }
        }else if(requestCode == SELECT_PRICE_RANGE_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                // Missing extras fall back to the current range. A null `data` throws here.
                val tempMinPrice = data?.getIntExtra("title1", minValue)!!
                val tempMaxPrice = data?.getIntExtra("title2", maxValue)!!
                val initialMinValue = requireView().rangeSeekbar1.selectedMinValue
                // The picked prices become the seekbar's bounds rather than thumb positions, so
                // later drags stay inside them.
                requireView().rangeSeekbar1.setMinValue(tempMinPrice.toFloat())
                requireView().rangeSeekbar1.setMaxValue(tempMaxPrice.toFloat())
                setMinMaxRange(tempMinPrice, tempMaxPrice)

            }

        }
        else if (requestCode == SELECT_SUB_CATEGORY_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                // A null sub-category result leaves the current choice unchanged.
                val category: SubCategory? = data?.getParcelableExtra("data")
                if(category != null) {
                    setSubCategory(category)
                }
            }
        }
        else if (requestCode == SELECT_VEHICLE_TYPE_REQUEST_CODE){
                if(resultCode == Activity.RESULT_OK){
                    // A vehicle type is applied to the model and label only when the result
                    // carries one.
                    val vehicleType: VehicleType? = data?.getParcelableExtra("data")
                    if(vehicleType != null) {
                        viewModel.listingFilterModel.vehicleType = vehicleType
                        requireView().txtSelectedVehicleType.text = vehicleType.name
                    }
                }
        }
        // The superclass gets every result after it is handled here, including unknown request
        // codes.
        super.onActivityResult(requestCode, resultCode, data)

    }

    // Updates the selected sub-category and reloads the listing tags for it (all tags when null)
    private fun setSubCategory(category: SubCategory?) {
        // A null category means "All": the model, label and field are cleared and tags load for an
        // empty id list.
        if(category == null){
            viewModel.listingFilterModel.category = null
            requireView().txtSubCategoryName.text = "All"
            val tags = ArrayList<String>()
            selectedSubCategory = null
            addListingViewModel.getListingTags(tags)
        }else{
            viewModel.listingFilterModel.category = category
            selectedSubCategory = category
            requireView().txtSubCategoryName.text = category.name
            // This is a one-id list, so the tags shown belong only to this sub-category.
            val tags = ArrayList<String>()
            tags.add(category._id)
            addListingViewModel.getListingTags(tags)
        }
    }
}
