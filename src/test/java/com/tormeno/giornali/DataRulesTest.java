/*
 * Tests the data layer without any screen. serviceCrypt.decrypt is checked against data that
 * StubServer encrypts with the app's my_iv string. serviceJson is checked on its parsing of
 * newspapers and categories, its filters and its sort orders. GIORNALI puts two newspapers in
 * category 1 and one in category 2, so each filter case can be read off by a count or an id.
 */
package com.tormeno.giornali;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tormeno.giornali.data.dataCategoria;
import com.tormeno.giornali.data.dataGiornale;
import com.tormeno.giornali.service.serviceCrypt;
import com.tormeno.giornali.service.serviceJson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Newspaper 2 matches both by title ("alfa") and by keyword ("Giorno"), and its lowercase
     * title tests the case-blind sort against "Zeta Sera".
     */
    private static final String GIORNALI = "{\"giornali\":["
            + "{\"id\":\"1\",\"titolo\":\"Zeta Sera\",\"imagen_url\":\"\",\"url\":\"u1\",\"keywords\":\"notte\",\"categoria\":\"1\"},"
            + "{\"id\":\"2\",\"titolo\":\"alfa Mattino\",\"imagen_url\":\"a.png\",\"url\":\"u2\",\"keywords\":\"Alba Giorno\",\"categoria\":\"1\"},"
            + "{\"id\":\"3\",\"titolo\":\"Beta Sport\",\"imagen_url\":\"\",\"url\":\"u3\",\"keywords\":\"calcio\",\"categoria\":\"2\"}]}";

    private byte[] decrypt(String plain) throws Exception {
        String iv = context.getString(R.string.my_iv);
        return new serviceCrypt(context).decrypt(StubServer.encrypt(plain.getBytes(StandardCharsets.UTF_8), iv));
    }

    @Test
    public void decryptDropsTheZeroPadding() throws Exception {
        // "città" is 6 UTF-8 bytes and must come back without any padding; the 16-byte text checks
        // that a full block loses none of its trailing bytes.
        assertArrayEquals("città".getBytes(StandardCharsets.UTF_8), decrypt("città"));
        assertArrayEquals("sixteen bytes!!!".getBytes(StandardCharsets.UTF_8), decrypt("sixteen bytes!!!"));
        // Input that is not hex decrypts to an empty array instead of throwing.
        assertEquals(0, new serviceCrypt(context).decrypt("not hex").length);
    }

    @Test
    public void newspapersMatchTheirCategoryAndTheSearchInTitleOrKeywords() {
        assertEquals(2, serviceJson.loadGiornali(context, GIORNALI, "1", "").size());
        // The search ignores case: "ALFA" finds "alfa Mattino".
        assertEquals("2", serviceJson.loadGiornali(context, GIORNALI, "1", "ALFA").get(0).getIDGiornale());
        assertEquals("2", serviceJson.loadGiornali(context, GIORNALI, "1", "giorno").get(0).getIDGiornale());
        // The category filter still applies, so "calcio", a keyword of newspaper 3 in category 2,
        // finds nothing in category 1.
        assertEquals(0, serviceJson.loadGiornali(context, GIORNALI, "1", "calcio").size());
        // JSON without the "giornali" key gives an empty list rather than an exception.
        assertEquals(0, serviceJson.loadGiornali(context, "{\"altro\":[]}", "1", "").size());
        // A category that has only its id, with no nome or ordine, is not loaded.
        assertEquals(0, serviceJson.loadCategorie("{\"categorie\":[{\"categoria\":\"1\"}]}").size());
    }

    @Test
    public void newspapersSortByNameIgnoringCaseAndCategoriesByOrder() {
        ArrayList<dataGiornale> giornali = serviceJson.loadGiornali(context, GIORNALI, "1", "");
        // Relies on dataGiornale comparing names without case, so "alfa Mattino" comes before
        // "Zeta Sera"; plain String order would put the uppercase Z first.
        Collections.sort(giornali);
        assertEquals("alfa Mattino", giornali.get(0).getNomeGiornale());

        ArrayList<dataCategoria> categorie = serviceJson.loadCategorie("{\"categorie\":["
                + "{\"categoria\":\"5\",\"nome\":\"Dieci\",\"ordine\":10},"
                + "{\"categoria\":\"6\",\"nome\":\"Nove\",\"ordine\":9}]}");
        // Categories sort by the number in "ordine", so 9 comes before 10; sorting by name
        // ("Dieci" < "Nove") or by text ("10" < "9") would give the opposite order.
        Collections.sort(categorie);
        List<String> names = new ArrayList<>();
        categorie.forEach(c -> names.add(c.getNomeCategoria()));
        assertEquals(List.of("Nove", "Dieci"), names);
    }
}
