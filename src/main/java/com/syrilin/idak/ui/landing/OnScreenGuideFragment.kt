/*
 * Shows a full-screen dialog that walks the user through four guide panels, each placed from
 * screen positions passed in as arguments. newInstance packs four IntArrays into the arguments
 * bundle, onCreate reads them back, and onViewCreated turns them into panel margins before
 * starting step 1. Each tap on the root view calls setAnimation with currentStep + 1, which fades
 * out the previous panel, fades in the next one, and posts a runnable 1000 ms later that starts
 * looping arrow animations. A loop keeps restarting only while its step's isRunningAnimation flag
 * is true, so moving to the next step, or onDestroy, lets it end after its current cycle.
 */
package com.syrilin.idak.ui.landing

import android.animation.AnimatorSet
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.doOnEnd
import androidx.fragment.app.DialogFragment

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.GuideLineAnimation
import com.bdom.tools.utilitymethods.ScreenUtils
import com.rommansabbir.animationx.animationXFade

class OnScreenGuideFragment : DialogFragment() {

    /**
     * Set in onCreate from the arguments bundle; reading any of these lateinit arrays before that
     * throws.
     */
    private lateinit var menuPos: IntArray
    private lateinit var mainCategoryPos: IntArray
    private lateinit var subCategoryPos: IntArray
    private lateinit var bottomMenuPos: IntArray
    /**
     * The step last passed to setAnimation; a tap adds one to it, and any value above 4 dismisses
     * the dialog.
     */
    private var currentStep: Int = 1

    /**
     * Read in the doOnEnd callbacks of step 1's arrow loop; it is set to false when step 2 starts
     * and in onDestroy, after which the loop stops restarting. Flags 2 to 4 work the same way for
     * their steps.
     */
    private var isRunningAnimation1 = true

    private var isRunningAnimation2 = true

    private var isRunningAnimation3 = true

    private var isRunningAnimation4 = true


    /**
     * Each step has its own handler on the main looper, so its runnable runs on the UI thread and
     * onDestroy can remove it from that handler.
     */
    private var animationHandler1 = Handler(Looper.getMainLooper())
    private var animationHandler2 = Handler(Looper.getMainLooper())
    private var animationHandler3 = Handler(Looper.getMainLooper())
    private var animationHandler4 = Handler(Looper.getMainLooper())


