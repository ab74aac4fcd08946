/*
 * Feeds a ViewPager from a list of image URLs. Each page inflates a layout, loads its URL into the
 * image with Glide, and on tap opens ImageViewDialogFragment with the page index and the full
 * list. Pages are added to the container when created and removed when destroyed, and the inflated
 * view itself is the page key that isViewFromObject checks by identity.
 */
package com.syrilin.idak.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter

import com.syrilin.idak.R
import com.syrilin.idak.ui.common.ImageViewDialogFragment
import com.bumptech.glide.Glide

class ViewPageAdapter(
        val activity: Activity,
        val imageList: List<String>,
        val fragmentManager: FragmentManager
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val imageLayout = inflater.inflate(R.layout.item_test_viewpager, null)
        val imageView = imageLayout
            .findViewById(R.id.imageView) as ImageView
        val imageUrl = imageList[position]
        Glide.with(imageLayout).load(imageUrl)
                .into(imageView)

        imageLayout.setOnClickListener {
            ImageViewDialogFragment.display(fragmentManager, position, imageList)
        }
        container.addView(imageLayout)
        return imageLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because instantiateItem returns the inflated view as the page object.
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return imageList.size

    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return `object` === view
    }
}
