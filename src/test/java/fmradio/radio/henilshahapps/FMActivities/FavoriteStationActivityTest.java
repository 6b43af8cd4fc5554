/*
 * Checks the favourites screen from home: empty at first, filled by a station added through the
 * popup menu of a featured row, and empty again once that station is removed there. The helper
 * choose picks a popup menu item by its title and is package visible, so other tests can use it.
 */
package fmradio.radio.henilshahapps.FMActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.Genre.GenresActivityTest;
import fmradio.radio.henilshahapps.R;

public class FavoriteStationActivityTest extends AppTestSupport {

    /** Taps the item titled title in the popup menu that is showing. */
    static void choose(String title) {
        // Reads the latest popup window recorded by Robolectric for the application and requires
        // it to be showing, so a menu that never opened fails here rather than later.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // The popup's content is taken to be a ListView whose adapter items are MenuItems; the
        // cast fails otherwise.
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                // Clicks through the ListView with a freshly built row view, id and position, then
                // runs the looper briefly so the item's handler takes effect before returning.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                loopFor(50);
                return;
            }
        }
        // Reached only when no item has the title, so a wrong or renamed title fails with its
        // name.
        throw new AssertionError("no popup item " + title);
    }

    private static FavoriteStationActivity openFavourites(HomeActivity home) throws Exception {
        return tapToOpen(home, R.id.btnFavourite, FavoriteStationActivity.class);
    }

    /**
     * With no favourites the screen says so; a station added from the more button of home's featured list shows in
     * the favourites opened from home, and goes when it is removed there.
     */
    @Test
    public void favouriteAddedOnHomeShowsInFavouritesAndGoesWhenRemoved() throws Exception {
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Opened before anything is added, this first screen shows the empty state with the
        // favourite_empty_message text.
        FavoriteStationActivity none = openFavourites(home);
        RecyclerView noneList = none.findViewById(R.id.favorite_recycler_view);
        assertEquals(View.GONE, noneList.getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.id_empty_message_iv).getVisibility());
        assertEquals(none.getString(R.string.favorite_empty_message),
                ((TextView) none.findViewById(R.id.id_empty_message_iv)).getText().toString());

        RecyclerView featured = home.findViewById(R.id.recommanded_rv);
        // Waits for at least two visible children because the test takes the child at index 1, the
        // second row on screen.
        loopUntil(() -> featured.getChildCount() > 1, 10000);
        View row = featured.getChildAt(1);
        String station = ((TextView) row.findViewById(R.id.station_name_tv)).getText().toString();
        row.findViewById(R.id.more_option_ib).performClick();
        choose(home.getString(R.string.menu_station_favorite));

        // A new favourites screen is opened so the station has to come from what was stored, not
        // from the first screen.
        FavoriteStationActivity favourites = openFavourites(home);
        RecyclerView list = favourites.findViewById(R.id.favorite_recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, favourites.findViewById(R.id.id_empty_message_iv).getVisibility());
        assertEquals(Collections.singletonList(station), GenresActivityTest.rows(list, R.id.id_genre_name_tv));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_more_option_ib).performClick();
        choose(favourites.getString(R.string.menu_station_favorite_remove));
        // Removal updates the open screen at once: the adapter is empty and the list gives way to
        // the empty message.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.id_empty_message_iv).getVisibility());
    }
}
