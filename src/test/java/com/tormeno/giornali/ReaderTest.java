/*
 * Robolectric tests of the newspaper reader, reached as a user would: tapTile binds a home row and
 * its tile with the lists' own adapters, clicks the tile and lets Host settle on the reader it
 * starts. The tests then call the WebView client's callbacks directly, as the WebView does, and
 * check the progress bar, swipe refresh, toolbar menu, share chooser, favourites and request
 * blocking. The "Login" preferences switch the banner and the script blocking. Each test begins
 * with Host.launch or Host.servers, which drop the screens and singletons an earlier test left.
 */
package com.tormeno.giornali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.tormeno.giornali.activity.activityGiornale;
import com.tormeno.giornali.activity.activityMain;
import com.tormeno.giornali.application.applicationGiornali;
import com.tormeno.giornali.client.newClient;
import com.tormeno.giornali.client.oldClient;
import com.tormeno.giornali.service.serviceBlock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Taps a newspaper's tile on the home list: row and position as the list shows them. */
    static activityGiornale tapTile(Activity home, int row, int position) throws Exception {
        // Host.bind makes and binds a fresh holder through the adapter, so the tile exists even
        // when that row was never laid out on screen.
        View category = Host.bind(home.findViewById(R.id.categorie), row);
        View tile = Host.bind(category.findViewById(R.id.newspapers), position);
        tile.findViewById(R.id.relativeGiornale).performClick();
        // settle runs the worker and the main looper until idle and opens the activity the click
        // started; the cast fails if the click led anywhere but the reader.
        return (activityGiornale) Host.settle();
    }

    static Menu menu(Activity screen) throws Exception {
        // Settling first lets menu changes posted to the main looper run before an item's
        // visibility is read.
        Host.settle();
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Only the URL varies: a GET for a subresource, not the main frame, with no headers, as a
     * page's script or image request arrives.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * A blocked request gets an empty response, not null; true only when a response exists and its
     * stream ends at the first read, while null leaves the load to the WebView.
     */
    private static boolean blank(WebResourceResponse response) throws Exception {
        return response != null && response.getData().read() == -1;
    }

    /** The client's answer to a request that WebView makes, as it does, on a thread of its own. */
    private static WebResourceResponse onWebViewThread(Callable<WebResourceResponse> request) throws Exception {
        // get waits for the answer and rethrows anything the request threw, wrapped in
        // ExecutionException.
        FutureTask<WebResourceResponse> answer = new FutureTask<>(request);
        new Thread(answer).start();
        return answer.get();
    }

    @Test
    public void tileOpensTheReaderWhichFollowsThePagesAndGoesBackHome() throws Exception {
        Activity home = Host.launch();
        // Set after launch, which has just stored the config's banner value, and before the tap,
        // so the reader opens with the banner off.
        context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putBoolean("banner", false).commit();
        activityGiornale reader = tapTile(home, 2, 0);
        WebView web = reader.findViewById(R.id.webview);
        assertEquals("Gazzetta Nazionale", reader.getSupportActionBar().getTitle());
        assertEquals("https://www.gazzetta.example/", shadowOf(web).getLastLoadedUrl());
        newClient client = (newClient) shadowOf(web).getWebViewClient();

        String page = "https://www.gazzetta.example/sport";
        // Two history entries make going back possible: the back item shows and the first back
        // press goes back inside the WebView.
        shadowOf(web).pushEntryToHistory("https://www.gazzetta.example/");
        shadowOf(web).pushEntryToHistory(page);
        // A page start shows the progress bar, disables swipe refresh while loading and records
        // the URL in giornaleUrl, which the share text uses.
        client.onPageStarted(web, page, null);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.progress_bar).getVisibility());
        assertFalse(reader.findViewById(R.id.swipeRefreshLayout).isEnabled());
        assertTrue(menu(reader).findItem(R.id.nav_back).isVisible());
        assertEquals(page, reader.giornaleUrl);
        client.onPageFinished(web, page);
        assertEquals(View.GONE, reader.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(reader.findViewById(R.id.swipeRefreshLayout).isEnabled());

        View shareButton = reader.findViewById(R.id.floatingShare);
        assertTrue(shareButton.getTop() > reader.getWindow().getDecorView().getHeight() / 2);
        shareButton.performClick();
        // The started intent is the chooser; the send intent with the text travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Leggi questa notizia: " + page + "\n"));

        // The first press goes back one page, one goBack call; the second leaves the reader, and
        // settle closes it and brings home back.
        reader.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        reader.onBackPressed();
        assertTrue(Host.settle() instanceof activityMain);
    }

    @Test
    public void favouritesAreAddedAndRemovedFromTheReaderMenu() throws Exception {
        // Row 3, position 1 is the newspaper named in the snackbar below.
        activityGiornale reader = tapTile(Host.launch(), 3, 1);
        assertTrue(menu(reader).findItem(R.id.fovourite_add).isVisible());
        assertFalse(menu(reader).findItem(R.id.fovourite_remove).isVisible());

        shadowOf(reader).clickMenuItem(R.id.fovourite_add);
        assertTrue(menu(reader).findItem(R.id.fovourite_remove).isVisible());
        assertTrue(HomeTest.snackbar(reader, "Tutto Calcio aggiunto ai preferiti"));
        reader.onBackPressed();
        Activity home = Host.settle();
        // Home's first row lists the favourites as "name (count): names"; it shows the new one
        // once the reader is closed and home resumes.
        assertEquals("Preferiti (1): Tutto Calcio", Host.rows(home).get(0));

        // Opened from the favourites row, the reader gets "0" as its "categoria" extra.
        reader = tapTile(home, 0, 0);
        assertEquals("0", reader.getIntent().getStringExtra("categoria"));
        shadowOf(reader).clickMenuItem(R.id.fovourite_remove);
        assertTrue(menu(reader).findItem(R.id.fovourite_add).isVisible());
        reader.onBackPressed();
        assertEquals("Preferiti (0):", Host.rows(Host.settle()).get(0));
    }

    @Test
    public void blockingBlanksListedHostsOnlyWhileTheOptionIsOn() throws Exception {
        activityGiornale reader = tapTile(Host.launch(), 2, 0);
        WebView web = reader.findViewById(R.id.webview);
        newClient client = (newClient) shadowOf(web).getWebViewClient();
        // With the script option at its default, even a listed host passes untouched.
        client.onPageStarted(web, reader.giornaleUrl, null);
        assertNull(client.shouldInterceptRequest(web, request("https://tracker.example.org/t.js")));

        context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putBoolean("showJavascript", false).commit();
        // The client reads the option at page start, so the change only takes hold after another
        // onPageStarted.
        client.onPageStarted(web, reader.giornaleUrl, null);
        assertTrue(blank(client.shouldInterceptRequest(web, request("https://tracker.example.org/t.js"))));
        // The page's own host is not on the list, so its script loads normally.
        assertNull(client.shouldInterceptRequest(web, request("https://www.gazzetta.example/app.js")));

        // The older client gets the block list and the page URL at construction and applies the
        // same rule through the string-URL overload.
        oldClient old = new oldClient(reader, applicationGiornali.getBlockerURL(), reader.giornaleUrl);
        old.onPageStarted(web, reader.giornaleUrl, null);
        assertTrue(blank(old.shouldInterceptRequest(web, "https://ads.example.net/banner.png")));
        assertNull(old.shouldInterceptRequest(web, "https://www.gazzetta.example/logo.png"));

        // No active network; idleFor lets the work this posts to the main looper run.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Offline, every request gets an empty answer, even from unlisted hosts; asked off the
        // main thread as the WebView asks, both clients also show the offline snackbar and hide
        // the progress bar.
        assertTrue(blank(onWebViewThread(() -> client.shouldInterceptRequest(web, request("https://www.gazzetta.example/app.js")))));
        assertTrue(blank(onWebViewThread(() -> old.shouldInterceptRequest(web, "https://www.gazzetta.example/logo.png"))));
        assertTrue(HomeTest.snackbar(reader, context.getString(R.string.offline_title)));
        assertEquals(View.GONE, reader.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void blockListIsFetchedAgainAfterThirtyDays() throws Exception {
        // Only the servers start; no screen is opened.
        Host.servers();
        File locked = new File(context.getFilesDir(), "json/locked.json");
        locked.getParentFile().mkdirs();
        Files.writeString(locked.toPath(), "old");

        // A file 30 days and an hour old is kept as it is.
        locked.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30) - TimeUnit.HOURS.toMillis(1));
        serviceBlock.blockerUrl(context);
        assertEquals("old", Files.readString(locked.toPath()));

        // At 31 days and an hour it is fetched again, and the returned list holds the host
        // preceded by a colon.
        locked.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31) - TimeUnit.HOURS.toMillis(1));
        assertTrue(serviceBlock.blockerUrl(context).contains(":tracker.example.org"));
    }
}
