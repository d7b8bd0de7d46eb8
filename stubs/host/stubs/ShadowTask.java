/*
 * Stand-in for Android's part in Activity.finishAffinity(): Robolectric's own shadow finishes only
 * the activity that calls it, where Android finishes every screen of the app's task; so each screen
 * that Host holds is finished too. Registered for every run in robolectric.properties.
 */
package stubs;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowTask extends ShadowActivity {

    @Implementation
    @Override
    protected void finishAffinity() {
        Host.finishAll();
        super.finishAffinity();
    }
}
