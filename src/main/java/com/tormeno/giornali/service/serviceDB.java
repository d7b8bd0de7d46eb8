/*
 * Wraps a SQLite database named Giornali with a single Preferiti table of saved newspapers. Each
 * row has an autoincrement r_id and text columns for id, title, image url, url, keywords and
 * category. Callers must call open before any insert, delete or query, because those methods use
 * the db field that open fills, and must call close when done. Rows are read by category for lists
 * and by id for a single entry.
 */
package com.tormeno.giornali.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class serviceDB {

    private static final String KEY_RIGAID = "r_id"; // Table PREFERITI
    private static final String KEY_ID = "id";
    private static final String KEY_TITOLO = "titolo";
    private static final String KEY_IMMAGINE = "imagen_url";
    private static final String KEY_URL = "url";
    private static final String KEY_KEYWORDS = "keywords";
    private static final String KEY_CATEGORIA = "categoria";

    private static final String DATABASE_NOME = "Giornali";
    private static final String DATABASE_TABELLA = "Preferiti";
    private static final int DATABASE_VERSIONE = 1;
    /**
     * The id column has no unique constraint, so inserting the same id twice stores two rows, and
     * cancellaGiornale then removes both.
     */
    private static final String DATABASE_CREAZIONE = "CREATE TABLE " +
            DATABASE_TABELLA +
            " (" +
            KEY_RIGAID + " integer primary key autoincrement, " +
            KEY_ID + " text, " +
            KEY_TITOLO + " text, " +
            KEY_IMMAGINE + " text, " +
            KEY_URL + " text, " +
            KEY_KEYWORDS + " text, " +
            KEY_CATEGORIA + " text);";

    private final DatabaseHelper DBHelper;
    /**
     * Stays null until open is called; every data method dereferences it.
     */
    private SQLiteDatabase db;

    public serviceDB(Context mContext) {
        DBHelper = new DatabaseHelper(mContext);
    }


    // Classe per Creare il Database
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context mContext) {
            // SQLiteOpenHelper creates the database file on the first getWritableDatabase call and
            // runs onCreate at that point.
            super(mContext, DATABASE_NOME, null, DATABASE_VERSIONE);
        }

        @Override
        public void onCreate(SQLiteDatabase dbase) {
            try {
                // An SQL error here is only printed and not rethrown, so the helper still treats
                // the database as created.
                dbase.execSQL(DATABASE_CREAZIONE);  // Esegui QUERY creazione tabelle
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase dbase, int oldVersion, int newVersion) {
            // funziona solo se SOSTITUISCI invece di aggiornare.
            onCreate(dbase);
        }
    }


    // Apre il database
    public void open() throws SQLException {
        // getWritableDatabase returns the same open instance on repeated calls, and creates or
        // upgrades the file on first use.
        db = DBHelper.getWritableDatabase();
    }


    // Chiude il database
    public void close() {
        // Closing the helper also closes the database that db points to, so open must be called
        // again before further use.
        DBHelper.close();
    }


    // Inserisce un nuovo elemento nel database
    public long inserisciGiornale(String id, String titolo, String img, String url, String keywords, String categoria) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_TITOLO, titolo);
        initialValues.put(KEY_IMMAGINE, img);
        initialValues.put(KEY_URL, url);
        initialValues.put(KEY_KEYWORDS, keywords);
        initialValues.put(KEY_CATEGORIA, categoria);

        // Returns the new r_id, or -1 if the row could not be written.
        return db.insert(DATABASE_TABELLA, null, initialValues);
    }


    // Cancella Elemento dal Database
    public long cancellaGiornale(String id) {
        // Returns the number of rows removed, widened to long; this is 0 when no row has that id.
        return db.delete(DATABASE_TABELLA, KEY_ID + "=?", new String[]{id});
    }


    // Ottiene tutti gli elementi di una categoria dal database
    Cursor ottieniGiornali(String categoria) {
        // Has package access and is called from serviceJson. Only rows whose categoria equals the
        // argument exactly are returned. The sort column name is already lowercase, so rows follow
        // SQLite's default binary order, where "Zeta" comes before "abc".
        return db.query(
                DATABASE_TABELLA, // Nome TABELLA
                new String[]{
                        KEY_RIGAID,  // Selezione Righe
                        KEY_ID,      // Selezione RIGA ID
                        KEY_TITOLO,
                        KEY_IMMAGINE,
                        KEY_URL,
                        KEY_KEYWORDS,
                        KEY_CATEGORIA
                },
                KEY_CATEGORIA + "=?",   // Where selettore
                new String[]{categoria},
                null,
                null,
                KEY_TITOLO.toLowerCase() + " ASC" // Sort by KEY_TITOLO ASC (A-Z)
        );
    }



    // Ottiene informazioni elemento dal database
    public Cursor ottieniGiornale(String id) throws SQLException {
        Cursor mCursor = db.query(true,  // Distinct
                DATABASE_TABELLA, // Nome TABELLA
                new String[]{
                        KEY_RIGAID,  // Selezione Righe
                        KEY_ID,  // Selezione RIGA ID
                        KEY_TITOLO,
                        KEY_IMMAGINE,
                        KEY_URL,
                        KEY_KEYWORDS,
                        KEY_CATEGORIA
                },
                KEY_ID + "=?",   // Select Where (id)
                new String[]{id},
                null,  // Group by (null = NO OPERATION)
                null,  // Having (null = NO HAVING)
                null,  // Sort Order
                null  // Limit
        );

        // moveToFirst places the cursor on the first matching row so callers can read columns
        // straight away. With no match it returns false, and reading a column then throws.
        if (mCursor != null) {
            // Sposta primo Cursore
            mCursor.moveToFirst();
        }

        return mCursor;
    }

}
