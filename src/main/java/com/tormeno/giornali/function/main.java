/*
 * Offers static helpers that activities call for network checks, confirmation and input dialogs,
 * opening links and sharing. The add and remove dialogs write to the database through serviceDB
 * and, on success, send an updateMain local broadcast carrying updated=true. Opening a link keeps
 * a visit count in the Login shared preferences and, when enabled, shows an interstitial from
 * serviceInterstitial before the link opens. The error and exit paths hand a parameter map and a
 * target activity to serviceOpen.getInterstialAd. User-facing text is in Italian, and problems are
 * reported with a Snackbar.
 */
package com.tormeno.giornali.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.tormeno.giornali.R;
import com.tormeno.giornali.activity.activityErrore;
import com.tormeno.giornali.activity.activityStart;
import com.tormeno.giornali.service.serviceDB;
import com.tormeno.giornali.service.serviceInterstitial;
import com.tormeno.giornali.service.serviceOpen;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class main {

  /**
   * Returns true when offline: there is no connectivity service, no active network, or one that is
   * neither connected nor connecting. Callers treat true as the no-network case.
   */
  public static boolean checkConnettivity(Context mContext) {
    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = (cm != null ? cm.getActiveNetworkInfo() : null);
    return (ni == null || !ni.isConnectedOrConnecting());
  }

  /**
   * True also means no connection here. It is true when there is no active network, when that
   * network is unavailable, or when it is available but not connected. It is false only for an
   * available, connected network.
   */
  public static boolean checkConnection(Context context) {
    final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable()) {
      return !connMgr.getActiveNetworkInfo().isConnected();
    } else {
      return true;
    }
  }

  /**
   * Puts title and message under the keys errortitle and errormessage. It hands them, with
   * activityErrore and the caller's activity and context, to serviceOpen.getInterstialAd.
   */
  public static void callErrorPage(Activity mActivity, Context mContext, String title, String message) {
    final Map<String, String> params = new HashMap<>();
    params.put("errortitle", title);
    params.put("errormessage", message);
    serviceOpen.getInterstialAd(mActivity, mContext, activityErrore.class, params, true);
  }

  public static void closeApplications(Context mContext, Activity mActivity) {
    final Dialog dialog = new Dialog(mContext);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // With cancelling off, back presses and touches outside leave the dialog open, so only the No
    // and Si buttons close it.
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.dialog_request);
    // The transparent window background is set only from KITKAT on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
    TextView title = dialog.findViewById(R.id.text_title);
    title.setText("Logout");
    TextView dialogText = dialog.findViewById(R.id.text_dialog);
    dialogText.setText("Sei sicuro di voler chiudere?");
    Button btnNo = dialog.findViewById(R.id.btn_dialog_no);
    btnNo.setText("No");
    btnNo.setOnClickListener(v -> dialog.dismiss());
    Button btnYes = dialog.findViewById(R.id.btn_dialog_ok);
    btnYes.setText("Si");
    // Si dismisses the dialog first, then passes a single EXITALL entry with activityStart to
    // serviceOpen.getInterstialAd.
    btnYes.setOnClickListener(v -> {
      dialog.dismiss();
      final Map<String, String> params = new HashMap<>();
      params.put("EXITALL", "EXITALL");
      serviceOpen.getInterstialAd(mActivity, mContext, activityStart.class, params, true);
    });
    dialog.show();
  }

  public static void addPersonale(Context mContext) {
    final Dialog dialog = new Dialog(mContext, R.style.DialogTheme);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Swipe-to-dismiss is requested only on KITKAT_WATCH and later. Both window features are
    // requested before setContentView, as Android requires.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
      dialog.requestWindowFeature(Window.FEATURE_SWIPE_TO_DISMISS);
    }
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.dialog_add);
    final TextView inputTitolo = dialog.findViewById(R.id.inputTitolo);
    final TextView inputLink = dialog.findViewById(R.id.inputLink);
    ImageView btnCancel = dialog.findViewById(R.id.close);
    btnCancel.setOnClickListener(v -> dialog.dismiss());
    Button btnAnnulla = dialog.findViewById(R.id.btn_close);
    btnAnnulla.setOnClickListener(v -> dialog.dismiss());
    Button btnSalva = dialog.findViewById(R.id.btn_save);
    btnSalva.setOnClickListener(v -> {
      // Runs of whitespace collapse to one space, then the text is trimmed. For example, "  Il
      // Sole " becomes "Il Sole". The link keeps its case.
      String titolo = inputTitolo.getText().toString().replaceAll("\\s+", " ").trim();
      String link = inputLink.getText().toString().replaceAll("\\s+", " ").trim();
      // The cleaned text is written back, so the fields show exactly what will be checked and
      // saved.
      inputTitolo.setText(titolo);
      inputLink.setText(link);
      Random r = new Random();
      // nextInt(2001) yields 0 to 2000, so the id runs from 1000 to 3000 inclusive. It is drawn on
      // every tap, even when validation then fails.
      int casuale = r.nextInt(2001) + 1000;
      // The length test already covers the empty case. A title such as " ab " trims to "ab",
      // length 2, and is rejected before the link is looked at.
      if (titolo.equals("") || titolo.length() < 3) {
        Snackbar.make(dialog.findViewById(R.id.dialogLayout), "Almeno 3 caratteri per il Titolo", Snackbar.LENGTH_LONG).setAction("Action", null).show();
      } else {
        if (!other.isValidLink(link)) {
          Snackbar.make(dialog.findViewById(R.id.dialogLayout), "L'indirizzo URL non \u00e8 valido", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        } else {
          // The database is opened and closed around this one insert. The random id, the title and
          // the link go in, and the other arguments are fixed.
          serviceDB myServiceDB = new serviceDB(mContext);
          myServiceDB.open();
          long l = myServiceDB.inserisciGiornale(String.valueOf(casuale), titolo, "", link, "", "100");
          myServiceDB.close();
          // A result of -1 counts as failure. On success the fields are cleared but the dialog
          // stays open, so several entries can be added in a row.
          if (l != -1) {
            inputTitolo.setText(null);
            inputLink.setText(null);
            Snackbar.make(dialog.findViewById(R.id.dialogLayout), String.format("%s aggiunto ai personali", titolo), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            // The broadcast goes through LocalBroadcastManager, so only receivers registered with
            // it inside this app get it.
            Intent msg = new Intent("updateMain");
            msg.putExtra("updated", true);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(msg);
          } else {
            Snackbar.make(dialog.findViewById(R.id.dialogLayout), "Si \u00e8 verificato un problema, riprova", Snackbar.LENGTH_LONG).setAction("Action", null).show();

          }
        }
      }
    });
    dialog.show();
  }

  /**
   * mContext must be an Activity whose layout has mainCoordinator, because both result messages
   * are shown there after a cast.
   */
  public static void removePersonale(Context mContext, String titolo, String idgiornale) {
    final Dialog dialog = new Dialog(mContext);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.dialog_request);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
    TextView title = dialog.findViewById(R.id.text_title);
    title.setText("RIMUOVI");
    TextView dialogText = dialog.findViewById(R.id.text_dialog);
    dialogText.setText(String.format("Sei sicuro di voler rimuovere '%s' dalla lista dei giornali personali?", titolo));
    Button btnNo = dialog.findViewById(R.id.btn_dialog_no);
    btnNo.setText("No");
    btnNo.setOnClickListener(v -> dialog.dismiss());
    Button btnYes = dialog.findViewById(R.id.btn_dialog_ok);
    btnYes.setText("Si");
    // Deletes by idgiornale, and the title appears only in the messages. The database is closed
    // and the dialog dismissed whether or not the delete returned -1.
    btnYes.setOnClickListener(v -> {
      serviceDB myServiceDB = new serviceDB(mContext);
      myServiceDB.open();
      long l = myServiceDB.cancellaGiornale(idgiornale);
      if (l != -1) {
        Snackbar.make(((Activity) mContext).findViewById(R.id.mainCoordinator), String.format("%s rimosso dai personali", titolo), Snackbar.LENGTH_LONG).setAction("Action", null).show();
        Intent msg = new Intent("updateMain");
        msg.putExtra("updated", true);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(msg);
      } else {
        Snackbar.make(((Activity) mContext).findViewById(R.id.mainCoordinator), "Si \u00e8 verificato un problema, riprova", Snackbar.LENGTH_LONG).setAction("Action", null).show();
      }
      myServiceDB.close();
      dialog.dismiss();
    });
    dialog.show();
  }

  /**
   * Every call counts one visit, whether or not an ad is shown.
   */
  public static void openWebLink(Activity mActivity, final Context mContext, String myURL) {
    // interstitial
    final SharedPreferences prefs = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    boolean boolInterstitial = prefs.getBoolean("interstitial", false);
    // When nothing is stored, interstitials are off and the interval is 10 visits.
    int intInterstitialAfter = prefs.getInt("interstitial_after", 10);
    // counter
    int u_visitCount = prefs.getInt("u_visitCount", 0);
    u_visitCount = u_visitCount + 1;
    editor.putInt("u_visitCount", u_visitCount);
    // apply writes the new count in the background. The local value is what the check below uses.
    editor.apply();
    // With the flag on and an interval of 10, visits 10, 20, 30 and so on show an ad. The stored
    // interval must be nonzero for the modulo.
    if (boolInterstitial && (u_visitCount % intInterstitialAfter) == 0) {
      final serviceInterstitial myServiceInterstitial = new serviceInterstitial(mContext);
      final InterstitialAd interstitialAd = myServiceInterstitial.getAd();
      // Without a ready ad the link opens at once, the same as when interstitials are off or the
      // count is not a multiple.
      if (interstitialAd != null) {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
          @Override
          public void onAdDismissedFullScreenContent() {
            // The link opens only after the ad is closed, and delAd and createAd are called on the
            // same service first.
            myServiceInterstitial.delAd();
            myServiceInterstitial.createAd();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myURL));
            mContext.startActivity(intent);
          }

          @Override
          public void onAdFailedToShowFullScreenContent(AdError adError) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myURL));
            mContext.startActivity(intent);
          }

          @Override
          public void onAdShowedFullScreenContent() {
          }
        });
        interstitialAd.show(mActivity);
      } else {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myURL));
        mContext.startActivity(intent);
      }
    } else {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myURL));
      mContext.startActivity(intent);
    }
  }

  /**
   * Builds a message containing url and the app name and offers it as plain text through a
   * chooser. If no app can take it, a Snackbar appears on view.
   */
  public static void shareLink(Context mContext, String url, View view) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    String shareBody = String.format("Leggi questa notizia: %s\n\nL'ho trovata utilizzando l'applicazione %s", url, mContext.getString(R.string.app_name));
    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
    intent.setType("text/plain");
    final Intent chooser = Intent.createChooser(intent, "Condividi con...");
    try {
      mContext.startActivity(chooser);
    } catch (ActivityNotFoundException e) {
      Snackbar.make(view, "Non hai nessuna applicazione istallata sul cellulare per condividere.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }
  }

  /**
   * Uses the same chooser flow as shareLink, but the text recommends the app and adds the
   * app_market string.
   */
  public static void openShare(Context mContext, View view) {
    final String textAppShare = "Ti consiglio " + mContext.getString(R.string.app_name) + ", scaricala da: " + mContext.getString(R.string.app_market);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_TEXT, textAppShare);
    intent.setType("text/plain");
    final Intent chooser = Intent.createChooser(intent, "Condividi con...");
    try {
      mContext.startActivity(chooser);
    } catch (ActivityNotFoundException e) {
      Snackbar.make(view, "Non hai nessuna applicazione istallata sul cellulare per condividere.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }
  }

}
