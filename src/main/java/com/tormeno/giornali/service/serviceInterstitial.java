/*
 * Loads an interstitial ad and keeps it in a static field shared by every instance, so an ad
 * loaded through one instance can be read through another. createAd starts an asynchronous load
 * that stores the ad on success and clears it on failure. getAd returns whatever is stored, and
 * delAd clears it once it has been used.
 */
package com.tormeno.giornali.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class serviceInterstitial {

    private static InterstitialAd ad;
    private final Context mContext;

    public serviceInterstitial (Context mContext) {
        this.mContext = mContext;
    }

    public void createAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                mContext,
                "ca-app-pub-0000000000000000/1111111111",
                adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // This is set from the SDK callback, so getAd returns null until the load
                        // has finished.
                        ad = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        ad = null;
                    }
                }
        );
    }

    public InterstitialAd getAd() {
        return ad;
    }

    public void delAd() {
        ad = null;
    }

}
