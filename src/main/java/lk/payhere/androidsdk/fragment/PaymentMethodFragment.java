/*
 * Shows a grid of payment-method icons, sizes them to fit five across the screen, and turns a tap
 * on one into a method code for the hosting PHMainActivity. onAttach stores the host activity.
 * onCreateView inflates the layout, makes this fragment the click listener for eleven icons, and
 * posts a resize pass. onClick maps the tapped view id to a code and hands it to the activity.
 * Both the resize pass and the click handler use the stored activity, so both depend on onAttach
 * having run first.
 */
package lk.payhere.androidsdk.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import lk.payhere.androidsdk.PHConfigs;
import lk.payhere.androidsdk.PHMainActivity;
import lk.payhere.androidsdk.R;

public class PaymentMethodFragment extends Fragment implements View.OnClickListener, PHMainActivity.OnActivityAction {
    /**
     * Set in onAttach, then read by the posted resize task and by onClick.
     */
    private PHMainActivity activity;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.ph_fragment_payment_method, viewGroup, false);

        final ImageView imgVisa = view.findViewById(R.id.img_main_credit_visa);
        final ImageView imgMst = view.findViewById(R.id.img_main_credit_mst);
        final ImageView imgAmex = view.findViewById(R.id.img_main_credit_amex);
        final ImageView imgDisc = view.findViewById(R.id.img_main_credit_disc);
        final ImageView imgClub = view.findViewById(R.id.img_main_credit_club);
        final ImageView imgGenie = view.findViewById(R.id.img_main_mobile_genie);
        final ImageView imgFrimi = view.findViewById(R.id.img_main_mobile_frimi);
        final ImageView imgEz = view.findViewById(R.id.img_main_mobile_ez);
        final ImageView imgMobitel = view.findViewById(R.id.img_main_mobile_mobitel);
        final ImageView imgVishwa = view.findViewById(R.id.img_main_internet_vishwa);
        final ImageView imgHnb = view.findViewById(R.id.img_main_internet_hnb);

        // Add listener to views
        imgVisa.setOnClickListener(this);
        imgMst.setOnClickListener(this);
        imgAmex.setOnClickListener(this);
        imgDisc.setOnClickListener(this);
        imgClub.setOnClickListener(this);
        imgGenie.setOnClickListener(this);
        imgFrimi.setOnClickListener(this);
        imgEz.setOnClickListener(this);
        imgMobitel.setOnClickListener(this);
        imgVishwa.setOnClickListener(this);
        imgHnb.setOnClickListener(this);

        // Update view size
        view.post(new Runnable() {
            @Override
            public void run() {
                // Fits five icons per row: screen width minus 24dp of margin and four 14dp gaps,
                // divided by five. The cast truncates before the integer division. For example,
                // 1080 px at densityDpi 480 gives 1080 - 72 - 168 = 840, so each icon is 168 px
                // square.
                int size = (int)( getWidth(activity) - convertDpToPixel(24,activity) - convertDpToPixel(14.0f,activity) * 4 ) / 5 ;

                setImageSize(imgVisa,size);
                setImageSize(imgMst,size);
                setImageSize(imgAmex,size);
                setImageSize(imgDisc,size);
                setImageSize(imgClub,size);
                setImageSize(imgGenie,size);
                setImageSize(imgFrimi,size);
                setImageSize(imgEz,size);
                setImageSize(imgMobitel,size);
                setImageSize(imgVishwa,size);
                setImageSize(imgHnb,size);

            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PHMainActivity, or this cast throws ClassCastException.
        activity = (PHMainActivity)getActivity();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Stays empty if the tapped id matches none of the branches below.
        String type = "";

        // In sandbox mode every icon yields "TEST", so none of the id checks run.
        boolean isSandbox = PHConfigs.BASE_URL.equals("https://sandbox.payhere.lk/pay/");

        if(isSandbox){
            type = "TEST";
        }else if(id == R.id.img_main_credit_visa){
            type = "VISA";
        } else if(id == R.id.img_main_credit_mst){
            type = "MASTER";
        } else if(id == R.id.img_main_credit_amex){
            type = "AMEX";
        } else if(id == R.id.img_main_credit_disc){
            type = "AMEX";
        } else if(id == R.id.img_main_credit_club){
            type = "AMEX";
        } else if(id == R.id.img_main_mobile_ez){
            type = "EZCASH";
        } else if(id == R.id.img_main_mobile_mobitel){
            type = "MCASH";
        } else if(id == R.id.img_main_mobile_frimi){
            type = "FRIMI";
        } else if(id == R.id.img_main_mobile_genie){
            type = "GENIE";
        } else if(id == R.id.img_main_internet_vishwa){
            type = "VISHWA";
        }else if(id == R.id.img_main_internet_hnb){
            type = "HNB";
        }
        // The same code is passed as both arguments.
        activity.setPayDetailsView(type,type);

    }

    private void setImageSize(ImageView imageView, int size){

            // The cast assumes each icon sits in a ConstraintLayout; any other parent makes it
            // throw ClassCastException.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            // Setting the params back requests a new layout, so the new size takes effect.
            imageView.setLayoutParams(layoutParams);

    }

    private static int getWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Returns the full display width in pixels, not the fragment's own width.
        return display.getWidth();
    }

    private static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the pixels-per-dp factor; for example, 480 dpi gives 3, so 14dp
        // becomes 42 px.
        return dp * (metrics.densityDpi / 160f);
    }

    @Override
    public boolean onActivityBack() {
        // Always returns true and changes no state.
        return true;
    }
}
