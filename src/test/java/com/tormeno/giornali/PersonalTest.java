/*
 * Tests personal newspapers: adding them through a dialog that checks the title and address,
 * removing them with a long press on the home tile or from the reader's menu, and the reader menu
 * after an "updateMain" broadcast. storePersonal writes one straight into serviceDB before launch.
 * snackbarPasses waits for each dialog snackbar to appear and then to end, so the next fill cannot
 * be checked against an old message.
 */
package com.tormeno.giornali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormeno.giornali.activity.activityGiornale;
import com.tormeno.giornali.service.serviceDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static boolean dialogSays(Dialog dialog, String text) throws Exception {
        return HomeTest.shows(dialog.getWindow().getDecorView(), text);
    }

    /** Whether the dialog shows this snackbar and it then ends, as a user sees it out before going on. */
    private static boolean snackbarPasses(Dialog dialog, String text) throws Exception {
        View window = dialog.getWindow().getDecorView();
        return HomeTest.shows(window, text) && HomeTest.ends(window, text);
    }

    private static void fill(Dialog dialog, String titolo, String link) {
        ((TextView) dialog.findViewById(R.id.inputTitolo)).setText(titolo);
        ((TextView) dialog.findViewById(R.id.inputLink)).setText(link);
        dialog.findViewById(R.id.btn_save).performClick();
    }

    private void storePersonal() {
        serviceDB db = new serviceDB(context);
        db.open();
        db.inserisciGiornale("1500", "Il Mio Giornale", "", "https://mio.example/", "", "100");
        db.close();
    }

    @Test
    public void personalNewspapersAreAddedThroughTheDialogAndRemovedByALongPress() throws Exception {
        Activity home = Host.launch();
        shadowOf(home).clickMenuItem(R.id.action_personale);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The title is trimmed before the length check, so " ab " counts as two characters and is
        // refused.
        fill(dialog, " ab ", "https://mio.example/");
        assertTrue(snackbarPasses(dialog, "Almeno 3 caratteri per il Titolo"));
        // A plain phrase is not accepted as an address.
        fill(dialog, "Il Mio  Giornale", "mio giornale");
        assertTrue(snackbarPasses(dialog, "L'indirizzo URL non \u00e8 valido"));
        // The address is accepted despite the spaces around it and its uppercase scheme, and the
        // double space in the title becomes one, giving the name "Il Mio Giornale".
        fill(dialog, "Il Mio  Giornale", " HTTPS://Mio.example/ ");
        assertTrue(snackbarPasses(dialog, "Il Mio Giornale aggiunto ai personali"));
        // After a save the dialog stays open with the title cleared for another entry, and the
        // home list already shows the new row.
        assertTrue(dialog.isShowing());
        assertEquals("", ((TextView) dialog.findViewById(R.id.inputTitolo)).getText().toString());
        assertEquals("Personali (1): Il Mio Giornale", Host.rows(home).get(1));
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());

        View row = Host.bind(home.findViewById(R.id.categorie), 1);
        // A long press on the tile asks for a confirmation that names the newspaper; Ok removes
        // it, and home shows the snackbar and a count of 0.
        Host.bind(row.findViewById(R.id.newspapers), 0).findViewById(R.id.relativeGiornale).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(dialogSays(confirm, "Sei sicuro di voler rimuovere 'Il Mio Giornale' dalla lista dei giornali personali?"));
        confirm.findViewById(R.id.btn_dialog_ok).performClick();

        assertTrue(HomeTest.snackbar(home, "Il Mio Giornale rimosso dai personali"));
        assertEquals("Personali (0):", Host.rows(home).get(1));
    }

    @Test
    public void thePersonalRowHeadingOpensTheDialog() throws Exception {
        Activity home = Host.launch();
        // Row 1 is Personali; its heading opens the same add dialog as the menu item.
        Host.bind(home.findViewById(R.id.categorie), 1).findViewById(R.id.nomeCategoria).performClick();
        assertTrue(dialogSays(ShadowDialog.getLatestDialog(), "Aggiungi un giornale personale"));
    }

    @Test
    public void aPersonalNewspaperIsRemovedFromTheReaderMenu() throws Exception {
        storePersonal();
        Activity home = Host.launch();
        activityGiornale reader = ReaderTest.tapTile(home, 1, 0);
        Menu menu = ReaderTest.menu(reader);
        // For a personal newspaper only the remove item shows, and both favourite items stay
        // hidden.
        assertTrue(menu.findItem(R.id.personal_remove).isVisible());
        assertFalse(menu.findItem(R.id.fovourite_add).isVisible());
        assertFalse(menu.findItem(R.id.fovourite_remove).isVisible());

        shadowOf(reader).clickMenuItem(R.id.personal_remove);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();

        assertTrue(HomeTest.snackbar(reader, "Il Mio Giornale rimosso dai personali"));
        // After removal the menu is rebuilt without the remove item, and home, once back, shows an
        // empty Personali row.
        assertFalse(ReaderTest.menu(reader).findItem(R.id.personal_remove).isVisible());
        reader.onBackPressed();
        assertEquals("Personali (0):", Host.rows(Host.settle()).get(1));
    }

    @Test
    public void anUpdateWhileReadingHidesTheFavouriteItems() throws Exception {
        activityGiornale reader = ReaderTest.tapTile(Host.launch(), 2, 0);
        assertTrue(ReaderTest.menu(reader).findItem(R.id.fovourite_add).isVisible());

        // An "updateMain" broadcast with updated true, sent while reading, moves the open reader
        // to category 9999 and hides fovourite_add.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updateMain").putExtra("updated", true));

        assertFalse(ReaderTest.menu(reader).findItem(R.id.fovourite_add).isVisible());
        assertEquals(9999, reader.giornaleCategoria);
    }
}
