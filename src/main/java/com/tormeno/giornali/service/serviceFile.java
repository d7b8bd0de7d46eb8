/*
 * Reads, writes and inspects files under the app's private files directory, with each path given
 * relative to it and starting with a slash. storeFile downloads a remote file through
 * serviceJsoup, putting the path into the url_json_file pattern. It saves the bytes only when they
 * are not one of the error marker strings. load reads a saved file and returns its text decrypted
 * through serviceCrypt.
 */
package com.tormeno.giornali.service;

import android.content.Context;

import com.tormeno.giornali.R;
import com.tormeno.giornali.function.other;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class serviceFile {

    public static String load(Context mContext, String path) {
        String content = null;
        // Paths are joined by plain concatenation, so "/json/locked.json" is appended directly
        // after the files directory.
        String file = mContext.getFilesDir() + path;
        
        try {
            InputStream in = new FileInputStream(new File(file));
            // The buffer is sized from available(), which for a local file is its remaining
            // length.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            content = new String(buffer);

            try {
                serviceCrypt mCrypt = new serviceCrypt(mContext);

                // The stored text is hex and decrypt turns it back into bytes. A failure here sets
                // null rather than returning partial text, and a missing or unreadable file also
                // leaves null.
                content = new String(mCrypt.decrypt(content));
            } catch (Exception e) { content = null; }

        } catch (IOException ignored) { }

        return content;
    }

    private static void save(Context mContext, String path, byte[] buffer) {
        String file = mContext.getFilesDir() + path;
        File dfile = new File(file);

        FileOutputStream save;
        try {
            // FileOutputStream replaces any existing file, so a new download overwrites the old
            // content.
            save = new FileOutputStream(dfile);
            save.write(buffer);
            save.close();
        } catch (IOException ignored) { }
    }

    public static boolean exist(Context mContext, String path) {
        String file = mContext.getFilesDir() + path;
        File dfile = new File(file);
        return dfile.exists();
    }

    public static Date lastModified(Context mContext, String path) {
        File file = new File(mContext.getFilesDir() + path);
        // For a missing file lastModified returns 0, which gives a Date at the epoch.
        return new Date(file.lastModified());
    }

    public static void storeFile(Context mContext, String path, boolean remake) {
        String url_file = mContext.getString(R.string.url_json_file);
        // The resource string is a format pattern, and its placeholder receives the relative path,
        // for example "/json/locked.json".
        url_file = String.format(url_file, path);
        String user_agent = mContext.getString(R.string.app_name);
        byte[] data = serviceJsoup.getJson(mContext, url_file, user_agent);

        String response = other.fromByte(data);
        // Error markers from serviceJsoup.getJson are not saved
        switch (response) {
            case "noResponse":
            case "notFound":
            case "Exception" :
            case "IOException" :
            case "SocketTimeoutException" :
                break;
            // Any other response, including an empty body, is written exactly as received.
            default:
                save(mContext, path, data);
                break;
        }
    }
}
