/*
 * Shows a banner dialog described by a RemoteConfigBannerModel that newInstance stores in the
 * fragment arguments and onCreate reads back. onViewCreated then sizes the card from the screen
 * width and the model's height ratio, loads the banner image with Glide, applies the optional
 * button and text colours, and sets up the action button according to the model's type. The close
 * icon dismisses the dialog; the "copy" button puts the model's main_value on the clipboard.
 */
package com.syrilin.idak.ui.landing

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.model.RemoteConfigBannerModel
import com.bdom.tools.utilitymethods.ScreenUtils
import com.bumptech.glide.Glide
import com.facebook.FacebookSdk

val ARG_DATA = "arg_data"

class RemoteConfigDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(data: RemoteConfigBannerModel): RemoteConfigDialogFragment {
            val fragment = RemoteConfigDialogFragment()
            val bundle = Bundle()
            // The model goes through the arguments Bundle, so it comes back when the system
            // re-creates the fragment, for example after rotation.
            bundle.putParcelable(ARG_DATA, data)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var remoteConfigBannerModel: RemoteConfigBannerModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was built without newInstance's arguments, and this must
        // run before onViewCreated, which reads the lateinit field.
        remoteConfigBannerModel = arguments?.getParcelable(ARG_DATA)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_remote_config_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val card = requireView().findViewById<CardView>(R.id.container)
        val cardLayoutParams = card.layoutParams
        // The card is the screen width less 64dp of side margin, and its height follows from the
        // ratio: a 1000px wide card with a ratio of 1.5 gives 1500px.
        cardLayoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(64f)
        val availableHeight = (cardLayoutParams.width * remoteConfigBannerModel.view_height_ratio).toInt()
        // Clamps tall banners: with 38dp at 100px and a 2000px screen, an available height of 2200
        // gives 2100 > 2000, so the height becomes 1900.
        if (availableHeight-ScreenUtils.dpToPx(38f) > ScreenUtils.getScreenHeight()) {
            cardLayoutParams.height = ScreenUtils.getScreenHeight()-ScreenUtils.dpToPx(38f)
        } else {
            cardLayoutParams.height = availableHeight
        }
        // Assigning the params back makes the card lay itself out again at the new size.
        card.layoutParams = cardLayoutParams
        val txtBtnTitle = requireView().findViewById<TextView>(R.id.txtBtnTitle)
        txtBtnTitle.text = remoteConfigBannerModel.button_title

        Glide.with(requireContext()).load(remoteConfigBannerModel.image_url).into(requireView().findViewById<ImageView>(R.id.imgBanner))
        requireView().findViewById<ImageView>(R.id.imgCloseBtn).setOnClickListener {
            dismiss()
        }
        // Only null or empty colours are skipped; any other text goes to Color.parseColor, which
        // throws on a string it cannot parse.
        if(!remoteConfigBannerModel.button_color.isNullOrEmpty()){
            requireView().findViewById<CardView>(R.id.btnBanner).setCardBackgroundColor(Color.parseColor(remoteConfigBannerModel.button_color))
        }
        if(!remoteConfigBannerModel.text_color.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.txtBtnTitle).setTextColor(Color.parseColor(remoteConfigBannerModel.text_color))
        }

        // Any type other than "none" or "copy" leaves the button as the layout defines it and
        // gives it no click listener.
        when (remoteConfigBannerModel.type) {
            "none" -> {
                requireView().findViewById<CardView>(R.id.btnBanner).changeVisibility(false)
            }
            "copy" -> {
                requireView().findViewById<CardView>(R.id.btnBanner).changeVisibility(true)
                requireView().findViewById<CardView>(R.id.btnBanner).setOnClickListener {
                    val clipboard: ClipboardManager? = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    val clip = ClipData.newPlainText("label", remoteConfigBannerModel.main_value)
                    // The !! throws if the fragment has no context when the click arrives.
                    clipboard!!.setPrimaryClip(clip)
                    // The toast uses the application context from the Facebook SDK, not the
                    // fragment's context.
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Copied to Clipboard!", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Supplies the style used for this dialog's window.
     */
    override fun getTheme(): Int {
        return R.style.DialogTheme
    }
}
