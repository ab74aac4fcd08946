/*
 * Feeds a ViewPager slider with one image page per MainSliders item. setData copies the items into
 * the adapter's own list and notifies the pager, which then calls instantiateItem for each page to
 * inflate the layout, load imageUrl with Glide and send a tap back to the caller with that item.
 * destroyItem removes the page view again.
 */
package com.syrilin.idak.ui.landing

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.syrilin.idak.R
import com.syrilin.idak.model.MainSliders
import com.bumptech.glide.Glide

class LandingSliderViewPagerAdapter(
    private val activity: Activity,
    val onSliderClickListener: (slider : MainSliders) -> Unit
) : PagerAdapter() {

    private val pagerItemsDataArrayList: ArrayList<MainSliders> = ArrayList()

    override fun getCount(): Int {
        return pagerItemsDataArrayList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so an identity check matches a
        // page to its view.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(
            R.layout.item_home_view_pager,
            container, false
        )
        val llMain : ViewGroup = view as ViewGroup
        val imageView: ImageView = view.findViewById(R.id.imageView1)
        Glide.with(container).load(pagerItemsDataArrayList[position].imageUrl)
            .into(imageView)
        imageView.setOnClickListener {
            // The item is read when tapped, using the position this page was built for.
            onSliderClickListener(pagerItemsDataArrayList[position])
        }
        container.addView(llMain)
        return llMain
    }

    /**
     * Removes the same view that instantiateItem added to the container.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }

    /**
     * Every page is built again after setData, so no page keeps an image of the old list.
     */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    fun setData(pagerItems: List<MainSliders>) {
        pagerItemsDataArrayList.clear()
        pagerItemsDataArrayList.addAll(pagerItems)
        notifyDataSetChanged()
    }
}
