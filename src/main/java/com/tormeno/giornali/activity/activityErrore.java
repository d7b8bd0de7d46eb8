/*
 * Shows an error screen whose title and message come from the "errortitle" and "errormessage"
 * extras of the starting intent. The toolbar navigation icon, the close button and the back key
 * all end in main.closeApplications with this activity. A banner is set up when the screen is
 * created, and an interstitial is prepared on each resume.
 */
package com.tormeno.giornali.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tormeno.giornali.R;
import com.tormeno.giornali.function.main;
import com.tormeno.giornali.service.serviceBanner;
import com.tormeno.giornali.service.serviceInterstitial;

public class activityErrore extends AppCompatActivity {

    private final Activity mActivity = this;
    private final Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_errore);

        //Inizializza il banner
        serviceBanner.getBannerAd(mContext);

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Opzioni");
        toolbar.setNavigationOnClickListener(view -> main.closeApplications(mContext, mActivity));

        //Testi
        Intent intent = getIntent();
        // A missing extra gives null here, and the matching TextView is then shown empty.
        String errorTitle = intent.getStringExtra("errortitle");
        String errorMessage = intent.getStringExtra("errormessage");

        ((TextView)findViewById(R.id.errorTitle)).setText(errorTitle);
        ((TextView)findViewById(R.id.errorMessage)).setText(errorMessage);
        ((Button)findViewById(R.id.close)).setOnClickListener(view -> main.closeApplications(mContext, mActivity));
    }

    //Ad
    @Override
    public void onResume() {
        super.onResume();
        // A new serviceInterstitial is built on every resume, but createAd is called only when
        // getAd returns null.
        serviceInterstitial interstitial = new serviceInterstitial(mContext);
        if(interstitial.getAd() == null) {
            interstitial.createAd();
        }
    }

    //Back key / Close button
    @Override
    public void onBackPressed() {
        main.closeApplications(mContext, mActivity);
    }
}
