/*
 * Robolectric tests of the app's start: the launcher screen downloads the JSON data files and the
 * config, writes the files under the app's files and the config into the "Login" preferences, then
 * hands over to home, or to the error screen when offline. stored writes a file and backdates it,
 * so a test can tell which files are fetched again by age; serveCopy serves an editable copy of
 * the data so a download can fail or a config be incomplete.
 */
package com.tormeno.giornali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.tormeno.giornali.activity.activityErrore;
import com.tormeno.giornali.activity.activityMain;
import com.tormeno.giornali.activity.activityStart;
import com.tormeno.giornali.service.serviceFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A new folder per test, removed afterwards, so edited data never reaches another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences login() {
        return context.getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    /** A copy of the stand-in server's data, served from now on. */
    private Path serveCopy() throws Exception {
        // servers starts on the default data; serve then switches to the copy made here.
        Host.servers();
        Path data = folder.newFolder("data").toPath();
        Files.createDirectories(data.resolve("json"));
        try (var files = Files.list(Path.of("stubs/data/json"))) {
            // The cast lets the for-each walk the stream, and the try closes the directory
            // listing.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve("json").resolve(file.getFileName()));
            }
        }
        StubServer.serve(data);
        return data;
    }

    private File stored(String name, String content, long daysOld) throws Exception {
        File file = new File(context.getFilesDir(), "json/" + name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
        // The extra hour keeps the age past the day mark; daysOld 6 gives six days and one hour.
        file.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld) - TimeUnit.HOURS.toMillis(1));
        return file;
    }

    @Test
    public void launcherFetchesDataAndConfigThenOpensHome() throws Exception {
        Activity screen = Host.launch();

        assertTrue(screen instanceof activityMain);
        assertTrue(serviceFile.load(context, "/json/categorie.json").contains("\"Nazionali\""));
        assertTrue(serviceFile.load(context, "/json/giornali.json").contains("\"Tutto Calcio\""));
        // Each config value lands in the preferences; interstitial_after comes out as 5.
        assertTrue(login().getBoolean("ultimora", false));
        assertTrue(login().getBoolean("banner", false));
        assertTrue(login().getBoolean("interstitial", false));
        assertEquals(5, login().getInt("interstitial_after", 0));
    }

    @Test
    public void filesAreFetchedAgainOnlyWhenOverSixDaysOld() throws Exception {
        // Six days and an hour is still fresh, seven days and an hour is not.
        File sixDays = stored("categorie.json", "old", 6);
        File sevenDays = stored("giornali.json", "old", 7);

        Host.launch();

        assertEquals("old", Files.readString(sixDays.toPath()));
        assertTrue(serviceFile.load(context, "/json/giornali.json").contains("\"giornali\""));
        // A modification time within the last hour shows the file was rewritten.
        assertTrue(sevenDays.lastModified() > System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1));
    }

    @Test
    public void failedDownloadsAndBadConfigKeepWhatWasStored() throws Exception {
        Path data = serveCopy();
        // With giornali.json gone its download fails, and the config lacks the interstitial keys.
        Files.delete(data.resolve("json/giornali.json"));
        Files.writeString(data.resolve("json/config.json"), "[{\"ultimora\":true,\"banner\":true}]");
        File old = stored("giornali.json", "old", 30);
        login().edit().putBoolean("ultimora", false).putInt("interstitial_after", 3).commit();

        // Opened directly, not through launch, which would restart the servers on the default data
        // and drop the copy.
        Activity screen = Host.open(new Intent(context, activityStart.class));

        assertTrue(screen instanceof activityMain);
        assertEquals("old", Files.readString(old.toPath()));
        // The incomplete config is not applied at all: ultimora stays false though the new file
        // sets it true.
        assertFalse(login().getBoolean("ultimora", true));
        assertEquals(3, login().getInt("interstitial_after", 0));
    }

    @Test
    public void offlineStartShowsTheErrorScreen() throws Exception {
        Host.servers();
        // No active network before the start screen opens.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        Activity screen = Host.open(new Intent(context, activityStart.class));

        assertTrue(screen instanceof activityErrore);
        assertEquals(context.getString(R.string.offline_title), screen.getIntent().getStringExtra("errortitle"));
    }

    @Test
    public void exitAllClosesInsteadOfStarting() {
        Intent exit = new Intent(context, activityStart.class).putExtra("EXITALL", "EXITALL");

        // Built directly rather than through Host; setup takes the screen through create, start
        // and resume.
        Activity start = Robolectric.buildActivity(activityStart.class, exit).setup().get();

        assertTrue(start.isFinishing());
        // No json folder means it finished before fetching anything.
        assertFalse(new File(context.getFilesDir(), "json").exists());
    }
}
