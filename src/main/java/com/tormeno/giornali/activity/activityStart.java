/*
 * Launch screen that refreshes two cached JSON files, then downloads, decrypts and stores a remote
 * config before opening activityMain. onCreate either closes the whole task when the EXITALL extra
 * asks it to, or runs the cache refresh and starts getAppConfig. The task ends by opening
 * activityMain through serviceOpen whether the config was applied, rejected or failed to download.
 */
package com.tormeno.giornali.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tormeno.giornali.R;
import com.tormeno.giornali.async.AsyncTask;
import com.tormeno.giornali.function.main;
import com.tormeno.giornali.function.other;
import com.tormeno.giornali.service.serviceCrypt;
import com.tormeno.giornali.service.serviceFile;
import com.tormeno.giornali.service.serviceJsoup;
import com.tormeno.giornali.service.serviceOpen;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class activityStart extends AppCompatActivity {

    private final Activity mActivity = this;
    private final Context mContext = this;

    private class getAppConfig extends AsyncTask<String[], String, String> {

        @Override
        protected String doInBackground(String[]... params) {
            // Fetches config.json from the address built with the url_json_file format and returns
            // either its content or one of the failure strings checked below.
            return serviceJsoup.getContent(mContext, String.format(getString(R.string.url_json_file), "/json/config.json"), getString(R.string.app_name));
        }

        @Override
        protected void onPostExecute(String json) {
            // These five strings mark a failed fetch; the stored settings stay as they were.
            switch (json){
                case "IOException" :
                case "SocketTimeoutException" :
                case "Exception" :
                case "noResponse" :
                case "notFound" :
                    break;
                default:
                    try {

                        serviceCrypt mCrypt = new serviceCrypt(mContext);
                        // Only the first object of the decrypted array is read. Its four values
                        // overwrite the preferences; ultimora, for example, gates the news strip
                        // in activityMain and activityOpzioni.
                        String data = new String(mCrypt.decrypt(json));

                        JSONArray jsonArray  = new JSONArray(data);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        SharedPreferences sharedpreferences = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();

                        editor.putBoolean("ultimora", jsonObject.getBoolean("ultimora"));
                        editor.putBoolean("banner", jsonObject.getBoolean("banner"));
                        editor.putBoolean("interstitial", jsonObject.getBoolean("interstitial"));
                        editor.putInt("interstitial_after", jsonObject.getInt("interstitial_after"));
                        editor.apply();

                    } catch (Exception e) {
                        // An invalid configuration keeps the stored settings
                    }
                    break;
            }
            // Reached on every result, so startup continues even without a new config.
            serviceOpen.getInterstialAd(mActivity, mContext, activityMain.class, null, true);
        }

        @Override
        protected void onBackgroundError(Exception e) {
            // An exception in the background step also moves on to activityMain.
            serviceOpen.getInterstialAd(mActivity, mContext, activityMain.class, null, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent whose EXITALL extra equals "EXITALL" closes every activity in the task instead
        // of starting up.
        String action = getIntent().getStringExtra("EXITALL");
        if(action != null && action.equals("EXITALL")){
            finishAffinity();
            finish();
        } else {
            setContentView(R.layout.act_start);

            String file1 = "/json/categorie.json";
            String file2 = "/json/giornali.json";

            boolean existDir = serviceFile.exist(mContext, "/json");
            boolean existFile1 = serviceFile.exist(mContext, file1);
            boolean existFile2 = serviceFile.exist(mContext, file2);

            // The json directory is created under getFilesDir before storeFile writes into it.
            if(!existDir){
                File mainDirectory = new File(getFilesDir() + "/json");
                mainDirectory.mkdirs();
            }

            // A missing file is stored with the flag false. An existing one is stored again with
            // true only when other.daysDiff gives more than 6 days since it changed: 7 days
            // refreshes it, 6 does not.
            if(!existFile1){
                serviceFile.storeFile(mContext, file1, false);
            } else {
                Date lastModified = serviceFile.lastModified(mContext, file1);
                long daysDiff = other.daysDiff(lastModified);
                if (daysDiff > 6) {
                    serviceFile.storeFile(mContext, file1, true);
                }
            }

            // The same rule applies to giornali.json.
            if(!existFile2){
                serviceFile.storeFile(mContext, file2, false);
            } else {
                Date lastModified = serviceFile.lastModified(mContext, file2);
                long daysDiff = other.daysDiff(lastModified);
                if (daysDiff > 6) {
                    serviceFile.storeFile(mContext, file2, true);
                }
            }

            new getAppConfig().execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same offline handling as activityMain; getAppConfig has already been started from
        // onCreate.
        if(main.checkConnettivity(mContext)){
            main.callErrorPage(mActivity, mContext, getString(R.string.offline_title),  String.format(getString(R.string.offline_msg), getString(R.string.app_name)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back leaves through main.closeApplications rather than the default handling.
        main.closeApplications(mContext, this);
    }
}
