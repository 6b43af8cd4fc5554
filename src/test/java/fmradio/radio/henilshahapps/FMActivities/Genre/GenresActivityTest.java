/*
 * Checks the genres screen against the test server: listing, filtering by typed text, opening a
 * genre's stations and behaviour without a network. rows and names are public helpers that other
 * tests use to read what a RecyclerView shows and what the server sent. Network loss is simulated
 * by clearing Robolectric's active NetworkInfo and restoring the saved one afterwards.
 */
package fmradio.radio.henilshahapps.FMActivities.Genre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.HomeActivity;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;

public class GenresActivityTest extends AppTestSupport {

    /** The text of view textId in every row of the list, in adapter order. */
    public static List<String> rows(RecyclerView list, int textId) {
        // A RecyclerView binds only rows near the screen, so each position is scrolled to and
        // waited for until its holder exists and no layout is pending before its text is read; a
        // row that never binds fails the wait after five seconds.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final int position = i;
            list.scrollToPosition(position);
            loopUntil(() -> list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested(), 5000);
            rows.add(((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    public static List<String> names(JSONArray data) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            // Each element must be an object with a name string, otherwise getString throws.
            names.add(data.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private static GenresActivity openFromHome() throws Exception {
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        return tapToOpen(home, R.id.all_genre, GenresActivity.class);
    }

    /**
     * Home's all-genres opens the server's genres; typing filters them by name; a tap opens that genre's stations,
     * which lists what the server has for it.
     */
    @Test
    public void allGenresListsServersGenresFiltersAndOpensGenreStations() throws Exception {
        // The country code is sent with the request so the server's list matches what the screen
        // asks for.
        String cc = AppApplication.getCountryCode();
        List<String> sent = names(post("api/genres_list", "{\"cc\":\"" + cc + "\"}").getJSONArray("data"));
        GenresActivity genres = openFromHome();
        RecyclerView grid = genres.findViewById(R.id.genres_recycler_view);
        loopUntil(() -> grid.getAdapter().getItemCount() > 0, 10000);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, genres.findViewById(R.id.id_empty_message_iv).getVisibility());
        assertEquals(sent, rows(grid, R.id.id_genre_name_tv));

        // The query is the first four letters of the second genre in upper case, so the server
        // must send at least two genres and the second must have four or more characters.
        String typed = sent.get(1).substring(0, 4).toUpperCase(Locale.ROOT);
        List<String> matching = new ArrayList<>();
        // The expected matches are worked out case-insensitively with Locale.ROOT, so the screen's
        // filter must ignore case as well.
        for (String name : sent) {
            if (name.toLowerCase(Locale.ROOT).contains(typed.toLowerCase(Locale.ROOT))) {
                matching.add(name);
            }
        }
        ((TextView) genres.findViewById(R.id.genres_edit_text)).setText(typed);
        // Waiting on the expected count shows the filter has been applied before the rows are
        // compared.
        loopUntil(() -> grid.getAdapter().getItemCount() == matching.size(), 5000);
        assertEquals(matching, rows(grid, R.id.id_genre_name_tv));

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = nextStartedActivity();
        assertEquals(GenreStationsActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the tapped genre's name as the genre extra, and
        // GenreStationsActivity is launched with that same intent.
        assertEquals(matching.get(0), next.getStringExtra("genre"));

        GenreStationsActivity stations = launch(next);
        RecyclerView list = stations.findViewById(R.id.country_recycler_view);
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        // The stations screen should show what genre_stations returns for the country code and the
        // genre name sent as search.
        JSONObject found = post("api/genre_stations", new JSONObject().put("cc", cc).put("search", matching.get(0)).toString());
        assertEquals(names(found.getJSONArray("data")), rows(list, R.id.id_genre_name_tv));
    }

    /**
     * Without a network the screen asks the server nothing and shows its empty message; online, a word no genre holds
     * empties the grid and clearing it brings every genre back; a tap on a genre while offline only says so.
     */
    @Test
    public void offlineShowsEmptyMessageNoMatchEmptiesGridOfflineTapOpensNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored, and the later part of the test
        // runs online.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GenresActivity offline = openFromHome();
        // A fixed wait gives any fetch time to run, so the empty adapter reflects that none was
        // made.
        loopFor(500);
        RecyclerView offlineGrid = offline.findViewById(R.id.genres_recycler_view);
        assertEquals(0, offlineGrid.getAdapter().getItemCount());
        assertEquals(View.GONE, offlineGrid.getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.id_empty_message_iv).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Launched directly, this screen's first load runs online, apart from the offline screen
        // above.
        GenresActivity genres = launch(new Intent(RuntimeEnvironment.getApplication(), GenresActivity.class));
        RecyclerView grid = genres.findViewById(R.id.genres_recycler_view);
        loopUntil(() -> grid.getAdapter().getItemCount() > 0, 10000);
        int all = grid.getAdapter().getItemCount();
        TextView search = genres.findViewById(R.id.genres_edit_text);
        search.setText("qqqq");
        loopUntil(() -> grid.getAdapter().getItemCount() == 0, 5000);
        genres.findViewById(R.id.clear_icon_iv).performClick();
        assertEquals("", search.getText().toString());
        loopUntil(() -> grid.getAdapter().getItemCount() == all, 5000);

        // The network goes away only after the grid is filled, so the tap below reaches a loaded
        // row.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        loopUntil(() -> grid.findViewHolderForAdapterPosition(0) != null && !grid.isLayoutRequested(), 5000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(genres.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // No intent was started, so the tap did nothing but show the toast.
        assertNull(nextStartedActivity());
    }
}
