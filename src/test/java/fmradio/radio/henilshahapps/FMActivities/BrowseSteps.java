package fmradio.radio.henilshahapps.FMActivities;

import static fmradio.radio.henilshahapps.AppTestSupport.launch;
import static fmradio.radio.henilshahapps.AppTestSupport.loopFor;
import static fmradio.radio.henilshahapps.AppTestSupport.loopUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import fmradio.radio.henilshahapps.R;

/** What a user does on the browse screens: read rows, pull to refresh, scroll to the end, pick a sort option. */
public final class BrowseSteps {

    private BrowseSteps() {
    }

    /** Home, opened as StartActivity opens it. */
    public static HomeActivity openHome() throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    public static void waitForHomeLists(HomeActivity home) {
        RecyclerView stations = home.findViewById(R.id.recommanded_rv);
        RecyclerView countries = home.findViewById(R.id.id_home_country_list_rv);
        RecyclerView states = home.findViewById(R.id.home_states_list_rv);
        loopUntil(() -> stations.getAdapter().getItemCount() > 0 && countries.getAdapter().getItemCount() > 0
                && states.getAdapter().getItemCount() > 0, 10000);
    }

    public static List<String> names(JSONArray array, String key) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.getJSONObject(i).getString(key));
        }
        return names;
    }

    /** The text of view textId in every row of the list, in adapter order (each row is scrolled into view). */
    public static List<String> rows(RecyclerView list, int textId) {
        List<String> rows = new ArrayList<>();
        int count = list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            list.scrollToPosition(position);
            loopUntil(() -> list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested(), 5000);
            rows.add(((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString());
        }
        if (count > 0) {
            list.scrollToPosition(0);
            loopUntil(() -> !list.isLayoutRequested(), 5000);
        }
        return rows;
    }

    /** Taps the row at position (scrolled into view first). */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        loopUntil(() -> list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested(), 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A pull released past the trigger distance: the spinner shows and the layout's listener is told. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Pulls, and waits until the spinner has stopped again. */
    public static void pullAndWait(SwipeRefreshLayout layout) throws Exception {
        pull(layout);
        loopUntil(() -> !layout.isRefreshing(), 10000);
    }

    /** Waits until the app's requests so far have answered: AsyncTasks run one at a time, so a later one ends last. */
    public static void waitForRequests() {
        AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        loopUntil(() -> last.getStatus() == AsyncTask.Status.FINISHED, 10000);
    }

    /** A fling to the end of the list; waits until the list stops. */
    public static void flingToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        loopUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 10000);
    }

    /** A finger drags the list up and lifts, in one go: the main thread runs nothing else meanwhile. */
    public static void dragUp(RecyclerView list) {
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float from = list.getHeight() * 0.75f;
        float to = list.getHeight() * 0.25f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** The device loses its network: no active network. */
    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The option labels the sort icon's dialog offers on this screen. */
    public static List<String> sortOptions(AppCompatActivity activity) {
        RecyclerView options = openSortDialog(activity);
        List<String> labels = rows(options, R.id.tvItemName);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");
        dialog.getDialog().findViewById(R.id.ivClose).performClick();
        loopUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TAG") == null, 5000);
        return labels;
    }

    /** Opens the sort dialog from the sort icon, taps option index and Apply. */
    public static void sortBy(AppCompatActivity activity, int index) {
        RecyclerView options = openSortDialog(activity);
        tapRow(options, index);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");
        dialog.getDialog().findViewById(R.id.btnApply).performClick();
        loopUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TAG") == null, 5000);
    }

    private static RecyclerView openSortDialog(AppCompatActivity activity) {
        View icon = activity.findViewById(R.id.sort_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        loopUntil(() -> {
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");
            return f != null && f.getDialog() != null && f.getDialog().isShowing()
                    && ((RecyclerView) f.getDialog().findViewById(R.id.rvList)).getChildCount() > 0;
        }, 5000);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");
        return dialog.getDialog().findViewById(R.id.rvList);
    }

    public static void type(Activity activity, int editTextId, String text) {
        ((TextView) activity.findViewById(editTextId)).setText(text);
    }

    /** The list of the popup menu shown last (an androidx PopupMenu, shown as a list in its own window). */
    private static ListView shownPopupList(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract((WindowManagerImpl) activity.getWindowManager());
        List<View> views = new ArrayList<>(windows.getViews());
        for (int i = views.size() - 1; i >= 0; i--) {
            ListView list = findList(views.get(i));
            if (list != null && list.isShown()) {
                loopUntil(() -> list.getChildCount() == list.getCount(), 2000);
                return list;
            }
        }
        throw new AssertionError("no popup menu shown");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) titles.add(((MenuItem) list.getItemAtPosition(i)).getTitle().toString());
        return titles;
    }

    /** Opens the row's more-button popup and taps the menu item with this id. */
    public static List<String> tapStationMenu(Activity activity, View row, int moreButton, int itemId) {
        row.findViewById(moreButton).performClick();
        ListView list = shownPopupList(activity);
        List<String> titles = titles(list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                loopFor(50);
                return titles;
            }
        }
        throw new AssertionError("no item " + itemId + " in " + titles);
    }
}
