/*
 * Shows a rounded bottom sheet that lists the main categories a user can create a listing in,
 * taken from the landing view model's home data. The view model is loaded with the signed-in
 * user's uid, or an empty string when nobody is signed in, and its observed result fills the
 * adapter. Tapping a category opens the add-listing screen for a signed-in user; otherwise it asks
 * for confirmation and then opens sign-in. Both paths dismiss the sheet before starting the next
 * activity.
 */
package com.syrilin.idak.ui.landing.bottomsheet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.common.RoundedBottomSheetDialogFragment
import com.syrilin.idak.ui.addListing.AddListingActivity
import com.syrilin.idak.ui.authentication.AuthenticationActivity
import com.syrilin.idak.ui.landing.CreateListingOptionsAdapter
import com.syrilin.idak.ui.landing.LandingModelFactory
import com.syrilin.idak.ui.landing.LandingViewModel
import com.google.firebase.auth.FirebaseAuth
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

const val ARG_ITEM_COUNT = "item_count"

class ListingListDialogFragment : RoundedBottomSheetDialogFragment(), KodeinAware {

    override val kodein by closestKodein()
    /**
     * Its current user is read afresh at each check, so sign-in state is judged at the moment of
     * use, not cached.
     */
    internal val auth: FirebaseAuth by instance()
    private val viewModelFactory: LandingModelFactory by instance<LandingModelFactory>()

    private lateinit var viewModel: LandingViewModel
    private lateinit var createListingOptionsAdapter: CreateListingOptionsAdapter


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_item_list_dialog_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Lets the host activity's content lay out behind the status bar and asks for dark status
        // bar icons.
        activity?.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(LandingViewModel::class.java)
        // Registered before the adapter exists, but LiveData only delivers once this fragment is
        // started, so the adapter assigned below is set by then.
        setObservable()

        if (auth.currentUser != null)
            // Signed-out users still load home data, using an empty uid.
            viewModel.loadHomeData(auth.currentUser?.uid!!)
        else
            viewModel.loadHomeData("")

        val list: RecyclerView = requireView().findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(view.context)
        createListingOptionsAdapter = CreateListingOptionsAdapter { item ->
            if (auth.currentUser != null) {
                dismiss()
                // The category id, name and icon URL travel as extras under these keys.
                startActivity(Intent(view.context, AddListingActivity::class.java).apply {
                    putExtra("data", item._id)
                    putExtra("title1", item.name)
                    putExtra("icon", item.iconUrl)
                })
            } else {
                Helpers.showConformationDialog(view.context, "Sign-in", getString(R.string.please_sign_in), getString(R.string.yes), getString(R.string.no)) { result ->
                    if (result) {
                        dismiss()
                        // The "adType" extra marks that sign-in was started from another screen.
                        startActivity(Intent(view.context, AuthenticationActivity::class.java).putExtra("adType", "other_activity"))
                    }
                }
            }
        }
        list.adapter = createListingOptionsAdapter

        // Marks the adapter's options active only when a user is signed in at view creation.
        if (auth.currentUser != null)
            createListingOptionsAdapter.changeActiveStatus(true)
        else
            createListingOptionsAdapter.changeActiveStatus(false)
    }

    private fun setObservable() {
        viewModel.homeDataObservable.observe(this, Observer { result ->
            createListingOptionsAdapter.setMainCategoryList(result.categories!!)
        })
    }

    /**
     * Supplies the white, curved bottom sheet style for this dialog.
     */
    override fun getTheme(): Int = R.style.WhiteCurvedBottomSheetDialogTheme

}
