/*
 * Home screen that lists news categories from a locally cached categorie.json, optionally filtered
 * by search text, and shows a horizontal breaking-news strip fetched from an RSS feed in the
 * background. refreshAdapter rebuilds the category list, and it is called on resume, on search, on
 * clearing the search and when a local "updateMain" broadcast says the data changed. onResume
 * registers that receiver, and onPause unregisters it. The loadNotizie task fills mFeedModelList
 * for the strip. A privacy dialog blocks use until acceptance is stored in the "Login"
 * preferences.
 */
package com.tormeno.giornali.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.tormeno.giornali.R;
import com.tormeno.giornali.adapter.categorieAdapter;
import com.tormeno.giornali.adapter.rssAdapter;
import com.tormeno.giornali.async.AsyncTask;
import com.tormeno.giornali.data.dataRSS;
import com.tormeno.giornali.function.main;
import com.tormeno.giornali.function.other;
import com.tormeno.giornali.service.serviceBanner;
import com.tormeno.giornali.service.serviceFile;
import com.tormeno.giornali.service.serviceInterstitial;
import com.tormeno.giornali.service.serviceJson;
import com.tormeno.giornali.service.serviceOpen;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

public class activityMain extends AppCompatActivity {

    /**
     * Both fields hold this activity, typed as Activity and as Context, because the main,
     * serviceOpen and adapter helpers take them as separate arguments.
     */
    private final Activity mActivity = this;
    private final Context mContext = this;

    /**
     * recyclerView shows the categories vertically; mRecyclerView shows the news feed horizontally
     * and gets an adapter only after loadNotizie succeeds.
     */
    private RecyclerView recyclerView, mRecyclerView;
    private RelativeLayout bar_search;
    private LinearLayout ultimora;
    private ImageView loopNotizie;
    private EditText inputSearch;
    /**
     * Written by loadNotizie on the background thread and passed to rssAdapter in onPostExecute,
     * so it is only read after a fetch that returned "true".
     */
    private List<dataRSS> mFeedModelList;
    /**
     * Kept so onResume can tell whether the dialog it built earlier is still on screen, which
     * stops a second one being stacked on top.
     */
    private Dialog privacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        serviceBanner.getBannerAd(mContext);

        // Get toolbar view container
        Toolbar toolbar = findViewById(R.id.toolbar);
        // We need to pass it to the activity and set title
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        toolbar.setNavigationIcon(R.drawable.ic_logo_toolbar);

        recyclerView  = findViewById(R.id.categorie);
        ultimora      = findViewById(R.id.ultimora);
        loopNotizie        = findViewById(R.id.loopNotizie);
        mRecyclerView = findViewById(R.id.recyclerView);
        bar_search    = findViewById(R.id.bar_search);
        inputSearch   = findViewById(R.id.inputSearch);
        ImageView searchButton = findViewById(R.id.searchButton);

