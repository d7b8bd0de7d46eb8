/*
 * Options screen that reads and writes boolean switches in the "Login" shared preferences used by
 * activityMain, and offers links to the privacy page, the review page, other apps and sharing.
 * onCreate sets each checkbox from its stored value, and every click writes the new value with
 * apply. Toolbar navigation returns to activityMain through serviceOpen, and onResume repeats the
 * same connectivity check and interstitial setup as activityMain.
 */
package com.tormeno.giornali.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tormeno.giornali.R;
import com.tormeno.giornali.function.main;
import com.tormeno.giornali.service.serviceBanner;
import com.tormeno.giornali.service.serviceInterstitial;
import com.tormeno.giornali.service.serviceOpen;

public class activityOpzioni extends AppCompatActivity {

    private final Activity mActivity = this;
    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_opzioni);

        serviceBanner.getBannerAd(mContext);

        // Get toolbar view container
        Toolbar toolbar = findViewById(R.id.toolbar);
        // We need to pass it to the activity and set title
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Opzioni");

        // The toolbar's navigation tap opens activityMain through serviceOpen, with the last flag
        // true, rather than finishing this activity.
        toolbar.setNavigationOnClickListener(v -> serviceOpen.getInterstialAd(mActivity, mContext, activityMain.class, null, true));

        // Uses the same file and keys that activityMain and activityStart read, with the same
        // defaults: ultimora false and showUltimora true.
        final SharedPreferences sharedpreferences = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedpreferences.edit();

        RelativeLayout relaUltima = findViewById(R.id.relaUltima);
        final boolean ultima = sharedpreferences.getBoolean("ultimora", false);
        final boolean showUltima = sharedpreferences.getBoolean("showUltimora", true);
        final boolean showFavorite = sharedpreferences.getBoolean("showPreferiti", true);
        final boolean showPersonal = sharedpreferences.getBoolean("showPersonali", true);
        final boolean javascriptEnabled = sharedpreferences.getBoolean("showJavascript", true);

        // PRIVACY
        TextView menuPrivacy = findViewById(R.id.privacy);
        menuPrivacy.setOnClickListener(v -> main.openWebLink(mActivity, mContext, getString(R.string.app_url_privacy)));

        // REVIEW
        TextView menuReview = findViewById(R.id.review);
        menuReview.setOnClickListener(v -> main.openWebLink(mActivity, mContext, getString(R.string.app_home_market)));

        // OTHER APPS
        TextView menuAltrapp = findViewById(R.id.other);
        menuAltrapp.setOnClickListener(v -> main.openWebLink(mActivity, mContext, getString(R.string.market_applications)));

        // SHARE
        TextView menuShare = findViewById(R.id.share);
        menuShare.setOnClickListener(v -> main.openShare(mContext, findViewById(R.id.mainCoordinator)));

        // The breaking-news switch appears only when the remote config enabled ultimora; otherwise
        // its row is hidden and showUltimora keeps its stored value.
        if(ultima){
            relaUltima.setVisibility(View.VISIBLE);
            final CheckBox switchUltima = findViewById(R.id.switchUltima);
            switchUltima.setChecked(showUltima);
            switchUltima.setOnClickListener(v -> {
                // The checkbox has already toggled when the click arrives, so isChecked gives the
                // new state; setChecked repeats it and the preference mirrors it.
                if (switchUltima.isChecked()) {
                    switchUltima.setChecked(true);
                    editor.putBoolean("showUltimora", true);
                } else {
                    switchUltima.setChecked(false);
                    editor.putBoolean("showUltimora", false);
                }
                editor.apply();
            });
        } else {
            relaUltima.setVisibility(View.GONE);
        }

        // showPreferiti and showPersonali follow the same pattern: seeded from storage and saved
        // on every click.
        final CheckBox switchFavorite = findViewById(R.id.switchPreferiti);
        switchFavorite.setChecked(showFavorite);
        switchFavorite.setOnClickListener(v -> {
            if (switchFavorite.isChecked()) {
                switchFavorite.setChecked(true);
                editor.putBoolean("showPreferiti", true);
            } else {
                switchFavorite.setChecked(false);
                editor.putBoolean("showPreferiti", false);
            }
            editor.apply();
        });

        final CheckBox switchPersonal = findViewById(R.id.switchPersonali);
        switchPersonal.setChecked(showPersonal);
        switchPersonal.setOnClickListener(v -> {
            if (switchPersonal.isChecked()) {
                switchPersonal.setChecked(true);
                editor.putBoolean("showPersonali", true);
            } else {
                switchPersonal.setChecked(false);
                editor.putBoolean("showPersonali", false);
            }
            editor.apply();
        });

        // This box is inverted, so checked means showJavascript is false. A stored true, the
        // default, shows the box unchecked, and checking it stores false.
        final CheckBox switchJavascript = findViewById(R.id.switchJavascript);
        switchJavascript.setChecked(!javascriptEnabled);
        switchJavascript.setOnClickListener(v -> {
            if (switchJavascript.isChecked()) {
                switchJavascript.setChecked(true);
                editor.putBoolean("showJavascript", false);
            } else {
                switchJavascript.setChecked(false);
                editor.putBoolean("showJavascript", true);
            }
            editor.apply();
        });
    }

    // Creo il Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Reuses the main menu but hides the entry that would open this same screen again.
        MenuItem menuItem = menu.findItem(R.id.action_opzioni);
        menuItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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

    @Override
    public void onResume() {
        super.onResume();

        // Same check as activityMain when main.checkConnettivity reports true, but with fixed text
        // instead of the string resources.
        if(main.checkConnettivity(mContext)){
            main.callErrorPage(mActivity, mContext, "Non sei connesso", "Devi avere una connessione attiva per utilizzare l'applicazione");
        } else {
            serviceInterstitial mInterstitialAd = new serviceInterstitial(mContext);
            if(mInterstitialAd.getAd() == null){
                mInterstitialAd.createAd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling, unlike activityMain and activityStart,
        // which call main.closeApplications.
        super.onBackPressed();
    }
}
