/*
 * Tests the home screen's category list, its newspaper tiles and the search bar, and provides
 * text-polling helpers that the other tests share. The helpers walk the view tree looking for a
 * TextView with an exact text, advancing the main looper in 100 ms steps, so a snackbar that
 * appears or ends later can be waited for. Host.rows gives each row as "Name (count): titles", so
 * one assertion covers the order and content of the whole list.
 */
package com.tormeno.giornali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.giornali.service.serviceDB;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Whether a snackbar with this text shows on the screen. */
    static boolean snackbar(Activity screen, String text) throws Exception {
        return shows(screen.getWindow().getDecorView(), text);
    }

    /** Whether this text shows in the window within five seconds, as a snackbar does once the looper runs. */
    static boolean shows(View window, String text) throws Exception {
        return within(window, text, true);
    }

    /** Whether this text is gone from the window within five seconds, as a snackbar's once it ends. */
    static boolean ends(View window, String text) throws Exception {
        return within(window, text, false);
    }

    /**
     * Stops as soon as the text's presence matches shown. The result comes from one last check
     * after the loop, so a timeout returns false for the caller to assert instead of throwing.
     */
    private static boolean within(View window, String text, boolean shown) throws Exception {
        for (int i = 0; i < 50 && contains(window, text) != shown; i++) {
            Host.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return contains(window, text) == shown;
    }

    /**
     * Depth-first over the view tree; a TextView matches only when its whole text equals the given
     * one, so a longer text that contains it does not count.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void homeListsCategoriesInOrderWithTheirNewspapersSorted() throws Exception {
        // A serviceDB row with "0" as its last field makes newspaper 4 a favourite, so it shows in
        // Preferiti as well as in its own Sport row.
        serviceDB db = new serviceDB(context);
        db.open();
        db.inserisciGiornale("4", "Tutto Calcio", "calcio.png", "https://www.tuttocalcio.example/", "calcio", "0");
        db.close();

        Activity home = Host.launch();

        assertEquals(List.of(
                "Preferiti (1): Tutto Calcio",
                "Personali (0):",
                "Nazionali (3): Gazzetta Nazionale, Il Corriere Serale, Il Quotidiano del Mattino",
                "Sport (2): Corsa e Motori, Tutto Calcio",
                "Economia (1): Il Sole della Borsa",
                "Agenzie (1): Agenzia Notizie Italia"), Host.rows(home));
        // Host.count reads the adapter's item count, which is one more than the six rows listed
        // above.
        assertEquals(7, Host.count(home.findViewById(R.id.categorie)));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aTileBoundAgainToANewspaperWithoutImageDropsTheOldLogo() throws Exception {
        RecyclerView newspapers = Host.bind(Host.launch().findViewById(R.id.categorie), 2).findViewById(R.id.newspapers);
        RecyclerView.Adapter adapter = newspapers.getAdapter();
        // The tile is created, measured at 240 by 180 and laid out by hand, so its image view has
        // a real size before it is bound.
        RecyclerView.ViewHolder tile = adapter.createViewHolder(newspapers, 0);
        tile.itemView.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        tile.itemView.layout(0, 0, 240, 180);
        ImageView image = tile.itemView.findViewById(R.id.imageGiornale);
        adapter.bindViewHolder(tile, 0);
        Drawable placeholder = image.getDrawable();
        // The logo arrives later, so this waits up to 50 rounds of 100 ms real time, idling the
        // looper each round, until the drawable changes from the placeholder.
        for (int i = 0; i < 50 && image.getDrawable() == placeholder; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Drawable logo = image.getDrawable();
        assertNotSame(placeholder, logo);

        // Rebinding the same holder to position 1, a newspaper with no image, must replace the old
        // logo rather than keep it, and the name text becomes visible.
        adapter.bindViewHolder(tile, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Il Corriere Serale", Host.text(tile.itemView, R.id.nomeGiornale));
        assertEquals(View.VISIBLE, tile.itemView.findViewById(R.id.nomeGiornale).getVisibility());
        assertNotSame(logo, image.getDrawable());
    }

    @Test
    public void optionsHideTheFavouriteAndPersonalRows() throws Exception {
        // With both rows off, Nazionali comes first and only four rows remain.
        context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putBoolean("showPreferiti", false).putBoolean("showPersonali", false).commit();

        List<String> rows = Host.rows(Host.launch());

        assertEquals("Nazionali (3): Gazzetta Nazionale, Il Corriere Serale, Il Quotidiano del Mattino", rows.get(0));
        assertEquals(4, rows.size());
    }

    @Test
    public void searchFiltersByTitleOrKeywordsAndTheIconClearsIt() throws Exception {
        Activity home = Host.launch();
        shadowOf(home).clickMenuItem(R.id.search);
        assertEquals(View.VISIBLE, home.findViewById(R.id.bar_search).getVisibility());
        EditText input = home.findViewById(R.id.inputSearch);

        // Trailing spaces are trimmed in the field itself. "pallone" is not in any title shown, so
        // Tutto Calcio matches on its keywords. Rows without a match are left out, but Preferiti
        // and Personali stay with a count of 0.
        input.setText("pallone  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("pallone", input.getText().toString());
        assertEquals(List.of("Preferiti (0):", "Personali (0):", "Sport (1): Tutto Calcio"), Host.rows(home));

        // The search button does what the keyboard's send action does, and the match ignores case.
        input.setText("CORRIERE");
        home.findViewById(R.id.searchButton).performClick();
        // Index 2, because the Preferiti and Personali rows come first.
        assertEquals("Nazionali (1): Il Corriere Serale", Host.rows(home).get(2));

        // An ACTION_UP at the field's right edge counts as a tap on the clear icon; it empties the
        // field and brings back all six rows.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, input.getRight(), 0, 0));
        assertEquals("", input.getText().toString());
        assertEquals(6, Host.rows(home).size());
    }

    @Test
    public void searchNeedsThreeCharacters() throws Exception {
        Activity home = Host.launch();
        EditText input = home.findViewById(R.id.inputSearch);

        // "ab " trims to two characters, one short of the minimum, so a snackbar shows and the
        // list keeps all six rows.
        input.setText("ab ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);

        assertTrue(snackbar(home, "Inserisci almeno 3 caratteri"));
        assertEquals(6, Host.rows(home).size());
    }
}