        // Returning true consumes the tap on the clear icon so the field does nothing else with
        // it; any other touch returns false and gets normal EditText handling.
        inputSearch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A tap on the right compound drawable clears the search
                if(event.getRawX() >= (inputSearch.getRight() - inputSearch.getCompoundDrawables()[2].getBounds().width())) {
                    inputSearch.setText("");
                    // An empty filter restores the full, unfiltered category list, the same view
                    // onResume shows.
                    refreshAdapter("");
                    return true;
                }
            }
            return false;
        });

        inputSearch.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Only the keyboard's send action triggers a search; other actions return false so the
            // keyboard handles them itself.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                other.hideKeyboard(this);

                // Only trailing whitespace is stripped, so leading spaces count toward the
                // minimum: "  ab " becomes "  ab", which has length 4 and is searched.
                String filter = inputSearch.getText().toString().replaceAll("\\s+$", "");
                inputSearch.setText(filter);

                // A filter shorter than 3 characters only shows a Snackbar and leaves the current
                // list unchanged.
                if(filter.length() < 3)
                    Snackbar.make(findViewById(R.id.mainCoordinator), "Inserisci almeno 3 caratteri", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                else
                    refreshAdapter(filter);

                handled = true;
            }
            return handled;
        });

        // Uses the same trimming and 3-character rule as the send action, so both ways of
        // searching filter identically.
        searchButton.setOnClickListener(v -> {
            other.hideKeyboard(this);
            String filter = inputSearch.getText().toString().replaceAll("\\s+$", "");
            inputSearch.setText(filter);

            if(filter.length() < 3)
                Snackbar.make(findViewById(R.id.mainCoordinator), "Inserisci almeno 3 caratteri", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            else
                refreshAdapter(filter);
        });

        // loadNotizie stops this rotation in both onPostExecute and onBackgroundError, so every
        // refresh ends its animation whether or not the fetch worked.
        loopNotizie.setOnClickListener(v -> {
            other.rotateImage(loopNotizie);
            new loadNotizie().execute();
        });
    }

    /**
     * Reloads categorie.json from storage on every call, sorts it by the items' natural ordering
     * and hands the filter to categorieAdapter. onResume calls it before starting loadNotizie, so
     * the news strip already has its horizontal layout manager when rssAdapter is attached.
     */
    private void refreshAdapter(final String filter){
        // Recupero i dati dal file presente in memoria
        String categorie = serviceFile.load(mContext, "/json/categorie.json");
        // Interpreto il json
        ArrayList mCategoriesModelList = serviceJson.loadCategorie(categorie);
        // Ordino l'ArrayList in maniera alfabetica
        Collections.sort(mCategoriesModelList);
        // Definisco colonne delle categorie
        recyclerView.setAdapter(new categorieAdapter(mActivity, mContext, mCategoriesModelList, filter));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
    }

    // Creo il Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The search and navigation items are forced visible here; activityOpzioni inflates the
        // same menu and hides action_opzioni instead.
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setVisible(true);

        MenuItem navigationItem = menu.findItem(R.id.main);
        navigationItem.setVisible(true);

        return true;
    }

    // Valori che dovranno assumere le opzioni del menu
    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_personale:
                main.addPersonale(mContext);
                return true;
            case R.id.search:
                // The search item toggles the bar. Hiding it also hides the keyboard; showing it
                // makes the field focusable, focuses it and raises the keyboard.
                if(bar_search.getVisibility() == View.VISIBLE){
                    bar_search.setVisibility(View.GONE);
                    other.hideKeyboard(this);
                } else {
                    bar_search.setVisibility(View.VISIBLE);
                    inputSearch.setCursorVisible(true);
                    inputSearch.setFocusable(true);
                    inputSearch.setFocusableInTouchMode(true);
                    inputSearch.requestFocus();
                    other.showKeyboard(this);
                }
                return true;
            case R.id.action_opzioni:
                // Opens the options screen through serviceOpen, passing false as the last flag
                // where activityStart and activityOpzioni pass true.
                serviceOpen.getInterstialAd(mActivity, mContext, activityOpzioni.class, null, false);
                return true;
            case R.id.action_applications:
                main.openWebLink(mActivity, mContext, getString(R.string.market_applications));
                return true;
            case R.id.action_review:
                main.openWebLink(mActivity, mContext, getString(R.string.app_home_market));
                return true;
            case R.id.action_privacy:
                main.openWebLink(mActivity, mContext, getString(R.string.app_url_privacy));
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Registered in onResume for the local "updateMain" action. Only an intent whose boolean extra
     * "updated" is true reloads the list, and it reloads it without a filter.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("updated", false)) {
                refreshAdapter("");
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no refresh arrives while the activity is not
        // in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When main.checkConnettivity reports true, the error page opens and nothing else here
        // runs: no receiver, ad, list or dialog.
        if(main.checkConnettivity(mContext)){
            main.callErrorPage(mActivity, mContext, getString(R.string.offline_title), String.format(getString(R.string.offline_msg), getString(R.string.app_name)));
        } else {

            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("updateMain"));

            // A new serviceInterstitial is built on each resume, and createAd is called only when
            // getAd returns null.
            serviceInterstitial mInterstitialAd = new serviceInterstitial(mContext);
            if(mInterstitialAd.getAd() == null){
                mInterstitialAd.createAd();
            }

            // The same "Login" preferences are written by activityStart, which sets ultimora from
            // the remote config, and by activityOpzioni, which sets showUltimora.
            SharedPreferences sharedpreferences = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();

            final boolean ultima = sharedpreferences.getBoolean("ultimora", false);
            final boolean showUltima = sharedpreferences.getBoolean("showUltimora", true);
            final boolean privacy = sharedpreferences.getBoolean("privacy", false);

            refreshAdapter("");

            // The news strip needs both flags: ultimora, which defaults to false, and
            // showUltimora, which defaults to true. Otherwise the section is hidden and no feed is
            // fetched.
            if(ultima && showUltima){
                new loadNotizie().execute();
            } else {
                ultimora.setVisibility(View.GONE);
            }

            // The dialog cannot be cancelled. It appears on every resume until "privacy" is stored
            // as true, unless it is still showing, as on return from the privacy page.
            if(!privacy && (privacyDialog == null || !privacyDialog.isShowing())){

                final Dialog dialog = new Dialog(mContext);
                privacyDialog = dialog;
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_privacy);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }

                TextView text_title = dialog.findViewById(R.id.text_title);
                text_title.setText("Privacy Policy");

                TextView text_dialog = dialog.findViewById(R.id.text_dialog);
                text_dialog.setText("Per utilizzare l'applicazione devi accettare la Privacy Policy.\n" +
                        "Accetti la Privacy Policy?");

                TextView text_privacy = dialog.findViewById(R.id.text_privacy);
                text_privacy.setOnClickListener(v -> {
                    main.openWebLink(mActivity, mContext, getString(R.string.app_url_privacy));
                });

                /** NO BUTTON */
                Button button_no = dialog.findViewById(R.id.btn_dialog_no);
                button_no.setText("No");

                // Declining stores nothing, so privacy stays false and the dialog returns on the
                // next resume after the error page.
                button_no.setOnClickListener(v -> {
                    dialog.dismiss();
                    main.callErrorPage(mActivity, mContext, "Privacy Policy", "Per utilizzare l'applicazione è necessario accettare la Privacy Policy.");
                });

                /** YES BUTTON */
                Button button_yes = dialog.findViewById(R.id.btn_dialog_ok);
                button_yes.setText("Si");

                // Accepting stores privacy as true through the editor created above, so later
                // resumes skip the dialog.
                button_yes.setOnClickListener(v -> {
                    editor.putBoolean("privacy", true);
                    editor.apply();
                    dialog.dismiss();
                });

                dialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it removes the receiver and leaves through main.closeApplications.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        main.closeApplications(mContext, this);
    }

    /**
     * Fetches the breaking-news RSS feed off the main thread, parses it with other.parseFeed into
     * mFeedModelList and reports the outcome to onPostExecute as the string "true" or "false".
     */
    private class loadNotizie extends AsyncTask<String[], String, String> {

        private String urlLink;

        @Override
        protected void onPreExecute() {
            // The feed address is set here, before the background step reads it.
            urlLink = "https://rss.adnkronos.com/RSS_Ultimora.xml";
        }

        @Override
        protected String doInBackground(String[]... params) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            if (TextUtils.isEmpty(urlLink))
                return "false";

            try {
                if (!urlLink.startsWith("http://") && !urlLink.startsWith("https://"))
                    urlLink = "http://" + urlLink;

                URL url = new URL(urlLink);
                // The cast to HttpsURLConnection holds because the address uses the https scheme.
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                InputStream inputStream = connection.getInputStream();
                mFeedModelList = other.parseFeed(inputStream);
                return "true";
            } catch (IOException | XmlPullParserException e) {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String success) {
            if(success.equals("true")) {
                mRecyclerView.setAdapter(new rssAdapter(mActivity, mContext, mFeedModelList));
            } else {
                ultimora.setVisibility(View.GONE);
            }

            loopNotizie.clearAnimation();
        }

        @Override
        protected void onBackgroundError(Exception e) {
            // Ends the same way as a "false" result: the section is hidden and the rotation stops.
            ultimora.setVisibility(View.GONE);
            loopNotizie.clearAnimation();
        }
    }
}
