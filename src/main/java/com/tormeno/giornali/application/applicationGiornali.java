package com.tormeno.giornali.application;

import android.app.Application;

import com.tormeno.giornali.service.serviceBlock;

/**
 * The app's Application: it gives the reader the list of blocked hosts from serviceBlock.
 */
public class applicationGiornali extends Application {

    private static applicationGiornali instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The hosts of locked.json, each after a colon; serviceBlock fetches it when missing or old. */
    public static String getBlockerURL() {
        return serviceBlock.blockerUrl(instance);
    }
}
