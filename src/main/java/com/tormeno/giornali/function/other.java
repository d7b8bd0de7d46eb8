/*
 * Gathers static helpers for the soft keyboard, UTF-8 byte conversion, day counts, RSS parsing, a
 * spinning image animation and web link checks. parseFeed walks the XML with a pull parser and
 * collects title, link, description and enclosure while inside an item. It turns each complete set
 * of four into a dataRSS. isValidLink is package-private and backs the link check in main.
 */
package com.tormeno.giornali.function;

import android.app.Activity;
import android.os.Build;
import android.util.Patterns;
import android.util.Xml;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.tormeno.giornali.data.dataRSS;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class other {

  public static void hideKeyboard(Activity activity) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    View view = activity.getCurrentFocus();
    // With nothing focused, a new View is used instead, so getWindowToken is never called on null.
    if (view == null) {
      view = new View(activity);
    }
    if (imm != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public static void showKeyboard(Activity activity) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    // toggleSoftInput toggles, so if the keyboard is already shown this call hides it.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
  }

  public static byte[] toByte(String string) {
    // Both branches encode as UTF-8. StandardCharsets exists only from KITKAT, so older versions
    // look the charset up by name.
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? string.getBytes(StandardCharsets.UTF_8) : string.getBytes(Charset.forName("UTF-8"));
  }

  public static String fromByte(byte[] bytes) {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? new String(bytes, StandardCharsets.UTF_8) : new String(bytes, Charset.forName("UTF-8"));
  }

  public static long daysDiff(Date pastDate) {
    // Counts whole days elapsed, truncated. A date 36 hours ago gives 1 and one 23 hours ago gives
    // 0, while a future date gives zero or a negative count.
    long diffInMillisec = Calendar.getInstance().getTimeInMillis() - pastDate.getTime();
    return TimeUnit.MILLISECONDS.toDays(diffInMillisec);
  }

  public static List<dataRSS> parseFeed(InputStream inputStream) throws XmlPullParserException,
    IOException {
    String title = null;
    String link = null;
    String description = null;
    String enclosure = null;
    boolean isItem = false;
    List<dataRSS> items = new ArrayList<>();
    try {
      XmlPullParser xmlPullParser = Xml.newPullParser();
      // With namespaces off, prefixed tags keep names such as media:content and never match the
      // four field names.
      xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      // A null encoding lets the parser detect the encoding itself.
      xmlPullParser.setInput(inputStream, null);
      // nextTag moves to the root start tag, which the loop's first next steps past.
      xmlPullParser.nextTag();
      while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
        int eventType = xmlPullParser.getEventType();
        String name = xmlPullParser.getName();
        // Text, comments and other nameless events are skipped.
        if (name == null) {
          continue;
        }
        if (eventType == XmlPullParser.END_TAG) {
          if (name.equalsIgnoreCase("item")) {
            isItem = false;
          }
          continue;
        }
        String result = "";
        String attribut = "";
        if (eventType == XmlPullParser.START_TAG) {
          if (name.equalsIgnoreCase("item")) {
            isItem = true;
            // An item takes no field from the one before it.
            title = link = description = enclosure = null;
            continue;
          }
          if (name.equalsIgnoreCase("enclosure")) {
            // The enclosure value is its url attribute, wherever it stands among the others.
            attribut = xmlPullParser.getAttributeValue(null, "url");
          }
        }
        // Reads the element's text, then moves on to its end tag. An empty element is at its end
        // tag already and leaves result as "".
        if (xmlPullParser.next() == XmlPullParser.TEXT) {
          result = xmlPullParser.getText();
          xmlPullParser.nextTag();
        }

        if (name.equalsIgnoreCase("title")) {
          title = result.replaceAll("\\s+", " ").trim();
        } else if (name.equalsIgnoreCase("link")) {
          link = result.trim();
        } else if (name.equalsIgnoreCase("description")) {
          description = result.replaceAll("\\s+", " ").trim();
        } else if (name.equalsIgnoreCase("enclosure")) {
          enclosure = attribut.trim();
        }
        // An item is added only once all four fields are set inside an item. Items that lack one,
        // such as an enclosure, are never added.
        if (title != null && link != null && description != null && enclosure != null) {
          if (isItem) {
            dataRSS item = new dataRSS(title, link, description, enclosure);
            items.add(item);
          }
          title = null;
          link = null;
          description = null;
          enclosure = null;
          // Clearing isItem here means fields read later in the same item cannot form a second
          // item until the next item start resets everything.
          isItem = false;
        }
      }
      return items;
    } finally {
      // The stream is closed in every case, including when parsing throws.
      inputStream.close();
    }
  }

  public static void rotateImage(ImageView imageView) {
    // Turns from 360 to 0 degrees around the image centre, once every 750 ms at constant speed,
    // repeating without end.
    RotateAnimation rotate = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotate.setInterpolator(new LinearInterpolator());
    rotate.setDuration(750);
    rotate.setRepeatCount(Animation.INFINITE);
    imageView.startAnimation(rotate);
  }

  /**
   * The string must parse as a java.net.URL and then pass both URLUtil.isValidUrl and
   * Patterns.WEB_URL. For example, "example.com" has no scheme, so the URL constructor throws and
   * the result is false.
   */
  static boolean isValidLink(String s) {
    boolean valid = true;
    try {
      URL url = new URL(s);
      if (!URLUtil.isValidUrl(url.toString()) || !Patterns.WEB_URL.matcher(url.toString()).matches()) {
        valid = false;
      }
    } catch (MalformedURLException e) {
      valid = false;
    }
    return valid;
  }

}
