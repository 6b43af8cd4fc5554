/*
 * Screen that asks the ad consent question again. On creation it requests the consent information
 * for the publisher id. If the request location is in the EEA or unknown, it shows the consent
 * dialog; otherwise it stores personalized ads without asking and stays open showing the result.
 * The answer goes into the pref_ads preferences as ads_const: 0 after yes and 1 after no.
 * SplashActivity reads this value when it builds its interstitial request. Either button closes
 * the screen.
 */
package fmradio.radio.henilshahapps.FMActivities.AppStart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;

public class ChangeConsent_Activity extends AppCompatActivity {

    SharedPreferences preferences;
    /**
     * Created in onCreate before the consent request starts, so the dialog buttons that write
     * through it always find it set.
     */
    SharedPreferences.Editor editor;
    TextView consentText;

    private void showConsentForm() {
        final Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.consent_form_hanilshahapps);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside do not close the form, so it ends through a button or back.
        dialog.setCanceledOnTouchOutside(false);

        TextView txtPrivacy=dialog.findViewById(R.id.txt_privacy);
        txtPrivacy.setText(Html.fromHtml("<a href='https://privacy-policy.example'>Learn how our partners will collect and use data under our Privacy Policy.</a>"));
        txtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChangeConsent_Activity.this , PrivacyPolicy.class);
                // CLEAR_TOP: if a PrivacyPolicy is already in the task, the screens above it are
                // removed instead of stacking a second copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });


        LinearLayout lin_ads_yes=dialog.findViewById(R.id.lin_yes);
        lin_ads_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("ads_const" , 0);
                // commit writes synchronously, so the value is stored before the screen finishes.
                editor.commit();
                dialog.dismiss();
                finish();
            }
        });

        LinearLayout lin_ads_no=dialog.findViewById(R.id.lin_no);
        lin_ads_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 marks the non-personalized choice; SplashActivity adds the npa extra to its ad
                // request for it.
                editor.putInt("ads_const" , 1);
                editor.commit();
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.white_color));

        setContentView(R.layout.activity_change_consent);

        preferences=getSharedPreferences("pref_ads", Context.MODE_PRIVATE);
        editor=preferences.edit();

        consentText=findViewById(R.id.txtConcent);

        ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[]{AppApplication.PUB_ID}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Decides by location, not by the returned consentStatus: an EEA or unknown
                // location always gets the form, even when a choice was made earlier.
                if(ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown())
                {
                    consentText.setText("You are in EEA Country ");
                    // A user who already left the screen gets no form (its window is gone).
                    if (!isFinishing()) {
                        showConsentForm();
                    }

                }
                else {
                    consentText.setText("You are not in EEA Country ");
                    // Outside the EEA personalized ads are recorded without asking, and the screen
                    // stays open.
                    editor.putInt("ads_const",0);
                    editor.commit();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {

            }
        });
    }
}
