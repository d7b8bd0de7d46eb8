/*
 * Checks the ad behaviour through the real screens under Robolectric: where the banner sits and
 * how the config turns it off, and the interstitial that the visit counter in the "Login"
 * preferences sets off. Each interstitial test sets the interval in "interstitial_after" and then
 * watches the object serviceInterstitial.getAd returns. A new object there means an ad was shown
 * and another loaded; the same object means none was. Opening screens, following menu links and
 * starting pages in the reader all move that one counter.
 */
package com.tormeno.giornali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.tormeno.giornali.activity.activityGiornale;
import com.tormeno.giornali.activity.activityMain;
import com.tormeno.giornali.activity.activityOpzioni;
import com.tormeno.giornali.client.newClient;
import com.tormeno.giornali.service.serviceInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Used only to read and drop the current ad, so the tests compare its getAd results by
     * identity.
     */
    private final serviceInterstitial interstitial = new serviceInterstitial(context);

    private SharedPreferences login() {
        return context.getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    /** The app launched with an interstitial every second visit; the start was visit 1. */
    private Activity launchWithAdEverySecondVisit() throws Exception {
        Activity home = Host.launch();
        // Set after launch, when the launch visit has already counted, so with an interval of 2
        // the next counted visit is the one that shows an ad.
        login().edit().putInt("interstitial_after", 2).commit();
        assertEquals(1, login().getInt("u_visitCount", 0));
        assertNotNull(interstitial.getAd());
        return home;
    }

    @Test
    public void bannerShowsOnlyWhenTheConfigEnablesIt() throws Exception {
        Activity home = Host.launch();
        ViewGroup banner = home.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        View list = home.findViewById(R.id.categorie);
        assertTrue(list.getHeight() > 0);
        // The list ends exactly where the banner starts, so the banner sits below the list and
        // shrinks it rather than covering it.
        assertEquals(banner.getTop(), list.getBottom());

        // Once "banner" is false, the next screen opened keeps its banner container GONE.
        login().edit().putBoolean("banner", false).commit();
        Activity options = Host.open(new Intent(context, activityOpzioni.class));
        assertEquals(View.GONE, options.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void everyNthScreenVisitShowsTheInterstitialThenOpensTheScreen() throws Exception {
        Activity home = launchWithAdEverySecondVisit();
        InterstitialAd ad = interstitial.getAd();

        activityGiornale reader = ReaderTest.tapTile(home, 2, 0);
        InterstitialAd next = interstitial.getAd();
        // Visit 2 reaches the interval: an ad was shown and replaced by a fresh one, and the
        // reader still opened.
        assertNotSame(ad, next);

        reader.onBackPressed();
        home = Host.settle();
        assertTrue(home instanceof activityMain);
        // Going back to home leaves the ad as it was.
        assertSame(next, interstitial.getAd());

        // With no ad loaded, tapping a tile still opens the reader instead of waiting for an ad.
        interstitial.delAd();
        assertTrue(ReaderTest.tapTile(home, 2, 0) instanceof activityGiornale);
    }

    @Test
    public void linksAndPagesCountTowardsTheInterstitialToo() throws Exception {
        Activity home = launchWithAdEverySecondVisit();
        InterstitialAd ad = interstitial.getAd();

        shadowOf(home).clickMenuItem(R.id.action_review);
        Host.settle();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(context.getString(R.string.app_home_market), link.getDataString());
        // The review link is visit 2 and shows an ad; the assignment keeps the new ad for the next
        // comparison.
        assertNotSame(ad, ad = interstitial.getAd());

        activityGiornale reader = ReaderTest.tapTile(home, 2, 0);
        // Opening the reader is visit 3, so the ad stays the same.
        assertSame(ad, ad = interstitial.getAd());
        WebView web = reader.findViewById(R.id.webview);
        newClient client = (newClient) shadowOf(web).getWebViewClient();
        // A page start reported to the reader's client is visit 4 and shows an ad, as screens and
        // links do.
        client.onPageStarted(web, "https://www.gazzetta.example/a", null);
        Host.settle();
        assertNotSame(ad, ad = interstitial.getAd());

        // With "interstitial" off, two more page starts, enough to reach the interval of 2 again,
        // leave the ad unchanged.
        login().edit().putBoolean("interstitial", false).commit();
        client.onPageStarted(web, "https://www.gazzetta.example/b", null);
        client.onPageStarted(web, "https://www.gazzetta.example/c", null);
        Host.settle();
        assertSame(ad, interstitial.getAd());
    }
}
