/*
 * Tests the privacy dialog asked at launch until it is accepted, and the options screen and menu
 * links. This covers the switches that write straight into the "Login" preferences, the links to
 * the store and privacy pages that count as visits, and sharing the app. opened and shared take
 * the next intent Robolectric recorded as started, so each must be called right after the action
 * that started it. Any earlier intent left unread would be returned in its place.
 */
package com.tormeno.giornali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.tormeno.giornali.activity.activityErrore;
import com.tormeno.giornali.activity.activityOpzioni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    private SharedPreferences login() {
        return context.getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    /** The link of the ACTION_VIEW intent the app has just started. */
    private String opened() throws Exception {
        // Settling first lets pending main-thread work that starts the intent run before the queue
        // is read.
        Host.settle();
        Intent intent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** The text the app has just shared through a chooser. */
    private String shared() {
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real ACTION_SEND intent in EXTRA_INTENT, so the text is read from
        // that inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void privacyIsAskedUntilAccepted() throws Exception {
        Activity home = Host.launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // The privacy link in the dialog opens the privacy page; when home comes back the same
        // dialog is still the latest, because it closes only through a button.
        privacy.findViewById(R.id.text_privacy).performClick();
        assertEquals(context.getString(R.string.app_url_privacy), opened());
        // The home screen stops and comes back, as on return from the privacy page
        Host.open(new Intent(context, activityOpzioni.class)).onBackPressed();
        assertEquals(home, Host.settle());
        assertEquals(privacy, ShadowDialog.getLatestDialog());

        // Ok stores "privacy" as true; after that, stopping and resuming home adds no shown
        // dialog.
        privacy.findViewById(R.id.btn_dialog_ok).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(login().getBoolean("privacy", false));
        int shown = ShadowDialog.getShownDialogs().size();
        Host.open(new Intent(context, activityOpzioni.class)).onBackPressed();
        Host.settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusingPrivacyLeadsToTheErrorScreen() throws Exception {
        Host.launch();
        // Refusing leads to activityErrore with "Privacy Policy" as its title.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_no).performClick();

        Activity error = Host.settle();

        assertTrue(error instanceof activityErrore);
        assertEquals("Privacy Policy", Host.text(error.getWindow().getDecorView(), R.id.errorTitle));
    }

    @Test
    public void switchesAreStoredAtOnceAndTheHomeListHonoursThem() throws Exception {
        Activity home = Host.launch();
        shadowOf(home).clickMenuItem(R.id.action_opzioni);
        Activity options = Host.settle();
        assertTrue(options instanceof activityOpzioni);
        assertEquals(View.VISIBLE, options.findViewById(R.id.relaUltima).getVisibility());

        // Each switch writes its key on the click, before the screen is left; "showPersonali" is
        // never written because its switch was not touched.
        options.findViewById(R.id.switchUltima).performClick();
        options.findViewById(R.id.switchPreferiti).performClick();
        options.findViewById(R.id.switchJavascript).performClick();
        assertFalse(login().getBoolean("showUltimora", true));
        assertFalse(login().getBoolean("showPreferiti", true));
        assertFalse(login().getBoolean("showJavascript", true));
        assertFalse(login().contains("showPersonali"));

        options.onBackPressed();
        assertEquals(home, Host.settle());
        // Back on home the Preferiti row is gone, so Personali comes first, and the strip is
        // hidden.
        assertEquals("Personali (0):", Host.rows(home).get(0));
        assertEquals(View.GONE, home.findViewById(R.id.ultimora).getVisibility());
    }

    @Test
    public void theNewsSwitchShowsOnlyWhenTheConfigHasTheStrip() throws Exception {
        // Opened here without the launch that goes through home, the options screen keeps the news
        // switch row hidden.
        Host.servers();
        Activity options = Host.open(new Intent(context, activityOpzioni.class));
        assertEquals(View.GONE, options.findViewById(R.id.relaUltima).getVisibility());
    }

    @Test
    public void linksOpenAndCountVisits() throws Exception {
        Activity home = Host.launch();
        int visits = login().getInt("u_visitCount", 0);
        shadowOf(home).clickMenuItem(R.id.action_applications);
        assertEquals(context.getString(R.string.market_applications), opened());
        shadowOf(home).clickMenuItem(R.id.action_review);
        assertEquals(context.getString(R.string.app_home_market), opened());
        shadowOf(home).clickMenuItem(R.id.action_privacy);
        assertEquals(context.getString(R.string.app_url_privacy), opened());
        // Each of the three menu links raises u_visitCount by one; the options screen's buttons
        // are checked only for the pages they open.
        assertEquals(visits + 3, login().getInt("u_visitCount", 0));

        Activity options = Host.open(new Intent(context, activityOpzioni.class));
        options.findViewById(R.id.other).performClick();
        assertEquals(context.getString(R.string.market_applications), opened());
        options.findViewById(R.id.review).performClick();
        assertEquals(context.getString(R.string.app_home_market), opened());
        options.findViewById(R.id.privacy).performClick();
        assertEquals(context.getString(R.string.app_url_privacy), opened());
    }

    @Test
    public void theAppIsSharedOrASnackbarSaysThereIsNoAppToShareWith() throws Exception {
        Host.servers();
        Activity options = Host.open(new Intent(context, activityOpzioni.class));
        options.findViewById(R.id.share).performClick();
        assertEquals("Ti consiglio Giornali, scaricala da: " + context.getString(R.string.app_market), shared());

        // With checkActivities on, Robolectric starts only intents that a registered activity
        // resolves; none resolves the chooser, so nothing starts and the screen reports it with a
        // snackbar.
        app.checkActivities(true);
        options.findViewById(R.id.share).performClick();
        assertNull(app.getNextStartedActivity());
        assertTrue(HomeTest.snackbar(options, "Non hai nessuna applicazione istallata sul cellulare per condividere."));
    }
}