    companion object {
        // Index 0 of each array is a vertical offset in pixels, except menuPos, a window location
        // [x, y].
        fun newInstance(
            menuPos: IntArray,
            rvMainCatPos: IntArray,
            subCategoryPos: IntArray,
            bottomMenuPos: IntArray
        ):
                OnScreenGuideFragment {
            // The positions travel in the arguments bundle rather than as fields, so the framework
            // restores them when it recreates the fragment.
            val fragment = OnScreenGuideFragment()
            val bundle = Bundle()
            bundle.putIntArray(KEY_MENU_POS, menuPos)
            bundle.putIntArray(KEY_MAIN_CATEGORY, rvMainCatPos)
            bundle.putIntArray(KEY_SUB_CATEGORY, subCategoryPos)
            bundle.putIntArray(KEY_BOTTOM_MENU, bottomMenuPos)

            fragment.arguments = bundle

            return fragment
        }

        // These keys are used both to write the arrays here and to read them in onCreate, so both
        // sides must use the same constant.
        val KEY_MENU_POS = "menu_pos"

        val KEY_MAIN_CATEGORY = "menuy"

        val KEY_SUB_CATEGORY = "sub"

        val KEY_BOTTOM_MENU = "bottom_menu"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! calls throw if the fragment has no arguments or an array is missing, so instances
        // must come from newInstance.
        menuPos = arguments!!.getIntArray(KEY_MENU_POS)!!
        mainCategoryPos = arguments!!.getIntArray(KEY_MAIN_CATEGORY)!!
        subCategoryPos = arguments!!.getIntArray(KEY_SUB_CATEGORY)!!
        bottomMenuPos = arguments!!.getIntArray(KEY_BOTTOM_MENU)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the fullscreen flag so the status bar stays visible, then tints it with the
        // primary dark color.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog?.window?.setStatusBarColor(resources.getColor(R.color.colorPrimaryDark))
        return inflater.inflate(R.layout.fragment_on_screen_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        (requireView().findViewById<ConstraintLayout>(R.id.menuGuide).layoutParams as FrameLayout.LayoutParams).also {
            // menuPos is a window location, [x, y]. Shifts the menu guide 20 dp left of x, but not
            // past the screen's left edge. For example, with menuPos = [300, 120] at a density of
            // 2, the margins are top 120 and left 300 - 40 = 260; with x = 0 the left is 0.
            it.topMargin = menuPos[1]
            it.leftMargin = (menuPos[0] - ScreenUtils.dpToPx(20f)).coerceAtLeast(0)
            requireView().findViewById<ConstraintLayout>(R.id.menuGuide).layoutParams = it
        }

        (requireView().findViewById<ConstraintLayout>(R.id.mainCategoryGuide).layoutParams as FrameLayout.LayoutParams).also {
            // The cast assumes each guide's parent is a FrameLayout and throws ClassCastException
            // otherwise. Assigning layoutParams again requests a new layout, so the changed margin
            // takes effect.
            it.topMargin = mainCategoryPos[0]
            requireView().findViewById<ConstraintLayout>(R.id.mainCategoryGuide).layoutParams = it
        }

        (requireView().findViewById<ConstraintLayout>(R.id.subCategoriesGuide).layoutParams as FrameLayout.LayoutParams).also {
            it.topMargin = subCategoryPos[0]
            requireView().findViewById<ConstraintLayout>(R.id.subCategoriesGuide).layoutParams = it
        }


        (requireView().findViewById<ConstraintLayout>(R.id.bottomMenuGuide).layoutParams as FrameLayout.LayoutParams).also {
            // This guide uses a bottom margin, so its offset is measured up from the bottom of the
            // dialog rather than down from the top.
            it.bottomMargin = bottomMenuPos[0]
            requireView().findViewById<ConstraintLayout>(R.id.bottomMenuGuide).layoutParams = it
        }
        // Skip dismisses at any step; onDestroy then stops any running arrow loops.
        requireView().findViewById<TextView>(R.id.btnSkip).setOnClickListener {
            dismiss()
        }
        // setAnimationHandlers must run before setAnimation(1), because step 1 posts
        // animationRunnable1, which is lateinit until that call assigns it.
        setAnimationHandlers()
        setListeners()
        setAnimation(1)
    }

    private fun setListeners() {
        // After step 4, one more tap reaches the else branch of setAnimation and dismisses the
        // dialog.
        requireView().findViewById<FrameLayout>(R.id.secondRoot).setOnClickListener {
            setAnimation(currentStep + 1)
        }
    }

    /**
     * For example, tapping during step 1 calls setAnimation(2): flag 1 is cleared so the step-1
     * arrow loop ends after its current cycle, the menu guide fades out over 800 ms, the main
     * category guide is shown, its text fades in over 600 ms, and runnable 2 is posted to run 1000
     * ms later.
     */
    private fun setAnimation(step: Int) {
        currentStep = step
        when (step) {
            1 -> {
                requireView().findViewById<ConstraintLayout>(R.id.menuGuide).changeVisibility(
                    true
                )
                requireView().findViewById<TextView>(R.id.txtTopMenu)
                    .animationXFade("FADE_IN_RIGHT", 600)
                // The 1000 ms delay lets the 600 ms text fade finish before the arrow appears.
                animationHandler1.postDelayed(animationRunnable1, 1000)
            }

            2 -> {
                // Clearing the flag does not cancel an animator that is already running. If the
                // user taps within 1000 ms of step 1, runnable 1 still fires, plays its animation
                // once, and stops because the flag is already false.
                isRunningAnimation1 = false
                requireView().findViewById<ConstraintLayout>(R.id.menuGuide)!!
                    .animationXFade("FADE_OUT", 800)
                requireView().findViewById<ConstraintLayout>(R.id.mainCategoryGuide).changeVisibility(
                    true
                )
                requireView().findViewById<TextView>(R.id.txtMainCategory)
                    .animationXFade("FADE_IN_LEFT", 600)
                animationHandler2.postDelayed(animationRunnable2, 1000)

            }
            3 -> {
                isRunningAnimation2 = false
                requireView().findViewById<ConstraintLayout>(R.id.mainCategoryGuide)
                    .animationXFade("FADE_OUT", 800)
                requireView().findViewById<ConstraintLayout>(R.id.subCategoriesGuide).changeVisibility(
                    true
                )
                requireView().findViewById<TextView>(R.id.txtFindPlace)
                    .animationXFade("FADE_IN_LEFT", 600)
                animationHandler3.postDelayed(animationRunnable3, 1000)

            }
            4 -> {
                isRunningAnimation3 = false
                requireView().findViewById<ConstraintLayout>(R.id.subCategoriesGuide)
                    .animationXFade("FADE_OUT", 800)
                requireView().findViewById<ConstraintLayout>(R.id.bottomMenuGuide).changeVisibility(
                    true
                )
                requireView().findViewById<TextView>(R.id.txtAddNew)
                    .animationXFade("FADE_IN_LEFT", 600)
                requireView().findViewById<TextView>(R.id.txtSearch)
                    .animationXFade("FADE_IN_RIGHT", 600)
                animationHandler4.postDelayed(animationRunnable4, 1000)

            }
            else -> {
                // Also reached for any step above 4.
                isRunningAnimation4 = false
                dismiss()
            }

        }
    }

    private lateinit var animationRunnable1: Runnable
    private lateinit var animationRunnable2: Runnable
    private lateinit var animationRunnable3: Runnable
    private lateinit var animationRunnable4: Runnable


    /**
     * Builds the four step runnables. Each one shows its arrow or arrows, gets an AnimatorSet from
     * GuideLineAnimation, starts it, and adds an end listener that restarts the same set while its
     * step's flag is true.
     */
    private fun setAnimationHandlers() {
        animationRunnable1 = Runnable {
            // requireView throws IllegalStateException once the view is gone; the catch swallows
            // that and any other exception, so a late runnable does nothing.
            try {
                requireView().findViewById<ImageView>(R.id.topMenuArrow).changeVisibility(true)

                // The set returned by GuideLineAnimation.moveLeftUp replaces the local one, and
                // that returned set is the one started and restarted below.
                var animatorSet = AnimatorSet()
                animatorSet =
                    GuideLineAnimation.moveLeftUp(
                        requireView().findViewById<ImageView>(R.id.topMenuArrow),
                        animatorSet
                    )
                animatorSet.start()
                // The end listener stays attached to the set, so each restart fires it again; this
                // is what keeps the loop going until the flag turns false.
                animatorSet.doOnEnd {
                    if (isRunningAnimation1) {
                        // The 600 ms pause between loops is a start delay: a sleep here would block
                        // the main thread.
                        animatorSet.startDelay = 600
                        animatorSet.start()
                    }
                }
            } catch (e: Exception) {}
        }



        // Step 2 animates three arrows, each with its own AnimatorSet and end listener, all
        // controlled by flag 2, so all three stop together.
        animationRunnable2 = Runnable {
            try {
                requireView().findViewById<ImageView>(R.id.mainCategoryArrow1)
                    .changeVisibility(true)

                var animatorSet = AnimatorSet()
                animatorSet =
                    GuideLineAnimation.bounce(
                        requireView().findViewById<ImageView>(R.id.mainCategoryArrow1),
                        animatorSet
                    )
                animatorSet.start()

                animatorSet.doOnEnd {
                    if (isRunningAnimation2) {
                        // The 600 ms pause between loops is a start delay: a sleep here would block
                        // the main thread.
                        animatorSet.startDelay = 600
                        animatorSet.start()
                    }
                }
                // Bounce animation for second image
                requireView().findViewById<ImageView>(R.id.mainCategoryArrow2)
                    .changeVisibility(true)
                // A separate set is needed here: restarting the first set would not move this
                // arrow.
                var animatorSet1 = AnimatorSet()
                animatorSet1 =
                    GuideLineAnimation.bounce(
                        requireView().findViewById<ImageView>(R.id.mainCategoryArrow2),
                        animatorSet1
                    )
                animatorSet1.start()

                animatorSet1.doOnEnd {
                    if (isRunningAnimation2) {
                        // The 600 ms pause between loops is a start delay: a sleep here would block
                        // the main thread.
                        animatorSet1.startDelay = 600
                        animatorSet1.start()
                    }
                }

                // Bounce animation for third image
                requireView().findViewById<ImageView>(R.id.mainCategoryArrow3)
                    .changeVisibility(true)
                var animatorSet2 = AnimatorSet()
                animatorSet2 =
                    GuideLineAnimation.bounce(
                        requireView().findViewById<ImageView>(R.id.mainCategoryArrow3),
                        animatorSet2
                    )
                animatorSet2.start()

                animatorSet2.doOnEnd {
                    if (isRunningAnimation2) {
                        // The 600 ms pause between loops is a start delay: a sleep here would block
                        // the main thread.
                        animatorSet2.startDelay = 600
                        animatorSet2.start()
                    }
                }
            } catch (e: Exception) {}
        }



        // Step 3 loops a single bounce animation on the find-place arrow.
        animationRunnable3 = Runnable {
            try {
                requireView().findViewById<ImageView>(R.id.findPlaceArrow).changeVisibility(true)

                var animatorSet = AnimatorSet()
                animatorSet =
                    GuideLineAnimation.bounce(
                        requireView().findViewById<ImageView>(R.id.findPlaceArrow),
                        animatorSet
                    )
                animatorSet.start()

                animatorSet.doOnEnd {
                    if (isRunningAnimation3) {
                        // The 600 ms pause between loops is a start delay: a sleep here would block
                        // the main thread.
                        animatorSet.startDelay = 600
                        animatorSet.start()
                    }
                }
            } catch (e: Exception) {}
        }


        // Step 4 runs two swing loops, one on each of the two arrows, both controlled by flag 4.
        animationRunnable4 = Runnable {
            try {
                requireView().findViewById<ImageView>(R.id.addNewArrow).changeVisibility(true)

                var animatorSet = AnimatorSet()
                animatorSet =
                    GuideLineAnimation.swing(
                        requireView().findViewById<ImageView>(R.id.addNewArrow),
                        animatorSet
                    )
                animatorSet.start()

                animatorSet.doOnEnd {
                    if (isRunningAnimation4) {
                        // The 600 ms pause between loops is a start delay: a sleep here would block
                        // the main thread.
                        animatorSet.startDelay = 600
                        animatorSet.start()
                    }
                }

                // The second arrow starts right after the first; the two loops run independently
                // but restart with the same 600 ms delay.
                requireView().findViewById<ImageView>(R.id.searchArrow).changeVisibility(true)

                var animatorSet1 = AnimatorSet()
                animatorSet1 =
                    GuideLineAnimation.swing(
                        requireView().findViewById<ImageView>(R.id.searchArrow),
                        animatorSet1
                    )
                animatorSet1.start()

                animatorSet1.doOnEnd {
                    if (isRunningAnimation4) {
                        // The 600 ms pause between loops is a start delay: a sleep here would block
                        // the main thread.
                        animatorSet1.startDelay = 600
                        animatorSet1.start()
                    }
                }
            } catch (e: Exception) {}
        }

    }

    /**
     * Clearing the flags lets every running loop end after its current cycle. removeCallbacks
     * drops runnables that have not fired yet, for example when the dialog is dismissed less than
     * 1000 ms after a step begins.
     */
    override fun onDestroy() {
        super.onDestroy()
        isRunningAnimation1 = false
        isRunningAnimation2 = false
        isRunningAnimation3 = false
        isRunningAnimation4 = false
        animationHandler1.removeCallbacks(animationRunnable1)
        animationHandler2.removeCallbacks(animationRunnable2)
        animationHandler3.removeCallbacks(animationRunnable3)
        animationHandler4.removeCallbacks(animationRunnable4)
    }

    /**
     * Rotates the top menu arrow to 10 degrees over 500 ms, back to 0 over 500 ms, and then calls
     * itself again, giving one swing per second with no stop condition.
     */
    fun animateArrow() {

        requireView().findViewById<ImageView>(R.id.topMenuArrow).animate()
            .setDuration(500)
            .rotation(10f)
            .withEndAction {
                requireView().findViewById<ImageView>(R.id.topMenuArrow).animate()
                    .setDuration(500)
                    .rotation(0f)
                    .withEndAction {
                        animateArrow()
                    }
                    .start()
            }
            .start()
    }

    /**
     * DialogFragment uses this style when it creates its dialog, which gives the guide its
     * full-screen window.
     */
    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }
}
