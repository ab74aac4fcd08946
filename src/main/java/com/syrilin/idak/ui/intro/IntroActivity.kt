/*
 * Runs a four-page intro carousel: a ViewPager filled by a fragment adapter, with a page indicator
 * kept on the selected page. Each intro fragment calls next() or back() on this activity from its
 * buttons, so the pages drive their own paging. Calling next() on the last page opens
 * LandingActivity and finishes this one.
 */
package com.syrilin.idak.ui.intro

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.syrilin.idak.R
import com.syrilin.idak.common.BaseActivity
import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.ui.landing.LandingActivity
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType
import kotlinx.android.synthetic.main.activity_intro.*
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class IntroActivity() : BaseActivity(), KodeinAware {
    override val kodein by closestKodein()
    private val sessionManager: SessionManager by instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val w = getWindow() // in Activity's onCreate() for instance
            // On KitKat and later the window may lay out past the screen decorations, so the intro
            // content can extend behind the status and navigation bars.
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        // The layout must be set before pager and pageIndicatorView are used, because those
        // synthetic references look up views in this content.
        setContentView(R.layout.activity_intro)

        // Attach a PagerAdapter to the ViewPager.
        pager.adapter = ScreenSlidePagerAdapter(supportFragmentManager)

        pageIndicatorView.setViewPager(pager)

        pageIndicatorView.setAnimationType(AnimationType.FILL)

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // setCurrentItem in next() and back() also fires this callback, so the indicator
            // follows both swipes and button moves.
            override fun onPageSelected(position: Int) {
                pageIndicatorView.setSelection(position)
            }
        })
    }

    /**
     * A simple pager adapter that represents the 4 intro fragments, in
     * sequence.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Positions 0 to 3 map to the four pages in order. The else branch is reached only if
         * getCount() grows without matching cases.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> IntroOneFragment()
                1 -> IntroTwoFragment()
                2 -> IntroThreeFragment()
                3 -> IntroFourFragment()
                else -> IntroOneFragment()
            }
        }

        /**
         * next() treats position 3 as the last page, so that bound must change together with this
         * count.
         */
        override fun getCount(): Int = 4
    }

    /**
     * Moves one page forward with animation. At position 3 it instead starts LandingActivity and
     * calls finish(), so going back from the landing screen does not return to the intro.
     */
    fun next() {
        val currentPosition = pager.currentItem
        if(currentPosition < 3) {
            pager.setCurrentItem(currentPosition + 1, true)
        }else {
            startActivity(Intent(this@IntroActivity, LandingActivity::class.java))
            finish()
        }
    }

    /**
     * Moves one page back; on position 0 it does nothing.
     */
    fun back() {
        val currentPosition = pager.currentItem
        if(currentPosition > 0) {
            pager.setCurrentItem(currentPosition - 1, true)
        }
    }

}
