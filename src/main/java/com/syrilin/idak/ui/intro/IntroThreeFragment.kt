/*
 * Shows the third intro page: a full-screen video from raw resource intro_3 that repeats, with
 * next and back buttons forwarded to the hosting IntroActivity. That activity moves the pager to
 * the fourth or second page.
 */
package com.syrilin.idak.ui.intro

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.syrilin.idak.R
import com.syrilin.idak.common.ScalableVideoView

class IntroThreeFragment() : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intro_three, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        // Builds the URI of this page's video, a raw resource of this app's own package.
        val material = "android.resource://" + activity.packageName + "/" + R.raw.intro_3

        requireView().findViewById<ScalableVideoView>(R.id.videoView).setDisplayMode(ScalableVideoView.DisplayMode.FULL_SCREEN)
        requireView().findViewById<ScalableVideoView>(R.id.videoView).setVideoURI(Uri.parse(material))
        requireView().findViewById<ScalableVideoView>(R.id.videoView).start()
        // The prepared listener switches the received player to looping, so the clip plays
        // continuously rather than once.
        requireView().findViewById<ScalableVideoView>(R.id.videoView).setOnPreparedListener {
            it.isLooping = true
        }

        // Moves to the fourth page. A detached fragment or a non-IntroActivity host makes the cast
        // throw; the catch prints it and the tap has no effect.
        requireView().findViewById<CardView>(R.id.btnNext).setOnClickListener {
            try {
                (this@IntroThreeFragment.activity as IntroActivity).next()
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Moves back to the second page, guarded by the same catch-and-print around the cast.
        requireView().findViewById<FrameLayout>(R.id.btnBack).setOnClickListener {
            try {
                (this@IntroThreeFragment.activity as IntroActivity).back()
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
