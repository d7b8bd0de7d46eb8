/*
 * Turns JSON text into lists of categories and newspapers. loadCategorie reads the "categorie"
 * array. For category "0" or "100", loadGiornali reads rows saved in the serviceDB table. For any
 * other category it filters the "giornali" array by category and by a search term matched
 * case-insensitively against title and keywords. Parse errors are printed, and whatever was
 * collected up to that point is returned.
 */
package com.tormeno.giornali.service;

import android.content.Context;
import android.database.Cursor;

import com.tormeno.giornali.data.dataCategoria;
import com.tormeno.giornali.data.dataGiornale;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class serviceJson {

    public static ArrayList<dataCategoria> loadCategorie(String data_json) {

        ArrayList<dataCategoria> categorie = new ArrayList<>();

        try {
            // A malformed text, a missing key or a wrong type throws JSONException and ends the
            // loop, but entries added before the failing one stay in the list. For example, if the
            // third entry lacks "ordine", the first two categories are returned.
            JSONObject jo = new JSONObject(data_json);
            JSONArray jsonArr = jo.getJSONArray("categorie");
            for (int i = 0; i < jsonArr.length(); i++) {
                dataCategoria c = new dataCategoria();
                JSONObject jo_inside = jsonArr.getJSONObject(i);
                c.setIDCategoria(jo_inside.getString("categoria"));
                c.setNomeCategoria(jo_inside.getString("nome"));
                c.setOrdineCategoria(jo_inside.getInt("ordine"));
                categorie.add(c);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return categorie;
    }

    public static ArrayList<dataGiornale> loadGiornali(Context mContext, String data_json, String cat_selezionata, String ricerca) {

        ArrayList<dataGiornale> giornali = new ArrayList<>();

        // Categories "0" and "100" come from the local table rather than the JSON, so data_json
        // and ricerca are not used for them.
        if (cat_selezionata.equals("0")) {
            serviceDB db = new serviceDB(mContext);

            db.open();
            // This package-private method is reachable because both classes share the package.
            Cursor c = db.ottieniGiornali("0");

            if (c.moveToFirst()) {
                do {
                    dataGiornale g = new dataGiornale();
                    // Column indexes follow the projection in ottieniGiornali: index 0 is r_id and
                    // is skipped, then come id, titolo, imagen_url, url, keywords and categoria.
                    g.setIDGiornale(c.getString(1));
                    g.setNomeGiornale(c.getString(2));
                    g.setImageGiornale(c.getString(3));
                    g.setUrlGiornale(c.getString(4));
                    g.setKeyGiornale(c.getString(5));
                    g.setCategoriaGiornale(c.getString(6));
                    giornali.add(g);

                } while (c.moveToNext());
            }
            // The cursor is closed before the helper so it is released while the database is still
            // open.
            c.close();
            db.close();

        } else if (cat_selezionata.equals("100")) {
            serviceDB db = new serviceDB(mContext);

            db.open();
            Cursor c = db.ottieniGiornali("100");

            if (c.moveToFirst()) {
                do {
                    dataGiornale g = new dataGiornale();
                    g.setIDGiornale(c.getString(1));
                    g.setNomeGiornale(c.getString(2));
                    g.setImageGiornale(c.getString(3));
                    g.setUrlGiornale(c.getString(4));
                    g.setKeyGiornale(c.getString(5));
                    g.setCategoriaGiornale(c.getString(6));
                    giornali.add(g);

                } while (c.moveToNext());
            }
            c.close();
            db.close();
        } else {

            try {
                JSONObject jo = new JSONObject(data_json);
                JSONArray jsonArr = jo.getJSONArray("giornali");
                for (int i = 0; i < jsonArr.length(); i++) {
                    dataGiornale g = new dataGiornale();
                    JSONObject jo_inside = jsonArr.getJSONObject(i);
                    // The category match is exact and case-sensitive, while the search match
                    // ignores case.
                    if (jo_inside.getString("categoria").equals(cat_selezionata)) {
                        // An empty ricerca is contained in every string, so every entry of the
                        // category is returned. A search for "corriere" matches a title such as
                        // "Il Corriere".
                        if (jo_inside.getString("titolo").toLowerCase().contains(ricerca.toLowerCase()) ||
                                jo_inside.getString("keywords").toLowerCase().contains(ricerca.toLowerCase())) {
                            g.setIDGiornale(jo_inside.getString("id"));
                            g.setNomeGiornale(jo_inside.getString("titolo"));
                            g.setImageGiornale(jo_inside.getString("imagen_url"));
                            g.setUrlGiornale(jo_inside.getString("url"));
                            g.setKeyGiornale(jo_inside.getString("keywords"));
                            g.setCategoriaGiornale(jo_inside.getString("categoria"));
                            giornali.add(g);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON error ends the loop, and giornali keeps the entries matched before it.
                e.printStackTrace();
            }
        }

        return giornali;
    }
}
