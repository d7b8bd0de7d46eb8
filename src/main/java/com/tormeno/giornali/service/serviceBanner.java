/*
 * Builds an adaptive banner ad inside the current activity's ad container. It loads the ad only
 * when the "banner" flag in the "Login" preferences is true, and otherwise hides the container.
 * getBannerAd creates and attaches the AdView, and getAdSize works out an anchored adaptive size
 * from the display width in density-independent pixels. Both methods cast the context to Activity,
 * so callers must pass one.
 */
package com.tormeno.giornali.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.tormeno.giornali.R;

public class serviceBanner {
    public static void getBannerAd(final Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE);
        boolean banner = sp.getBoolean("banner", false);

        // The cast requires an Activity whose layout holds a FrameLayout with id adView. The
        // AdView is added to it whether or not the flag is set.
        FrameLayout adContainerView = ((Activity) mContext).findViewById(R.id.adView);
        AdView adView = new AdView(mContext);

        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        adContainerView.addView(adView);

        if (banner) {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = getAdSize(mContext);
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        } else {
            // With the flag off no request is made, and GONE also removes the container's space
            // from the layout.
            adContainerView.setVisibility(View.GONE);
        }

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdOpened() {
            }

            // Each time the user returns from an opened ad, the size is recomputed and a fresh
            // request is loaded, so the banner refreshes after every close.
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdSize adSize = getAdSize(mContext);
                adView.setAdSize(adSize);
                adView.loadAd(adRequest);
            }
        });
    }

    private static AdSize getAdSize(Context context) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts physical pixels to density-independent pixels, the unit the adaptive size call
        // expects. For example, 1080 pixels at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        // Determine the adaptive ad size for the given ad width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }
}
