/*
 * First screen: decides whether and how to load a launch interstitial, then hands over to
 * StartActivity. Offline, it waits three seconds and continues with no ad. Online, it requests
 * consent information. Outside the EEA, on a known EEA status, or on failure, it starts the ad
 * flow, storing ads_const first when the status is known. An UNKNOWN status in the EEA shows a
 * consent dialog first. The ad flow loads an interstitial, non-personalized when ads_const is 1.
 * The homeScreenPending flag makes the 15-second timeout, the load-failure delay and the load
 * success race, so only the first of them opens StartActivity.
 */
package fmradio.radio.henilshahapps.FMActivities.AppStart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;

public class SplashActivity extends AppCompatActivity {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * True from the start of an interstitial load until the first route to StartActivity clears
     * it; each delayed or async route checks it before acting.
     */
    boolean homeScreenPending = false;
    /**
     * Held from the load until the SDK reports the ad shown, when it is set back to null.
     */
    public InterstitialAd minterstitialAd;
    ProgressBar progressBar;
    AdRequest adRequest;
    int adsConst;
    public void ContinueAdsProcess() {

        // Upper bound on the splash: if the ad has neither shown nor failed within 15000 ms, the
        // home screen opens anyway.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (homeScreenPending) {
                    HomeScreen();
                }
            }
        }, 15000);
        // Sets homeScreenPending to true, which is what lets the timer above act when it fires.
        loadInterstitialAd();
    }

    public void ContinueWithoutAdsProcess() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // No pending check: this route loads no ad, so nothing else competes to open the
                // home screen.
                HomeScreen();
            }
        }, 3000);

    }

    public void ExitApp() {
        // Moves the task behind others, finishes the splash and ends the process, so any ad load
        // or delayed runnable still queued never completes.
        this.moveTaskToBack(true);
        super.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void HomeScreen() {
        // Cleared first, so any later timer or load callback sees the handoff as done and does
        // nothing.
        homeScreenPending = false;
        Intent i = new Intent(SplashActivity.this, StartActivity.class);
        startActivity(i);
        finish();
    }
    
    /**
     * Same handoff as HomeScreen; the ad-success route calls it just before showing the
     * interstitial.
     */
    public void HomeScreenWithoutFinish() {
        homeScreenPending = false;
        Intent i = new Intent(SplashActivity.this, StartActivity.class);
        startActivity(i);
        finish();
    }
    private void showConsentDialog() {
        final Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.consent_form_hanilshahapps);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside do not close the form.
        dialog.setCanceledOnTouchOutside(false);
        // Back does not close the form either: the splash waits for yes or no.
        dialog.setCancelable(false);

        TextView txtPrivacy=dialog.findViewById(R.id.txt_privacy);
        txtPrivacy.setText(Html.fromHtml("<a href='https://privacy-policy.example'>Learn how our partners will collect and use data under our Privacy Policy.</a>"));
        txtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SplashActivity.this , PrivacyPolicy.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });


        LinearLayout lin_ads_yes=dialog.findViewById(R.id.lin_yes);
        lin_ads_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("ads_const" , 0);
                editor.commit();
                dialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                // Both answers lead into the ad flow; only the stored ads_const differs, and
                // loadInterstitialAd reads it back.
                ContinueAdsProcess();
            }
        });

        LinearLayout lin_ads_no=dialog.findViewById(R.id.lin_no);
        lin_ads_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("ads_const" , 1);
                editor.commit();
                dialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                ContinueAdsProcess();
            }
        });

        dialog.show();
    }
    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // No active network, or one that is neither connected nor connecting, counts as offline.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the splash, then ExitApp ends the process, so back here quits the app
        // instead of leaving a pending timer to open StartActivity.
        ExitApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.white_color));
        setContentView(R.layout.activity_splash);
        preferences=getSharedPreferences("pref_ads", Context.MODE_PRIVATE);
        editor=preferences.edit();
        // Defaults to 0 when nothing is stored; loadInterstitialAd reads it again because the
        // consent routes may change it after this point.
        adsConst=preferences.getInt("ads_const",0);

        progressBar=findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
        if (isOnline()) {
            ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[]{AppApplication.PUB_ID}, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // Outside the EEA the stored ads_const is used unchanged.
                    if(!ConsentInformation.getInstance(SplashActivity.this).isRequestLocationInEeaOrUnknown())
                    {
                        ContinueAdsProcess();
                    }
                    else {
                        // In the EEA a known status is stored before the ad flow: PERSONALIZED as
                        // 0, NON_PERSONALIZED as 1.
                        if(consentStatus == ConsentStatus.PERSONALIZED)
                        {
                            editor.putInt("ads_const",0);
                            editor.commit();
                            ContinueAdsProcess();
                        }
                        else if(consentStatus == ConsentStatus.NON_PERSONALIZED)
                        {
                            editor.putInt("ads_const",1);
                            editor.commit();
                            ContinueAdsProcess();
                        }
                        else if(consentStatus == ConsentStatus.UNKNOWN)
                        {
                            // UNKNOWN holds the ad flow until the user answers, so no timeout runs
                            // while the dialog is open.
                            showConsentDialog();
                        }
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String reason) {
                    // A failed lookup still loads an ad, using the ads_const stored earlier.
                    ContinueAdsProcess();
                }
            });
        } else {
            ContinueWithoutAdsProcess();
        }

        AppApplication.getInstance().reset();
    }

    private void loadInterstitialAd() {
        adsConst=preferences.getInt("ads_const",0);

        Bundle extras=new Bundle();
        extras.putString("npa","1");

        // ads_const 1 requests non-personalized ads
        if(adsConst==1)
            adRequest=new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class,extras)
                    .build();
        else
            adRequest=new AdRequest.Builder().build();



        // Set just before the async load, so both load callbacks and the 15-second timer compete
        // for the single handoff.
        homeScreenPending = true;
        InterstitialAd.load(this, AppApplication.INTERSTITIAL_AD_PUB_ID,adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                minterstitialAd = interstitialAd;
                minterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Closing the ad finishes the splash; StartActivity was started before the
                        // ad was shown.
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Dropped once on screen, so no reference to a used ad is kept.
                        minterstitialAd = null;
                    }
                });
                // All three must hold: the ad is present, no timer has already opened the home
                // screen, and AppApplication.isActive_adMob is set; otherwise the loaded ad is
                // never shown.
                if (minterstitialAd != null && homeScreenPending && AppApplication.isActive_adMob) {
                    HomeScreenWithoutFinish();
                    homeScreenPending = false;
                    // Shows only while the process is in the foreground; if the user left during
                    // the load, StartActivity still opens but the ad is skipped.
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        minterstitialAd.show(SplashActivity.this);
                    }
                    // Zero animations make the switch to StartActivity instant behind the ad.
                    overridePendingTransition(0, 0);
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                minterstitialAd = null;
                // After a failed load the home screen opens 3000 ms later, unless the 15-second
                // timer got there first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (homeScreenPending) {
                            HomeScreen();
                        }
                    }
                }, 3000);
            }
        });

    }

}
