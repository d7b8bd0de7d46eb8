/*
 * Shows one newspaper's site in a WebView, with toolbar actions to go back or forward in its
 * history, share the current link, and add or remove the paper from favourites kept in serviceDB.
 * Intent extras set up the state on creation. After that, "urlClient" broadcasts keep giornaleUrl
 * and the history flags current, and "updateMain" broadcasts can switch the category to 9999. Each
 * broadcast calls invalidateOptionsMenu, so onCreateOptionsMenu rebuilds the menu from these
 * fields. Both receivers are registered in onResume and unregistered in onPause, so they run only
 * while the screen is in the foreground.
 */
package com.tormeno.giornali.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.tormeno.giornali.R;
import com.tormeno.giornali.application.applicationGiornali;
import com.tormeno.giornali.client.newClient;
import com.tormeno.giornali.client.oldClient;
import com.tormeno.giornali.function.main;
import com.tormeno.giornali.service.serviceBanner;
import com.tormeno.giornali.service.serviceDB;
import com.tormeno.giornali.service.serviceInterstitial;
import com.tormeno.giornali.service.serviceOpen;

public class activityGiornale extends AppCompatActivity {

    /**
     * The page view; the receivers, the menu handlers, refresh and back-key handling all act on
     * it.
     */
    private WebView view;
    public int giornaleCategoria;
    public String mainUrl;
    public String giornaleUrl;
    public String giornaleId;
    public String giornaleTitolo;
    public String giornaleImmagine;
    public String giornaleKeywords;
    private serviceDB db;
    private FloatingActionButton floatingShare;
    /**
     * Set only in onCreate and only when the category is not 100. onCreateOptionsMenu reads it
     * only in its last branch, which categories 100 and 9999 never reach.
     */
    private Boolean favourite;
    private final Activity mActivity = this;
    private final Context mContext = this;

