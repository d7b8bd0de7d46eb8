/*
 * Checks that leaving the app from the home, start and error screens goes through a confirmation
 * dialog, and that confirming closes every open screen. Confirming starts activityStart with the
 * "EXITALL" extra. After that, Host.settle finds no screen left and both home instances are
 * finishing.
 */
package com.tormeno.giornali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tormeno.giornali.activity.activityErrore;
import com.tormeno.giornali.activity.activityStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The exit dialog the screen has just opened. */
    private static Dialog exitDialog() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(HomeTest.shows(dialog.getWindow().getDecorView(), "Sei sicuro di voler chiudere?"));
        return dialog;
    }

    @Test
    public void backOnHomeAsksAndYesClosesEveryScreen() throws Exception {
        Activity first = Host.launch();
        // Opening a newspaper and going back leaves a second home above the first, so the exit has
        // to close both, not just the top one.
        ReaderTest.tapTile(first, 2, 0).onBackPressed();
        Activity home = Host.settle();
        assertNotSame(first, home);
        assertFalse(first.isFinishing());
        home.onBackPressed();
        Dialog dialog = exitDialog();
        // No closes the dialog and leaves the screen running.
        dialog.findViewById(R.id.btn_dialog_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        exitDialog().findViewById(R.id.btn_dialog_ok).performClick();
        Intent exit = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(activityStart.class.getName(), exit.getComponent().getClassName());
        assertEquals("EXITALL", exit.getStringExtra("EXITALL"));

        // No screen remains once the exit request has run, and the first home, still alive up to
        // here, is finishing too.
        assertNull(Host.settle());
        assertTrue(home.isFinishing());
        assertTrue(first.isFinishing());
    }

    @Test
    public void backOnTheStartScreenAsksToo() throws Exception {
        Host.servers();
        // setup() runs create, start and resume, so the back press reaches a fully resumed start
        // screen.
        Activity start = Robolectric.buildActivity(activityStart.class).setup().get();
        start.onBackPressed();
        exitDialog();
    }

    @Test
    public void errorScreenShowsWhatItIsGivenAndEveryWayOutAsks() throws Exception {
        Host.servers();
        Activity error = Host.open(new Intent(context, activityErrore.class)
                .putExtra("errortitle", "Titolo").putExtra("errormessage", "Messaggio"));
        assertEquals("Titolo", ((TextView) error.findViewById(R.id.errorTitle)).getText().toString());
        assertEquals("Messaggio", ((TextView) error.findViewById(R.id.errorMessage)).getText().toString());

        // The close button, the toolbar's first child view and back each bring up the same
        // question; dismissing each dialog keeps getLatestDialog pointing at the newest one.
        error.findViewById(R.id.close).performClick();
        exitDialog().dismiss();
        ((Toolbar) error.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        exitDialog().dismiss();
        error.onBackPressed();
        exitDialog();
    }
}
