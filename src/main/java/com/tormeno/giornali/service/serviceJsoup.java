/*
 * Makes HTTP GET requests with Jsoup, using the user_agent resource and a referrer supplied by the
 * caller. On status 200 it returns the body, and otherwise a short marker string naming the
 * outcome. getJson returns bytes and is used by serviceFile.storeFile, which compares them against
 * these markers to decide whether to save. getContent returns the body as text. Both run
 * synchronously on the calling thread.
 */
package com.tormeno.giornali.service;

import android.content.Context;
import android.os.StrictMode;

import com.tormeno.giornali.R;
import com.tormeno.giornali.function.other;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class serviceJsoup {

    static byte[] getJson(Context mContext, String url, String refer) {
        // The thread policy is opened up so the blocking request is not rejected when it runs on
        // the main thread. The relaxed policy stays in force for that thread after the call
        // returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        byte[] doc;

        try {
            // The 25000 ms timeout covers connect and read, maxBodySize 0 removes the size limit,
            // and ignoreContentType accepts non-HTML bodies. Status codes of 400 and above make
            // execute throw an IOException. The "notFound" branch therefore covers other non-200
            // answers, such as an unfollowed 3xx redirect.
            Connection.Response response = Jsoup.connect(url)
                    .timeout(25000)
                    .maxBodySize(0)
                    .userAgent(mContext.getString(R.string.user_agent))
                    .header("Accept", "*/*")
                    .header("Accept-Encoding", "gzip, deflate")
                    .referrer(refer)
                    .ignoreContentType(true)
                    .followRedirects(false)
                    .execute();
            if (response != null) {
                if (response.statusCode() == 200) {
                    doc = response.bodyAsBytes();
                } else {
                    doc = other.toByte("notFound");
                }
            } else {
                doc = other.toByte("noResponse");
            }
        } catch (SocketTimeoutException e) {
            doc = other.toByte("SocketTimeoutException");
        } catch (IOException e) {
            doc = other.toByte("IOException");
        } catch (Exception e) {
            doc = other.toByte("Exception");
        }
        return doc;
    }

    public static String getContent(Context mContext, String url, String refer) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Starts as "Exception" so that an unexpected exception, which the last catch ignores,
        // still returns that marker.
        String doc = "Exception";

        try {
            Connection.Response response = Jsoup.connect(url)
                    .timeout(25000)
                    .maxBodySize(0)
                    .userAgent(mContext.getString(R.string.user_agent))
                    .header("Accept", "*/*")
                    .header("Accept-Encoding", "gzip, deflate")
                    .referrer(refer)
                    .ignoreContentType(true)
                    .followRedirects(false)
                    .execute();
            if (response != null) {
                if (response.statusCode() == 200) {
                    // body() decodes the response as text, whereas getJson uses bodyAsBytes to
                    // keep the raw bytes.
                    doc = response.body();
                } else {
                    doc = "notFound";
                }
            } else {
                doc = "noResponse";
            }
        } catch (SocketTimeoutException e) {
            doc = "SocketTimeoutException";
        } catch (IOException e) {
            doc = "IOException";
        } catch (Exception ignored) { }
        return doc;
    }
}
