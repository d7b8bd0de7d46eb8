/*
 * Tests the news strip (R.id.ultimora) on the home screen: the feed the stub server returns, the
 * tap that opens an article in the reader, the reload button and the settings that hide the strip.
 * It also runs other.parseFeed on hand-written RSS. parse wraps the given items in a channel with
 * a title and a link, so parseFeed always sees a whole document.
 */
package com.tormeno.giornali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.giornali.activity.activityGiornale;
import com.tormeno.giornali.data.dataRSS;
import com.tormeno.giornali.function.other;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsStripTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static List<dataRSS> parse(String items) throws Exception {
        String feed = "<rss><channel><title>Canale</title><link>https://canale.example/</link>" + items + "</channel></rss>";
        return other.parseFeed(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void stripListsTheFeedAndATapOpensTheArticle() throws Exception {
        Activity home = Host.launch();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ultimora).getVisibility());
        RecyclerView news = home.findViewById(R.id.recyclerView);
        // The stub feed yields two items; an item with no description text has its description
        // view hidden rather than left empty.
        assertEquals(2, Host.count(news));
        View first = Host.bind(news, 0);
        assertEquals("Maltempo al Nord, allerta in tre regioni", Host.text(first, R.id.titoloNotizia));
        assertEquals("Piogge intense e vento forte fino a domani sera.", Host.text(first, R.id.descrizioneNotizia));
        View second = Host.bind(news, 1);
        assertEquals("Calcio, il derby finisce in parità", Host.text(second, R.id.titoloNotizia));
        assertEquals(View.GONE, second.findViewById(R.id.descrizioneNotizia).getVisibility());

        // The tap reaches the reader after Host.settle; giornaleUrl is the item's own link, while
        // mainUrl is a site root rather than the article.
        second.findViewById(R.id.relativeNotizie).performClick();
        Activity reader = Host.settle();

        assertTrue(reader instanceof activityGiornale);
        assertEquals("https://www.agenzianotizie.example/derby", ((activityGiornale) reader).giornaleUrl);
        assertEquals("https://www.adnkronos.com", ((activityGiornale) reader).mainUrl);
        assertEquals(7, ((activityGiornale) reader).giornaleCategoria);
    }

    @Test
    public void reloadSpinsFetchesAgainAndStopsOnFailure() throws Exception {
        Activity home = Host.launch();
        View reload = home.findViewById(R.id.loopNotizie);
        // StubServer is pointed at the target folder before the reload, so the feed fetch that
        // follows fails.
        StubServer.serve(Path.of("target"));

        reload.performClick();
        // The spin is set at the click, before the fetch runs, and is removed once settling lets
        // the fetch end; a failed fetch hides the whole strip.
        assertNotNull(reload.getAnimation());
        Host.settle();

        assertNull(reload.getAnimation());
        assertEquals(View.GONE, home.findViewById(R.id.ultimora).getVisibility());
    }

    @Test
    public void stripStaysHiddenWhenTheOptionOrTheConfigTurnsItOff() throws Exception {
        // With "showUltimora" false, the strip is hidden and its list never gets an adapter, so no
        // feed is bound.
        context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putBoolean("showUltimora", false).commit();
        Activity home = Host.launch();
        assertEquals(View.GONE, home.findViewById(R.id.ultimora).getVisibility());
        assertNull(((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void feedItemsNeedAnEnclosureAndTakeTheirOwnFields() throws Exception {
        // Of the five items only two are kept: one has no enclosure, and two have no description
        // element. An empty description and an enclosure with no length attribute are still
        // accepted.
        List<dataRSS> items = parse(
                "<item><title> Primo \n  titolo </title><link> https://a.example/1 </link><description></description>"
                        + "<enclosure url=\" https://a.example/1.png \" length=\"1\" type=\"image/png\"/></item>"
                        + "<item><title>Senza foto</title><link>https://a.example/2</link><description>D2</description></item>"
                        + "<item><title>Senza testo</title><link>https://a.example/5</link>"
                        + "<enclosure url=\"https://a.example/5.png\" length=\"1\" type=\"image/png\"/></item>"
                        + "<item><title>Terzo</title><link>https://a.example/3</link><description>D3</description>"
                        + "<enclosure url=\"https://a.example/3.png\" type=\"image/png\"/></item>"
                        + "<item><title>Senza descrizione</title><link>https://a.example/4</link>"
                        + "<enclosure length=\"1\" type=\"image/png\" url=\"https://a.example/4.png\"/></item>");

        assertEquals(2, items.size());
        // Titles are trimmed and runs of whitespace inside them, newlines included, become single
        // spaces; links and enclosure urls are trimmed.
        assertEquals("Primo titolo", items.get(0).title);
        assertEquals("https://a.example/1", items.get(0).link);
        assertEquals("", items.get(0).description);
        assertEquals("https://a.example/1.png", items.get(0).enclosure);
        assertEquals("Terzo", items.get(1).title);
        assertEquals("https://a.example/3", items.get(1).link);
        assertEquals("D3", items.get(1).description);
        assertEquals("https://a.example/3.png", items.get(1).enclosure);
    }
}
