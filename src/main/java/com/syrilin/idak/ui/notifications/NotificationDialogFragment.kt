/*
 * Shows the signed-in user's notifications in a bottom sheet that opens at full screen height.
 * When the view is created, the fragment gets a NotificationViewModel from the injected factory
 * and attaches an inner adapter to the RecyclerView. It then requests the current user's
 * notifications, clears the notification count, and observes the view model's LiveData to switch
 * the loading and empty layouts and fill the list. Tapping a row dismisses the sheet and opens a
 * listing screen chosen by the notification type, passing the listing id. On dismissal the host
 * LandingActivity is asked to refresh its notification count.
 */
package com.syrilin.idak.ui.notifications

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.RoundedBottomSheetDialogFragment
import com.syrilin.idak.model.Notification
import com.syrilin.idak.ui.landing.LandingActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.myListings.ListingStatusActivity
import com.bdom.tools.utilitymethods.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance
import org.ocpsoft.prettytime.PrettyTime

/**
 * Key under which newInstance stores the item count in the fragment arguments.
 */
const val ARG_ITEM_COUNT = "item_count"

class NotificationDialogFragment : RoundedBottomSheetDialogFragment(), KodeinAware {
    /**
     * Kodein resolves from the nearest container up the context chain, and
     * notificationViewModelFactory is looked up lazily through it.
     */
    override val kodein: Kodein by closestKodein()

    private val notificationViewModelFactory: NotificationViewModelFactory by instance()

    private lateinit var notificationAdapter: NotificationAdapter
    /**
     * Both lateinit fields are set in onViewCreated, and configObservables and row clicks use
     * them, so those must run after it.
     */
    private lateinit var notificationViewModel: NotificationViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification_dialog_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        notificationViewModel = ViewModelProvider(this, notificationViewModelFactory)
            .get(NotificationViewModel::class.java)

        view.findViewById<RecyclerView>(R.id.list).layoutManager =
            LinearLayoutManager(context)

        // Only the two type strings are handled, so a tap on any other type, or a null type, does
        // nothing. Each branch dismisses first, which also triggers onDismiss and the count
        // refresh, then starts the activity with the listing id under the "data" extra.
        notificationAdapter = NotificationAdapter(onItemClickListener = { type, data ->
            when (type) {
                "Listing_Info" -> {
                    dismiss()
                    val intent = Intent(context, ListingDetailsActivity::class.java)
                    intent.putExtra("data", data.listing_id)
                    startActivity(intent)
                }
                "Listing_Status" ->{
                    dismiss()
                    val intent = Intent(context, ListingStatusActivity::class.java)
                    intent.putExtra("data", data.listing_id)
                    startActivity(intent)
                }
            }
        })
        view.findViewById<RecyclerView>(R.id.list).adapter = notificationAdapter

        val currentUser = FirebaseAuth.getInstance().currentUser

        // No signed-in user or no notifications query: show the empty state
        currentUser?.uid?.let {
            // Results arrive through the LiveData observed in configObservables. Registering after
            // the request still works because LiveData hands an observer its latest value when the
            // observer becomes active.
            notificationViewModel.getNotifications(it)
        } ?: run {
            changeVisibility(requireView().findViewById(R.id.noDataLayout), true)
             changeVisibility(requireView().findViewById(R.id.loadingLayout), false)
        }

        // Called on every open, whether or not a user is signed in.
        notificationViewModel.clearNotificationCount()

        configureListeners()

        configObservables()

    }

    private fun configureListeners() {
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }

    private fun configObservables() {
        // Any error shows the empty layout, and the loading layout is left to progressObservable.
        notificationViewModel.errorMessage.observe(this, Observer {
            changeVisibility(requireView().findViewById(R.id.noDataLayout), true)
        })

        notificationViewModel.progressObservable.observe(this, Observer {
            changeVisibility(requireView().findViewById(R.id.loadingLayout), it)
        })

        notificationViewModel.notificationListObserver.observe(this, Observer {
            // Replaces the whole list. An empty list clears the rows, while noDataLayout is driven
            // by noNotificationsAvailableObserver.
            notificationAdapter.submitList(it)
        })

        notificationViewModel.noNotificationsAvailableObserver.observe(this, Observer {
            changeVisibility(requireView().findViewById(R.id.noDataLayout), it)
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The cast assumes the base class builds a BottomSheetDialog. Sizing waits until the
        // dialog is shown because the sheet container is looked up inside the shown dialog.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            setupFullHeight(bottomSheetDialog)
        }
        return dialog
    }

    // Stretches the bottom sheet to the screen height and expands it
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)
        val layoutParams = bottomSheet.layoutParams
        val windowHeight = ScreenUtils.getScreenHeight()
        // If the container has no layout params, the height is left unchanged, but the state is
        // still set to expanded.
        layoutParams?.height = windowHeight
        bottomSheet.layoutParams = layoutParams
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Inner class of the fragment that inflates the row layout and caches the views that
     * onBindViewHolder fills.
     */
    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.fragment_notification_dialog_list_dialog_item, parent, false
            )
        ) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val txtDesc: TextView = itemView.findViewById(R.id.txtDesc)
        val txtRemaningTime: TextView = itemView.findViewById(R.id.txtRemaningTime)
        val newIndicator: View = itemView.findViewById(R.id.newIndicator)
        val itemCard: CardView= itemView.findViewById(R.id.itemCard)
    }


    inner class NotificationAdapter(val onItemClickListener: (type: String?, data: Notification) -> Unit) :
        RecyclerView.Adapter<ViewHolder>() {
        /**
         * Backing list owned by the adapter, changed only through submitList.
         */
        val data = arrayListOf<Notification>()
        var prettyTime = PrettyTime()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(
                inflater, parent
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = data[position]
            holder.txtTitle.text = item.notificationTitle
            holder.txtDesc.text = item.notificationBody
            // PrettyTime renders createdAt relative to now, so a time five minutes back shows as
            // "5 minutes ago".
            holder.txtRemaningTime.text=prettyTime.format(item.createdAt)
            // Unread notifications (read_status false) show the new indicator. Both branches set
            // visibility because recycled holders keep the previous row's state.
            if (item.read_status){
                holder.newIndicator.visibility=View.GONE
            }
            else{
                holder.newIndicator.visibility=View.VISIBLE
            }

            holder.itemCard.setOnClickListener {
                // The listener captures this row's item, so the click reports the notification
                // that was bound, not whatever is at that position later.
                onItemClickListener(item.notificationType, item)
            }
        }

        override fun getItemCount() = data.size

        fun submitList(notifications: List<Notification>) {
            data.clear()
            data.addAll(notifications)
            // Redraws every row, since no per-item difference is computed.
            notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Builds the fragment with itemCount saved in its arguments under ARG_ITEM_COUNT.
         */
        fun newInstance(itemCount: Int): NotificationDialogFragment =
            NotificationDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_ITEM_COUNT, itemCount)
                }
            }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The cast fails if the host is not LandingActivity, and requireActivity throws if the
        // fragment is detached. Either exception is caught and only printed, so dismissal
        // completes without a refresh.
        try {
            (requireActivity() as LandingActivity).refreshNotificationCount()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
