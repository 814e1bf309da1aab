/*
 * Keeps one interstitial ad in a static field and requests a new one whenever the shown ad is
 * closed. The constructor replaces the static ad and starts the first load. requestNewInterstitial
 * needs the constructor to have run at least once.
 */
package com.dratebex.bodyweight;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialHandler {

    public static InterstitialAd mInterstitialAd;

    public InterstitialHandler(Context c){
        // Create the InterstitialAd and set the adUnitId (interstitial ad unit id).
        mInterstitialAd = new InterstitialAd(c);



        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        //Request a new ad!
        requestNewInterstitial();

    }

    public static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
