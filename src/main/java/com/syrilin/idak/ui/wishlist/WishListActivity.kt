/*
 * Shows the signed-in user's wish list as a scrolling list of listing cards, and opens a listing's
 * details when a card is tapped. onCreate builds the view model from an injected factory, sets up
 * the RecyclerView and its adapter, then subscribes to the view model's LiveData. onResume asks
 * the view model to reload for the current Firebase user, so the list is fetched again each time
 * the screen returns to the foreground. Progress, error and empty-state LiveData switch between
 * the shimmer placeholder, the no-connection layout and the no-data view, while list results go to
 * the inner adapter, which replaces its whole contents on each submission.
 */
package com.syrilin.idak.ui.wishlist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.Listing
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import kotlinx.android.synthetic.main.activity_wish_list.*
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import java.text.DecimalFormat

class WishListActivity : AppCompatActivity(), KodeinAware {
    
    override val kodein: Kodein by closestKodein()
    /**
     * Resolved lazily from the closest Kodein container, so it is first touched when onCreate
     * builds the view model.
     */
    private val viewModelFactory: WishListViewModelFactory by instance()
    private lateinit var viewModel: WishListViewModel
    /**
     * Assigned in setUpUI; the observers registered in setUpObservables call it, so setUpUI must
     * run first.
     */
    private lateinit var wishListAdapter: WishListAdapter
    
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wish_list)
    
        supportActionBar?.setHomeButtonEnabled(true);      // Enable Home button
        supportActionBar?.setDisplayHomeAsUpEnabled(true); // Show Back button
        // The `!!` throws if the activity's theme provides no action bar.
        Helpers.changeSupportActionHomeButton(this,supportActionBar!!)
        title = "WishList"
        viewModel =
            ViewModelProviders.of(this, viewModelFactory).get(WishListViewModel::class.java)
        // setUpUI comes before setUpObservables so wishListAdapter is initialised before any
        // LiveData value can be delivered to it.
        setUpUI()
        setUpObservables()
    }
    
    
    private fun setUpUI() {
        
        rvWishList.layoutManager = LinearLayoutManager(this)
        // The tapped listing's id is passed under "data" and its type under "adCategory" for
        // ListingDetailsActivity to read.
        wishListAdapter = WishListAdapter { listing ->
            
            val intent = Intent(this, ListingDetailsActivity::class.java)
            intent.putExtra("data", listing._id)
            intent.putExtra("adCategory",listing.__typeOfListing)
            startActivity(intent)
        }
        rvWishList.adapter = wishListAdapter
        
        
    }
    
    override fun onResume() {
        super.onResume()
        // With no signed-in user no request is made, and the list keeps whatever it showed before.
        FirebaseAuth.getInstance().currentUser?.uid?.let {
            viewModel.getWishList(it)
        }
    }
    
    private fun setUpObservables() {
        viewModel.wishListObservable.observe(this, Observer {
            wishListAdapter.submitList(it)
        })
        
        // true hides the no-data view, shows the shimmer and hides the list; false does the
        // reverse. Both branches hide the error layout, so an earlier error disappears once a new
        // load starts.
        viewModel.getWishListProgress.observe(this, Observer {
            if (it) {
                noData.visibility = View.GONE
                shimmer_view_container.visibility = View.VISIBLE
                showErrorLayout(false)
                rvWishList.changeVisibility(false)
            } else {
                shimmer_view_container.visibility = View.GONE
                rvWishList.changeVisibility(true)
                showErrorLayout(false)
                
            }
        })
        
        // The message text itself is not shown: any emitted value hides the shimmer and shows the
        // no-connection layout, leaving the list's visibility unchanged.
        viewModel.errorMessage.observe(this, Observer {
            
            shimmer_view_container.visibility = View.GONE
            showErrorLayout(true)
        })
        
        // Runs apart from the progress observer, which also hides noData when a load starts, so
        // the last value from either observer wins.
        viewModel.noDataAvailableObserver.observe(this, Observer {
            if (it) {
                noData.visibility = View.VISIBLE
            } else {
                noData.visibility = View.GONE
            }
        })
    }
    
    
    private fun showErrorLayout(visibility: Boolean) {
        
        noConnection.changeVisibility(visibility)
        
        
    }
    
    
    /**
     * Keeps its own copy of the items in mList; clicks are reported through the lambda given by
     * the activity.
     */
    inner class WishListAdapter(val onItemClickListener: ((Listing) -> Unit)) : RecyclerView.Adapter<WishListAdapter.ListingViewHolder>() {
        
        private val mList = ArrayList<Listing>()
        
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListingViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ListingViewHolder(inflater, parent)
        }
        
        override fun onBindViewHolder(holder: ListingViewHolder, position: Int) {
            val listing = mList[position]
            
            // Both badges are hidden on every bind, so a recycled row never keeps a badge from
            // another listing.
            holder.imgPromotionalBadge.changeVisibility(false)
            holder.imgNew.changeVisibility(false)
            
            listing?.let { item ->
                if (item.imageUrls.isNotEmpty()) {
                    Glide.with(holder.imageView).load(item.imageUrls[0]).into(holder.imageView)
                } else {
                    Glide.with(holder.imageView).clear(holder.imageView)
                }
                
                // A listing with an address shows address and distance with no price; one without
                // shows its type as description and, if present, the first rental price.
                if (listing.address != null) {
                    holder.priceLayout.changeVisibility(false)
                    
                    if (listing.distance != null) {
                        holder.txtDistance.changeVisibility(true)
                        listing.distance?.let {
                            // The distance is divided by 1000 and given a Km suffix, so 2500
                            // becomes 2.5 before Helpers.roundOffDecimal rounds it.
                            val distance = Helpers.roundOffDecimal(it.toDouble() / 1000)
                            holder.txtDistance.text = "${distance}Km"
                        }
                        
                    } else {
                        holder.txtDistance.changeVisibility(false)
                    }
    
                    holder.txtAddress.changeVisibility(true)
                    holder.txtDescription.changeVisibility(false)
                    
                    listing.address?.let {
                        // Missing parts are left out rather than shown as "null".
                        holder.txtAddress.text = listOfNotNull(it.apartment_number, it.street, it.city).joinToString(",")
                    }
                    
                } else {
                    holder.txtAddress.changeVisibility(false)
                    holder.txtDescription.changeVisibility(true)
                    holder.txtDistance.changeVisibility(false)
                    // Cleared so a recycled row shows no distance left over from another listing.
                    holder.txtDistance.text = ""
                    holder.txtDescription.text = listing.__typeOfListing
                    
                    // A null rental list counts as empty, so the `!!` below is reached only when
                    // at least one rental exists.
                    val empty = listing.rental?.isEmpty() ?: true
                    
                    if (!empty) {
                        holder.priceLayout.changeVisibility(true)
    
                        // Groups thousands and keeps at most two decimals: 12500.5 shows as
                        // "12,500.5" and 1234.567 as "1,234.57"; the separators follow the device
                        // locale.
                        val formatter = DecimalFormat("#,###.##")
                        val rentalPrice = listing.rental!![0].price
                        
                        holder.txtListingPrice.text = formatter.format(rentalPrice)
                    } else {
                        holder.priceLayout.changeVisibility(false)
                    }
                }
                
                
                holder.txtListingName?.text = listing.title
                
                // Only the first category's icon is loaded; with no categories the icon view is
                // cleared.
                if ((listing.category.isNotEmpty())) {
                    Glide.with(holder.itemView).load(listing.category[0].iconUrl).into(holder.imgIcon)
                } else {
                    Glide.with(holder.itemView).clear(holder.imgIcon)
                }
                
                // The listener is set again on every bind so a recycled row opens the listing it
                // now shows.
                holder.itemView.setOnClickListener {
                    onItemClickListener.invoke(listing)
                }
                
            }
        }
        
        override fun getItemCount(): Int {
        
            return mList.size
        }
        
        /**
         * Replaces the whole list and redraws every row; nothing is diffed, so scroll position and
         * animations are not kept per item.
         */
        fun submitList(list: List<Listing>) {
            mList.clear()
            mList.addAll(list)
            notifyDataSetChanged()
        }

        /**
         * Each view is looked up once when the holder is created and reused on every bind.
         */
        inner class ListingViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_listing_by_catgory, parent, false)) {
            
           internal val imageView = itemView.findViewById(R.id.listingImage) as ImageView
           internal val iconPromotionType = itemView.findViewById(R.id.iconPromotionType) as ImageView
           internal val imgIcon = itemView.findViewById(R.id.imgIcon) as ImageView
           internal val txtListingName: TextView = itemView.findViewById(R.id.txtListingName)
           internal val txtDistance = itemView.findViewById(R.id.txtDistance) as TextView
            internal val txtListingPrice = itemView.findViewById(R.id.txtListingPrice) as TextView
           internal val txtAddress = itemView.findViewById(R.id.txtAddress) as TextView
           internal val txtDescription = itemView.findViewById(R.id.txtDescription) as TextView
           internal val priceLayout = itemView.findViewById(R.id.price_layout) as LinearLayout
           internal val txtKm = itemView.findViewById(R.id.txtKm) as TextView
           internal val imgNew = itemView.findViewById(R.id.imgNew) as ImageView
           internal val imgPromotionalBadge = itemView.findViewById(R.id.imgPromotionalBadge) as ImageView
            
        }
    }
    
    /**
     * The home arrow triggers onBackPressed, and the item is still passed to the superclass, whose
     * result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

   
}
