/*
 * Gives the same page-loading behaviour as the request-object client, but through the
 * shouldInterceptRequest overload that receives the URL as a string. Page starts update the
 * progress bar and refresh layout, broadcast the URL, count visits in the "Login" preferences and
 * may show an interstitial ad. Page ends restore the refresh controls. Resource requests get an
 * empty text response when main.checkConnection returns true, or when showJavascript is off and
 * the host parsed from the string appears in blockerURL.
 */
package com.tormeno.giornali.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.tormeno.giornali.R;
import com.tormeno.giornali.function.main;
import com.tormeno.giornali.service.serviceInterstitial;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class oldClient extends WebViewClient {

    private final Context mContext;
    private final Activity mActivity;

    /********************************************************
     ********************* VIEW *****************************
     ********************************************************/
    private final RelativeLayout mainCoordinator;
    private final ProgressBar progressBar;
    private final SwipeRefreshLayout swipeRefreshLayout;

    /********************************************************
     ******************* PARAMETRI **************************
     ********************************************************/
    private final ByteArrayInputStream EMPTY = new ByteArrayInputStream("".getBytes());
    /**
     * Read again from preferences on each page start; shouldInterceptRequest uses the value set by
     * the latest one.
     */
    private boolean showJavascript;
    private final String blockerURL;
    private String giornaleUrl;

    public oldClient(Activity activity, String blockerURL, String giornaleUrl) {
        this.mActivity = activity;
        // The application context is used for prefs and broadcasts. The activity is kept to show
        // the interstitial and to reach the UI thread.
        this.mContext = activity.getApplicationContext();
        this.mainCoordinator = activity.findViewById(R.id.mainCoordinator);
        this.progressBar = activity.findViewById(R.id.progress_bar);
        this.swipeRefreshLayout = activity.findViewById(R.id.swipeRefreshLayout);
        this.blockerURL = blockerURL;
        this.giornaleUrl = giornaleUrl;
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Refresh is turned off while a page loads and turned back on in onPageFinished or when a
        // request is refused for connectivity.
        swipeRefreshLayout.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        giornaleUrl = url;

        Intent intent = new Intent("urlClient");
        intent.putExtra("lastUrl", giornaleUrl);
        // Sent only inside the app, under action "urlClient" with the address in "lastUrl".
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        SharedPreferences prefs = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        boolean enable_interstitial = prefs.getBoolean("interstitial", false);
        // Defaults apply when nothing is stored: no interstitials, and an interval of 10.
        int afterAds = prefs.getInt("interstitial_after", 10);
        int visitCount = prefs.getInt("u_visitCount", 0);
        showJavascript = prefs.getBoolean("showJavascript", true);
        // Stored right away with apply, which writes in the background, and counted before the
        // modulo test so that the current visit counts.
        visitCount++;
        editor.putInt("u_visitCount", visitCount);
        editor.apply();

        // Example: with afterAds 5, visits 5 and 10 qualify; visit 7 gives 7 % 5 = 2 and is
        // skipped.
        if (enable_interstitial && visitCount % afterAds == 0) {
            final serviceInterstitial adManager = new serviceInterstitial(mContext);
            final InterstitialAd adv = adManager.getAd();
            // A null ad means nothing is shown, and the counter still moves on, so the next chance
            // is a full interval later.
            if (adv != null) {
                adv.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // On dismissal the used ad is released with delAd and createAd requests a
                        // replacement.
                        adManager.delAd();
                        adManager.createAd();
                    }
                });
                adv.show(mActivity);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    // Mostra errore se si prova ad aprire una pagina off-line
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Refusing here comes before any blocking, so every request in this state gets the empty
        // body, and the loading indicator is cleared on the UI thread.
        if (main.checkConnection(mContext)) {
            // WebView calls this on a background thread, so the views change on the UI thread.
            mActivity.runOnUiThread(() -> {
                Snackbar.make(mainCoordinator, mContext.getString(R.string.offline_title), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setEnabled(true);
            });
            return new WebResourceResponse("text/plain", "UTF-8", EMPTY);
        }

        // Blocca Javascript se richiesto
        if (!showJavascript) {
            try {
                // java.net.URL throws MalformedURLException for strings it cannot parse, and such
                // requests fall through to default loading.
                final String host = new URL(url).getHost();
                if (blockerURL.contains(String.format(":%s", host))) {
                    return new WebResourceResponse("text/plain", "UTF-8", EMPTY);
                }
            } catch (MalformedURLException e) {
                // Ignore
            }
        }

        // Anything not refused is handed to the default implementation so WebView loads it
        // normally.
        return super.shouldInterceptRequest(view, url);
    }
}
