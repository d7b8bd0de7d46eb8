/*
 * Stand-in for the Android system's part in running the app under Robolectric: the stand-in
 * servers started, the launcher intent sent to the launcher activity, then each screen that the
 * app itself starts opened and each that it finishes closed, the background tasks and the main
 * looper let run in between.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.giornali.R;
import com.tormeno.giornali.async.AsyncWorker;
import com.tormeno.giornali.service.serviceInterstitial;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

public final class Host {

    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    private Host() {
    }

    /** A new run of the app: the stand-in servers up, no screen open, no state left from a run before. */
    public static void servers() throws Exception {
        StubServer.start(Path.of(System.getProperty("basedir", ".")));
        screens.clear();
        // Robolectric resets Android's static state between tests, not the app's or a library's,
        // such as an earlier test's snackbar and broadcast receivers; a new process has none.
        new serviceInterstitial(RuntimeEnvironment.getApplication()).delAd();
        forget("com.google.android.material.snackbar.SnackbarManager", "snackbarManager");
        forget("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance");
    }

    /** Starts the servers and the app as its launcher icon does; returns the screen it lands on. */
    public static Activity launch() throws Exception {
        servers();
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static void forget(String singleton, String field) throws Exception {
        Field instance = Class.forName(singleton).getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens a screen of the app with this intent, as a start from the screen on top would. */
    public static Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(screen, intent).setup());
        if (below != null) {
            if (below.get().isFinishing()) {
                screens.remove(below);
                below.destroy();
            } else {
                below.stop();
            }
        }
        return settle();
    }

    /** Finishes every screen the app has open, as Android does for finishAffinity(). */
    static void finishAll() {
        screens.forEach(screen -> screen.get().finish());
    }

    /**
     * Lets the app run until it is idle, opening the screens it starts and closing those it
     * finishes; returns the screen on top. Other intents, such as links, stay for the caller.
     */
    public static Activity settle() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            for (int i = 0; i < 3; i++) {
                AsyncWorker.getInstance().getExecutorService().submit(() -> { }).get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent next = app.peekNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return open(app.getNextStartedActivity());
            }
            ActivityController<? extends Activity> top = screens.peek();
            if (top == null || !top.get().isFinishing()) {
                return top == null ? null : top.get();
            }
            screens.pop();
            top.pause().stop().destroy();
            // The screens below are stopped: those finished meanwhile close, the next one comes back
            while (screens.peek() != null && screens.peek().get().isFinishing()) {
                screens.pop().destroy();
            }
            if (screens.peek() != null) {
                screens.peek().restart().resume();
            }
        }
    }

    /** Each shown row of the home list as "name (count): newspaper, newspaper". */
    public static List<String> rows(Activity home) {
        RecyclerView categories = home.findViewById(R.id.categorie);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count(categories); i++) {
            View row = bind(categories, i);
            if (row.getVisibility() == View.VISIBLE) {
                RecyclerView newspapers = row.findViewById(R.id.newspapers);
                StringBuilder line = new StringBuilder(text(row, R.id.nomeCategoria) + " (" + text(row, R.id.counterCategoria) + "):");
                for (int j = 0; j < count(newspapers); j++) {
                    line.append(j == 0 ? " " : ", ").append(text(bind(newspapers, j), R.id.nomeGiornale));
                }
                rows.add(line.toString());
            }
        }
        return rows;
    }

    /** How many rows a list's adapter holds. */
    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at this position, made and bound by the list's own adapter, as it shows once scrolled to. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
