/*
 * Covers taps that land while a list's rows are being replaced, and a station adapter filtering
 * the data it was built with. The tap helper hooks an adapter observer and fires a click on an old
 * row the moment the adapter reports a change, before the list lays itself out again. This is
 * checked on the languages and genres screens while filtering, and on home's states row and a
 * station's favourite button during a pull-to-refresh. In each case the tap must open nothing and
 * change nothing.
 */
package fmradio.radio.henilshahapps.FMActivities;

import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.openHome;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.pullAndWait;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.type;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.waitForHomeLists;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.Genre.GenresActivity;
import fmradio.radio.henilshahapps.FMActivities.Language.LanguagesActivity;
import fmradio.radio.henilshahapps.FMAdapters.Genre.FeaturedStationAdapter;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.FMAdapters.Genre.HomeFeaturedStationAdapter;
import fmradio.radio.henilshahapps.FMModel.StationModel;

/** Lists that change under the user: a tap that lands while the rows change, a search before the first reload. */
public class ListChangesTest extends AppTestSupport {

    /**
     * Returns the list only once its adapter reports at least one row, so callers can take the
     * view of position 0.
     */
    private static RecyclerView loaded(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        return list;
    }

    /** Taps the view as soon as the list has been told of new rows, before the list lays them out again. */
    private static void tapOnChange(RecyclerView list, View view) {
        // onChanged fires on a whole-data change notification, which is the moment the old row
        // views no longer match the data.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Unregisters first, so the observer fires at most one tap even if the data
                // changes again.
                list.getAdapter().unregisterAdapterDataObserver(this);
                // An async handler's message is not held behind sync barriers, and front-of-queue
                // placement puts the click ahead of work already queued, so it runs before the
                // next layout.
                Handler.createAsync(Looper.getMainLooper()).postAtFrontOfQueue(view::performClick);
            }
        });
    }

    /** A row tapped after its list changed, before the list is laid out again, opens nothing and changes nothing. */
    @Test
    public void aTapWhileItsListChangesDoesNothing() throws Exception {
        HomeActivity home = openHome();
        waitForHomeLists(home);
        // The languages screen uses the list and edit-text ids named country here; they are passed
        // as the screen defines them.
        tapWhileFiltering(tapToOpen(home, R.id.all_language, LanguagesActivity.class), R.id.country_recycler_view, R.id.country_edit_text);
        tapWhileFiltering(tapToOpen(home, R.id.all_genre, GenresActivity.class), R.id.genres_recycler_view, R.id.genres_edit_text);

        RecyclerView states = home.findViewById(R.id.home_states_list_rv);
        // Arms a tap on the first state row's view, which the refresh below will replace.
        tapOnChange(states, states.findViewHolderForAdapterPosition(0).itemView);
        RecyclerView stations = home.findViewById(R.id.recommanded_rv);
        tapOnChange(stations, stations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite_ib));
        // Captured before the refresh, so the favourite check after it looks at the station whose
        // button was tapped.
        StationModel first = (StationModel) ((HomeFeaturedStationAdapter) stations.getAdapter()).mStationDataList.get(0);
        // The pull-to-refresh reloads the lists and triggers both armed taps.
        pullAndWait(home.findViewById(R.id.id_swipe_refresh));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(false, AppApplication.getInstance().isStationInFavorite(first));
    }

    /**
     * Arms a tap on the first row, then types "zzz", which no row matches, so the filter empties
     * the list and the tap lands on a row that no longer exists.
     */
    private static void tapWhileFiltering(Activity screen, int listId, int editTextId) {
        RecyclerView list = loaded(screen, listId);
        tapOnChange(list, list.findViewHolderForAdapterPosition(0).itemView);
        type(screen, editTextId, "zzz");
        loopUntil(() -> list.getAdapter().getItemCount() == 0, 5000);
        // The emptied list must not have let the stale tap start any screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A station list handed its stations when it is made filters them before any reload. */
    @Test
    public void stationListFiltersTheStationsItWasMadeWith() {
        // The two stations are built in memory and handed to the constructor, so no reload has
        // happened when the search runs.
        List<Object> stations = new ArrayList<>();
        for (String name : Arrays.asList("Rock FM", "Jazz FM")) {
            StationModel station = new StationModel();
            station.setStationName(name);
            stations.add(station);
        }
        FeaturedStationAdapter adapter = new FeaturedStationAdapter(RuntimeEnvironment.getApplication(), stations);
        // "jazz" matches "Jazz FM" regardless of case, leaving only the second station.
        adapter.searchFor("jazz");
        assertEquals(Arrays.asList(stations.get(1)), adapter.mStationDataList);
        // An empty search brings back both stations.
        adapter.searchFor("");
        assertEquals(2, adapter.getItemCount());
    }
}
