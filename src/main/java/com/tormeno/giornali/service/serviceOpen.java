/*
 * Starts an activity, adding each string pair of sendBundle as an extra, and may show an
 * interstitial ad first. Every call increments a visit counter in the "Login" preferences. When
 * the "interstitial" flag is set and the count is a multiple of "interstitial_after", an ad
 * already loaded through serviceInterstitial is shown, and navigation waits until the ad is
 * dismissed. If the ad fails to show, isAdBlockerPresent checks the hosts file; on a match an
 * error activity opens instead of the target. When finish is true, mContext is cast to Activity
 * and closed after the target starts.
 */
package com.tormeno.giornali.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.tormeno.giornali.activity.activityErrore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class serviceOpen {

    public static void getInterstialAd(final Activity activity, final Context mContext, final Class mClass, final Map<String, String> sendBundle, final Boolean finish) {
        SharedPreferences sp = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        boolean interstitial = sp.getBoolean("interstitial", false);
        // Defaults to 5, so visits 5, 10 and 15 reach the ad branch. A stored value of 0 would
        // make the modulo below throw ArithmeticException.
        int afterAds = sp.getInt("interstitial_after", 5);
        int visitCount = sp.getInt("u_visitCount", 0);
        visitCount = visitCount + 1;
        editor.putInt("u_visitCount", visitCount);
        // apply writes to disk asynchronously, but it updates the in-memory value at once, so the
        // next call reads the new count.
        editor.apply();
        if (interstitial) {
            if (visitCount % afterAds == 0) {
                // A fresh instance still sees the ad loaded earlier, because serviceInterstitial
                // keeps it in a static field.
                final serviceInterstitial adManager = new serviceInterstitial(mContext);
                InterstitialAd interstitialAd = adManager.getAd();
                if (interstitialAd != null) {
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Code to be invoked when the ad dismissed full screen content.
                            adManager.delAd();
                            adManager.createAd();
                            Intent intent = new Intent(mContext, mClass);
                            if (sendBundle != null) {
                                for (Map.Entry<String, String> entry : sendBundle.entrySet()) {
                                    String key = entry.getKey();
                                    String value = entry.getValue();
                                    intent.putExtra(key, value);
                                }
                            }
                            mContext.startActivity(intent);
                            if (finish) {
                                ((Activity) mContext).finish();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // When the ad cannot be shown, the hosts check decides between
                            // blocking access and carrying on as if no ad were due. The target
                            // activity is not started when a blocker is found.
                            Boolean adblock = isAdBlockerPresent();
                            if (adblock) {
                                Intent i = new Intent(mContext, activityErrore.class);
                                i.putExtra("errortype", "AdBlocker");
                                i.putExtra("errortitle", "Accesso Negato");
                                i.putExtra("errormessage", "Sembra che stai utilizzando un programma per bloccare la pubblicità. Per utilizzare questa applicazione è necessario disinstallarlo o disabilitarlo");
                                mContext.startActivity(i);
                            } else {
                                Intent intent = new Intent(mContext, mClass);
                                if (sendBundle != null) {
                                    for (Map.Entry<String, String> entry : sendBundle.entrySet()) {
                                        String key = entry.getKey();
                                        String value = entry.getValue();
                                        intent.putExtra(key, value);
                                    }
                                }
                                mContext.startActivity(intent);
                                if (finish) {
                                    ((Activity) mContext).finish();
                                }
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });

                    // show returns at once, and navigation then waits for one of the callbacks set
                    // above.
                    interstitialAd.show(activity);
                } else {
                    // With no ad loaded yet, navigation happens immediately.
                    Intent intent = new Intent(mContext, mClass);
                    if (sendBundle != null) {
                        for (Map.Entry<String, String> entry : sendBundle.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            intent.putExtra(key, value);
                        }
                    }
                    mContext.startActivity(intent);
                    if (finish) {
                        ((Activity) mContext).finish();
                    }
                }
            } else {
                // Visits that are not a multiple of the interval skip the ad and navigate
                // immediately.
                Intent intent = new Intent(mContext, mClass);
                if (sendBundle != null) {
                    for (Map.Entry<String, String> entry : sendBundle.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        intent.putExtra(key, value);
                    }
                }
                mContext.startActivity(intent);
                if (finish) {
                    ((Activity) mContext).finish();
                }
            }
        } else {
            // With the flag off, the counter still grows but no ad is shown.
            Intent intent = new Intent(mContext, mClass);
            if (sendBundle != null) {
                for (Map.Entry<String, String> entry : sendBundle.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    intent.putExtra(key, value);
                }
            }
            mContext.startActivity(intent);
            if (finish) {
                ((Activity) mContext).finish();
            }
        }
    }



    /** @noinspection all*/ /** Check for AdBlocker Program */
    private static boolean isAdBlockerPresent() {
        // Reads /etc/hosts line by line and returns true as soon as a line contains "admob". The
        // match is case-sensitive, so "AdMob" does not count. Read errors and API levels below
        // KitKat both give false.
        Boolean hasPlugin = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));
                try {
                    String line;
                    while((line=mBufferedReader.readLine())!=null)
                        if(line.contains("admob")) {
                            return true;
                        }
                } finally {
                    // finally closes the reader even when the early return leaves the loop.
                    mBufferedReader.close();
                }
            } catch (Exception e) { /* nothing */ }
        }
        return hasPlugin;
    }
}