    /**
     * Cached history flags read by onCreateOptionsMenu, refreshed each time mMessageReceiver runs.
     */
    private boolean canGoBack = false;
    private boolean canGoForward = false;
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String lastUrl = intent.getStringExtra("lastUrl");
            // When the reported URL differs from the current one, it becomes giornaleUrl, so
            // refresh and share then use the page the user actually reached.
            if (!lastUrl.equals(giornaleUrl)) {
                giornaleUrl = lastUrl;
                floatingShare.show();
            }
            // The history flags are refreshed on every broadcast, even when the URL has not
            // changed.
            canGoBack = view.canGoBack();
            canGoForward = view.canGoForward();
            invalidateOptionsMenu();
        }
    };
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so a broadcast without it leaves the category
            // unchanged.
            boolean updated = intent.getBooleanExtra("updated", false);
            if (updated) {
                // Category 9999 makes onCreateOptionsMenu hide the personal and both favourite
                // items.
                giornaleCategoria = 9999;
                invalidateOptionsMenu();
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_giornale);

        //Inizializza il banner
        serviceBanner.getBannerAd(mContext);

        //get Data
        Intent intent = getIntent();
        giornaleId = intent.getStringExtra("id");
        giornaleTitolo = intent.getStringExtra("titolo");
        giornaleImmagine = intent.getStringExtra("imagen_url");
        // Integer.parseInt throws NumberFormatException if the "categoria" extra is missing or not
        // numeric.
        giornaleCategoria = Integer.parseInt(intent.getStringExtra("categoria"));

        // A non-empty "url_notizia" wins: for example, url_notizia "" with url "a" opens "a",
        // while url_notizia "b" opens "b".
        if (intent.getStringExtra("url_notizia") == null || intent.getStringExtra("url_notizia").equals("")) {
            giornaleUrl = intent.getStringExtra("url");
        } else {
            giornaleUrl = intent.getStringExtra("url_notizia");
        }

        // mainUrl keeps the site's base URL for storing as a favourite, while giornaleUrl follows
        // navigation.
        mainUrl = intent.getStringExtra("url");
        giornaleKeywords = intent.getStringExtra("keywords");
        String blockerURL = applicationGiornali.getBlockerURL();

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(giornaleTitolo);
        toolbar.setNavigationOnClickListener(view -> serviceOpen.getInterstialAd(mActivity, mContext, activityMain.class, null, true));

        //Preferiti
        if (giornaleCategoria != 100) {
            db = new serviceDB(mContext);
            db.open();
            // moveToFirst is true when at least one row exists for this id. The database is closed
            // here and reopened by each favourite menu action.
            Cursor c = db.ottieniGiornale(giornaleId);
            favourite = c.moveToFirst();
            c.close();
            db.close();
        }

        //UI
        floatingShare = findViewById(R.id.floatingShare);

        //SwipeRefresh
        SwipeRefreshLayout swipeLayout = findViewById(R.id.swipeRefreshLayout);
        // Refresh reloads giornaleUrl, which may by now be a later page rather than the first one
        // loaded.
        swipeLayout.setOnRefreshListener(() -> view.loadUrl(giornaleUrl));

        //WebView
        view = findViewById(R.id.webview);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();
        CookieManager.setAcceptFileSchemeCookies(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(view, true);
        }

        cookieManager.setAcceptCookie(true);

        //get cookies
        cookieManager.getCookie(giornaleUrl);

        // CONNECTION ERROR
        if (main.checkConnection(mContext)) {
            Snackbar.make(findViewById(R.id.mainCoordinator), getString(R.string.offline_title), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        } else {

            view.getSettings().setBuiltInZoomControls(true);
            view.getSettings().setSupportZoom(true);
            view.getSettings().setDisplayZoomControls(false);
            view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            view.setScrollbarFadingEnabled(true);
            view.setLongClickable(true);

            // A hardware layer is used from KitKat (API 19) on; earlier versions use a software
            // layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            }

            view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            view.getSettings().setUserAgentString(view.getSettings().getUserAgentString());
            // 1024 * 8 * 1024 = 8,388,608 bytes, that is 8 MiB of application cache.
            view.getSettings().setAppCacheMaxSize(1024 * 8 * 1024);
            view.getSettings().setDomStorageEnabled(true);
            view.getSettings().setAppCacheEnabled(true);

            // Password saving is turned on only below API 18.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                view.getSettings().setSavePassword(true);
            }

            view.getSettings().setSaveFormData(true);
            view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            view.getSettings().setAllowFileAccess(true);
            view.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

            // CLIENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setWebViewClient(new newClient(this, blockerURL, giornaleUrl));
            } else {
                view.setWebViewClient(new oldClient(this, blockerURL, giornaleUrl));
            }

            // JavaScript is enabled after the client is set and before the first load.
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setMediaPlaybackRequiresUserGesture(true);
            view.loadUrl(giornaleUrl);
        }

        // Scrolling away from the top hides the share button, and returning to the top shows it.
        // Every scroll callback also posts a show after 5 * 1000 = 5000 ms, so the button returns
        // 5 seconds after scrolling even while the page stays scrolled.
        view.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (view.getScrollY() != 0) {
                floatingShare.hide();
            } else {
                floatingShare.show();
            }
            new Handler().postDelayed(() -> floatingShare.show(), 5 * 1000);
        });

        // Shares whatever giornaleUrl holds at click time, which follows the "urlClient"
        // broadcasts.
        floatingShare.setOnClickListener(view -> main.shareLink(mContext, giornaleUrl, findViewById(R.id.mainCoordinator)));

    }

    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Visibility comes from the cached flags, not from the WebView, so it changes only after a
        // broadcast triggers a rebuild.
        menu.findItem(R.id.nav_back).setVisible(canGoBack);
        menu.findItem(R.id.nav_forward).setVisible(canGoForward);

        // Category 100 offers only personal removal, and 9999 hides all three items. Any other
        // category shows exactly one of add or remove, depending on favourite.
        if (giornaleCategoria == 100) {
            menu.findItem(R.id.personal_remove).setVisible(true);
            menu.findItem(R.id.fovourite_add).setVisible(false);
            menu.findItem(R.id.fovourite_remove).setVisible(false);
        } else if (giornaleCategoria == 9999) {
            menu.findItem(R.id.personal_remove).setVisible(false);
            menu.findItem(R.id.fovourite_add).setVisible(false);
            menu.findItem(R.id.fovourite_remove).setVisible(false);
        } else {
            if (favourite) {
                menu.findItem(R.id.fovourite_remove).setVisible(true);
            } else {
                menu.findItem(R.id.fovourite_add).setVisible(true);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_back:
                view.goBack();
                return true;

            case R.id.nav_forward:
                view.goForward();
                return true;

            // The insert passes "0" as its last argument. A return value of -1 is treated as
            // failure and leaves favourite unchanged.
            case R.id.fovourite_add:

                db.open(); //Apri database

                //INSErISCI GIORNALE A PREFERITI
                if (db.inserisciGiornale(giornaleId, giornaleTitolo, giornaleImmagine, mainUrl, giornaleKeywords, "0") == -1) {
                    db.close();
                    Snackbar.make(findViewById(R.id.dialogLayout), "Si è verificato un problema, riprova", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    db.close();
                    // On success the flag flips and the menu is rebuilt, so the remove item
                    // replaces the add item.
                    favourite = true;
                    invalidateOptionsMenu();
                    Snackbar.make(findViewById(R.id.mainCoordinator), giornaleTitolo + " aggiunto ai preferiti", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

                return true;

            // Removal uses the same -1 failure rule as insertion. On success favourite becomes
            // false and the add item returns.
            case R.id.fovourite_remove:

                db.open(); //Apri database

                //RIMUOVI IL GIORNALE DAI PREFERITI
                if (db.cancellaGiornale(giornaleId) == -1) {
                    Snackbar.make(findViewById(R.id.dialogLayout), "Si è verificato un problema, riprova", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    db.close();
                    favourite = false;
                    invalidateOptionsMenu();
                    Snackbar.make(findViewById(R.id.mainCoordinator), giornaleTitolo + " rimosso dai preferiti", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

                return true;

            case R.id.personal_remove:
                // Removal of a personal paper is handed to main.removePersonale with its title and
                // id.
                main.removePersonale(mContext, giornaleTitolo, giornaleId);
                return true;
        }

        // Items not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // "urlClient" carries the last URL reached by the page, and "updateMain" carries the
        // "updated" flag.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("urlClient"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("updateMain"));

        // As on the error screen, an interstitial is created only if none is available yet.
        serviceInterstitial interstitial = new serviceInterstitial(mContext);
        if(interstitial.getAd() == null) {
            interstitial.createAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    //Back key
    @Override
    public void onBackPressed() {
        // The back key first walks the WebView history. Only when the history is empty does it
        // unregister the receivers and leave through serviceOpen toward activityMain.
        if (view.canGoBack()) {
            view.goBack();
        } else {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            serviceOpen.getInterstialAd(mActivity, mContext, activityMain.class, null, true);
        }
    }
}
