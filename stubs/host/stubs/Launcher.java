/*
 * The start command's launcher (see README): starts the app through Host as a user's tap on its
 * icon does and prints what the screen it lands on shows. Not a test: it runs only when named.
 */
package stubs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
            for (int i = 0; i < count(news); i++) {
                System.out.println("  - " + text(bind(news, i), R.id.titoloNotizia));
            }
        }
        RecyclerView categories = screen.findViewById(R.id.categorie);
        for (int i = 0; categories != null && i < count(categories); i++) {
            View row = bind(categories, i);
            if (row.getVisibility() != View.VISIBLE) {
                continue;
            }
            System.out.println(text(row, R.id.nomeCategoria) + " (" + text(row, R.id.counterCategoria) + ")");
            RecyclerView newspapers = row.findViewById(R.id.newspapers);
            for (int j = 0; j < count(newspapers); j++) {
                System.out.println("  - " + text(bind(newspapers, j), R.id.nomeGiornale));
            }
        }
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at this position, made and bound by the list's own adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
