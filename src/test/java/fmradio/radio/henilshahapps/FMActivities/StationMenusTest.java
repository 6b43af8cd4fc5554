/*
 * Exercises the station popup menu on the recommended grid and on home's featured list. Favourites
 * are read straight from the `DataSource` table, the player's heart is identified by its drawable
 * resource, and sharing is checked through the chooser intent. In the first test the player stays
 * open while the favourite is removed, so it checks that the heart updates on a screen that is
 * already showing.
 */
package fmradio.radio.henilshahapps.FMActivities;

import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.tapStationMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.R;

public class StationMenusTest extends AppTestSupport {

    /** Home, then its "all recommended" link, as the user gets to the recommended grid; waits for its rows. */
    private RecommendedActivity openRecommended() throws Exception {
        // Launches home directly, then follows the recommended link the way a user would.
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.all_recommanded).performClick();
        RecommendedActivity recommended = launch(nextStartedActivity());
        RecyclerView grid = recommended.findViewById(R.id.country_recycler_view);
        // Waits for laid-out children, because the tests address rows through `getChildAt(0)`.
        loopUntil(() -> grid.getChildCount() > 0, 10000);
        return recommended;
    }

    private static List<String> favouriteIds() {
        // A new `DataSource` per call, opened before the read and closed after it, so each call
        // sees the table as it is at that moment.
        DataSource dataSource = new DataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        List<String> ids = new ArrayList<>();
        for (StationModel model : dataSource.getFavoriteList()) ids.add(model.getStationId());
        dataSource.close();
        return ids;
    }

    private static int heart(NewPlayerActivity player) {
        ImageView heart = player.findViewById(R.id.full_player_favorite_button);
        // The resource id the drawable was created from tells the filled heart from the outline
        // one.
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    /**
     * The station popup adds the station to the favourites (toast, favourites table) and, once it is a favourite,
     * offers to remove it; the player's heart follows both. Its share sends the station's name through a chooser.
     */
    @Test
    public void stationMenuAddsAndRemovesFavouriteWithThePlayersHeartAndSharesTheStation() throws Exception {
        RecommendedActivity recommended = openRecommended();
        RecyclerView grid = recommended.findViewById(R.id.country_recycler_view);
        // The station behind the grid's first child, read from the screen's own data list.
        StationModel station = (StationModel) recommended.mRecommendedData.get(0);

        // The first menu title shows whether the station is already a favourite when the menu
        // opens.
        List<String> titles = tapStationMenu(recommended, grid.getChildAt(0), R.id.id_more_option_ib, R.id.id_station_menu_add_favorite);
        assertEquals("Add to favourites", titles.get(0));
        assertEquals(station.getStationName() + " added to favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(favouriteIds().contains(station.getStationId()));

        // The row click opens the player only once the media controller is connected.
        loopUntil(recommended::isMediaControllerConnected, 5000);
        grid.getChildAt(0).performClick();
        Intent playerIntent = nextStartedActivity();
        assertEquals(NewPlayerActivity.class.getName(), playerIntent.getComponent().getClassName());
        NewPlayerActivity player = launch(playerIntent);
        assertEquals(R.drawable.ic_heart_filled_24dp, heart(player));

        titles = tapStationMenu(recommended, grid.getChildAt(0), R.id.id_more_option_ib, R.id.id_station_menu_add_favorite);
        assertEquals("Remove from favourites", titles.get(0));
        assertEquals(station.getStationName() + " removed from favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(favouriteIds().contains(station.getStationId()));
        // The player opened before the removal must switch to the outline heart without being
        // relaunched.
        assertEquals(R.drawable.ic_heart_outline_24_blue_outline, heart(player));

        // Share starts a chooser that wraps an `ACTION_SEND` intent whose text names the station.
        tapStationMenu(recommended, grid.getChildAt(0), R.id.id_more_option_ib, R.id.id_station_menu_share);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listen to " + station.getStationName() + " on FM Radio", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Home's featured popup only adds: a second add of the same station says it is already a favourite. */
    @Test
    public void homeStationMenuAddsOnceThenSaysAlreadyInFavourites() throws Exception {
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        RecyclerView featured = home.findViewById(R.id.recommanded_rv);
        loopUntil(() -> featured.getChildCount() > 0, 10000);
        // The station behind the first row of home's featured list.
        StationModel station = (StationModel) home.mStationDataList.get(0);

        tapStationMenu(home, featured.getChildAt(0), R.id.more_option_ib, R.id.id_station_menu_add_favorite);
        assertEquals(station.getStationName() + " added to favourites", ShadowToast.getTextOfLatestToast());
        // A second add must not write a second row; it only shows the "already" toast.
        tapStationMenu(home, featured.getChildAt(0), R.id.more_option_ib, R.id.id_station_menu_add_favorite);
        assertEquals(station.getStationName() + " is already in favourites", ShadowToast.getTextOfLatestToast());
        // The favourites hold exactly this one id, which needs the table to be empty when the test
        // starts.
        assertEquals(List.of(station.getStationId()), favouriteIds());
    }
}
