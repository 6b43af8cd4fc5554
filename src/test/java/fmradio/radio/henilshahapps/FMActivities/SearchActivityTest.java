/*
 * Checks search against the server's own answers: typed words, trending tags, blank words and
 * words with no match. One helper asks the server directly for the stations matching some words,
 * and another opens search from home's button. The first test types, compares the results in
 * order, then taps the last row and expects the player. The second test reads the trending tags,
 * searches through one, then checks that blank words send nothing and that unmatched words show
 * the empty message.
 */
package fmradio.radio.henilshahapps.FMActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.Genre.GenresActivityTest;
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;

public class SearchActivityTest extends AppTestSupport {

    /**
     * Sends the same country code the app uses, so the expected names match what the screen
     * requested.
     */
    private static List<String> searched(String words) throws Exception {
        JSONObject found = post("api/search", new JSONObject().put("cc", AppApplication.getCountryCode()).put("search", words).toString());
        return GenresActivityTest.names(found.getJSONArray("data"));
    }

    private static SearchActivity openFromHome() throws Exception {
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        return tapToOpen(home, R.id.btnsearch, SearchActivity.class);
    }

    /**
     * Home's search button opens search; typed words show the server's matching stations, and a tap on one makes it
     * the station to play and opens the player.
     */
    @Test
    public void typedWordsShowServersMatchesAndTapPlaysThem() throws Exception {
        SearchActivity search = openFromHome();
        RecyclerView results = search.findViewById(R.id.search_recycler_view);
        ((TextView) search.findViewById(R.id.search_edit_text)).setText(" classical pune ");
        search.findViewById(R.id.search_button_iv).performClick();
        loopUntil(() -> results.getAdapter().getItemCount() > 0, 10000);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.id_empty_message_iv).getVisibility());
        List<String> expected = searched("classical pune");
        assertEquals(expected, GenresActivityTest.rows(results, R.id.id_genre_name_tv));

        // Waits for the media controller before tapping a result, since the tap makes the station
        // current and opens the player.
        loopUntil(search::isMediaControllerConnected, 10000);
        int last = expected.size() - 1;
        results.scrollToPosition(last);
        // Waits until the last row has a holder and no layout is pending, so the click lands on a
        // row bound to the last result.
        loopUntil(() -> results.findViewHolderForAdapterPosition(last) != null && !results.isLayoutRequested(), 5000);
        results.findViewHolderForAdapterPosition(last).itemView.performClick();
        assertEquals(expected.get(last), AppApplication.getInstance().getCurrentModel().getStationName());
        assertEquals(NewPlayerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /**
     * The server's trending searches are shown as tags and a tag searches for itself; blank words are not sent, and
     * words nothing matches show the no-result message.
     */
    @Test
    public void trendingTagSearchesItselfBlankWordsAreNotSentNoMatchSaysSo() throws Exception {
        SearchActivity search = openFromHome();
        ViewGroup tags = search.findViewById(R.id.trending_tags_lyt);
        loopUntil(() -> tags.getChildCount() > 0, 10000);
        assertEquals(View.VISIBLE, search.findViewById(R.id.trending_heading_tv).getVisibility());
        JSONObject trending = post("api/trending_searches", new JSONObject().put("cc", AppApplication.getCountryCode()).toString());
        assertEquals(GenresActivityTest.names(trending.getJSONArray("data")), texts(tags));

        RecyclerView results = search.findViewById(R.id.search_recycler_view);
        TextView words = search.findViewById(R.id.search_edit_text);
        // The second tag is used, index 1, so a tag other than the first is proven to search for
        // itself.
        View tag = tags.getChildAt(1);
        String tagName = ((TextView) tag).getText().toString();
        tag.performClick();
        assertEquals(tagName, words.getText().toString());
        List<String> expected = searched(tagName);
        // Waits for exactly the expected count, so the results are the tag's and not those of an
        // earlier search.
        loopUntil(() -> results.getAdapter().getItemCount() == expected.size(), 10000);
        assertEquals(expected, GenresActivityTest.rows(results, R.id.id_genre_name_tv));

        // Kept so the check below can show that no new dialog was opened for blank words.
        Dialog lastDialog = ShadowDialog.getLatestDialog();
        words.setText("   ");
        search.findViewById(R.id.search_button_iv).performClick();
        // Blank words send no request, so there is nothing to wait on; a short fixed run lets the
        // toast appear.
        loopFor(200);
        assertEquals(search.getString(R.string.search_empty_words), ShadowToast.getTextOfLatestToast());
        assertSame(lastDialog, ShadowDialog.getLatestDialog());
        // The previous tag's results stay in place.
        assertEquals(expected.size(), results.getAdapter().getItemCount());

        words.setText("qqqq zzzz");
        search.findViewById(R.id.search_button_iv).performClick();
        loopUntil(() -> results.getVisibility() == View.GONE, 10000);
        assertEquals(View.VISIBLE, search.findViewById(R.id.id_empty_message_iv).getVisibility());
        // The server itself answers failure for these words, so the hidden list is the no-match
        // case and not an error.
        assertEquals(0, post("api/search", "{\"search\":\"qqqq zzzz\"}").getInt("success"));
    }
}
