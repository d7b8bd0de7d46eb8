/*
 * The start command's launcher (see README): starts the app through Host as a user's tap on its
 * icon does and prints what the screen it lands on shows. Not a test: it runs only when named.
 */
package stubs;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.giornali.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity screen = Host.launch();
        System.out.println("== " + screen.getClass().getSimpleName() + ": "
                + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        View strip = screen.findViewById(R.id.ultimora);
        if (strip != null && strip.getVisibility() == View.VISIBLE) {
            System.out.println("Ultim'ora:");
            RecyclerView news = screen.findViewById(R.id.recyclerView);
            for (int i = 0; i < Host.count(news); i++) {
                System.out.println("  - " + Host.text(Host.bind(news, i), R.id.titoloNotizia));
            }
        }
        if (screen.findViewById(R.id.categorie) != null) {
            Host.rows(screen).forEach(System.out::println);
        }
    }
}
