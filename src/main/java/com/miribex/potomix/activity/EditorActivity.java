/*
 * Adds an interstitial ad to the editor screen inherited from SquareActivityNew. onCreate starts
 * loading the ad. A back press shows the ad once it has loaded and otherwise falls through to
 * normal back handling. Closing the ad finishes the activity, so a loaded ad takes the place of
 * the usual back press.
 */
package com.miribex.potomix.activity;

import android.os.Bundle;

import com.miribex.potomix.ads.AdUnitIds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class EditorActivity extends  SquareActivityNew {
    private InterstitialAd interstitialAd;

    private void initViews() {

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(AdUnitIds.interstitialAdUnitId);

        AdRequest.Builder builder = new AdRequest.Builder();

        AdRequest interestialRequest = builder.build();
        interstitialAd.loadAd(interestialRequest);
        // The listener is attached after loadAd is called, but it is still in place before any
        // callback can matter here, since the ad is only shown from onBackPressed.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // The guard keeps finish from running a second time if the activity is already
                // closing when the ad is dismissed.
                if (!EditorActivity.this.isFinishing()) {
                    EditorActivity.this.finish();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }
    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }else{
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }



}
