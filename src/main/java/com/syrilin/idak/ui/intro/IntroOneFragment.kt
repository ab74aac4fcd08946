/*
 * Shows the first intro page: a full-screen video from raw resource intro_1 that repeats, and a
 * next button that moves the hosting IntroActivity's pager forward. It has no back button;
 * IntroActivity.back() would do nothing on position 0 anyway.
 */
package com.syrilin.idak.ui.intro

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.syrilin.idak.R
import com.syrilin.idak.common.ScalableVideoView

class IntroOneFragment() : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        // Builds the URI of this page's video, a raw resource of this app's own package.
        val material = "android.resource://" + activity.packageName + "/" + R.raw.intro_1

        requireView().findViewById<ScalableVideoView>(R.id.videoView).setDisplayMode(ScalableVideoView.DisplayMode.FULL_SCREEN)
        requireView().findViewById<ScalableVideoView>(R.id.videoView).setVideoURI(Uri.parse(material))
        requireView().findViewById<ScalableVideoView>(R.id.videoView).start()
        // Turns on looping once the player is prepared, so the video repeats for as long as the
        // page is shown.
        requireView().findViewById<ScalableVideoView>(R.id.videoView).setOnPreparedListener {
            it.isLooping = true
        }

        // If the host is missing or is not an IntroActivity, the cast throws. The exception is
        // caught and printed, and the tap is ignored.
        requireView().findViewById<CardView>(R.id.btnNext).setOnClickListener {
            try {
                (this@IntroOneFragment.activity as IntroActivity).next()
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
