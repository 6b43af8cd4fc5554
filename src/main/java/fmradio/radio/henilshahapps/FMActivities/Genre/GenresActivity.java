/*
 * Shows a three-column grid of genres and opens the station list of a tapped genre. The genres
 * come from the ApiDataHelper cache when it holds any, otherwise from a GetGenresListTask whose
 * reply is parsed into GenreListData items and stored back into the cache. The search box filters
 * through the adapter, and swipe-to-refresh fetches the list again.
 */
package fmradio.radio.henilshahapps.FMActivities.Genre;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fmradio.radio.henilshahapps.FMActivities.AppStart.ChangeConsent_Activity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.PrivacyPolicy;
import fmradio.radio.henilshahapps.FMAdapters.Genre.GenresAdapter;
import fmradio.radio.henilshahapps.FMModel.GenreListData;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.remote.asynctask.GetGenresListTask;
import fmradio.radio.henilshahapps.remote.datalogs.ItemOffsetDecoration;
import fmradio.radio.henilshahapps.remote.helper.ApiDataHelper;
import fmradio.radio.henilshahapps.remote.helper.Constants;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the list of genres; a tap opens GenreStationsActivity with the genre's name.
 */
public class GenresActivity extends AppCompatActivity implements GenresAdapter.GenreClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept in a field so that the progress dialog's back key can cancel the fetch in flight; each
     * loadGenres call replaces it with a new task.
     */
    public GetGenresListTask mGetGenresTask;
    /**
     * A TextView message that is shown whenever mGenres_rv is hidden and hidden whenever the grid
     * is shown.
     */
    public TextView mNoConnection_iv;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView mGenres_rv;
    /**
     * Created in the task's onStart callback and dismissed, if still showing, by onCancel,
     * onComplete or onError.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Replaced rather than appended to on each cache read or successful fetch; the same list goes
     * to the adapter and the cache, and onTextChanged filters only while it is non-empty.
     */
    public List<GenreListData> mGenresData;
    public GenresAdapter mAdapter;

    TextView headingText;
    Toolbar toolbar;
    private ImageView clearIcon;
    private EditText searchEditText;

    /**
     * Builds the fetch task with a callback for its four outcomes; onCancel, onError and
     * onComplete each first dismiss the dialog and stop the swipe spinner, and only onComplete
     * touches the genre data.
     */
    private void loadGenres() {
        mGetGenresTask = new GetGenresListTask(new GetGenresListTask.CallBack() {

            @Override
            public void onCancel() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // Stops the swipe spinner through the 30 ms delayed post in setRefreshing, not
                    // at once.
                    setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onComplete(String result) {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // A null or empty reply shows the message and hides the grid, while mGenresData
                // and the cache keep whatever they held before.
                if (result == null || result.length() == 0) {
                    mNoConnection_iv.setVisibility(View.VISIBLE);
                    mGenres_rv.setVisibility(View.GONE);
                    return;
                }
                try {
                    JSONObject jSONObject = new JSONObject(result);
                    // "data" may come as "" instead of an array; that counts as no genres.
                    JSONArray jSONArray = jSONObject.optJSONArray("data");
                    // The list is shown only when success is 1, data is an array and it has at
                    // least one entry; success 0 or an empty array shows the message instead. A
                    // missing success key makes getInt throw, and the catch below only logs,
                    // leaving the screen as it was.
                    if (jSONObject.getInt("success") == 1 && jSONArray != null && jSONArray.length() > 0) {
                        // Each genre gets a color drawn with replacement from this list: with five
                        // colors, nextInt(5) yields an index from 0 to 4, so two genres can share
                        // a color and the colors change on every fetch.
                        List<String> colors = Constants.getRandomColor();
                        List<GenreListData> genres = new ArrayList<>();
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                            // Both id and name must be present; a missing key throws, and since
                            // genres is assigned only after the loop, no part of that reply
                            // reaches the screen or the cache.
                            GenreListData genreListData = new GenreListData(jSONObject2.getString("id"), jSONObject2.getString("name"));
                            genreListData.setGenreColor(colors.get(new Random().nextInt(colors.size())));
                            genres.add(genreListData);
                        }
                        mGenresData = genres;
                        // Stored in the shared cache so that the next onCreate of this screen
                        // shows the genres without a network call.
                        ApiDataHelper.getInstance().setGenresList(mGenresData);
                        mAdapter.setDataList(mGenresData);
                        mGenres_rv.setVisibility(View.VISIBLE);
                        mNoConnection_iv.setVisibility(View.GONE);
                    } else {
                        mNoConnection_iv.setVisibility(View.VISIBLE);
                        mGenres_rv.setVisibility(View.GONE);
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onError() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onStart() {
                // The dialog is bound to this activity, so it is built only when the task reports
                // its start.
                mProgressDialog = new ProgressDialog(GenresActivity.this, R.style.MyAlertDialogStyle);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        try {
                            // The back key cancels the task, and returning false leaves the key to
                            // the dialog's own handling.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetGenresTask != null) {
                                    mGetGenresTask.cancelAsync();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
                // Touches outside do not close the dialog; it closes by the back key or when a
                // callback dismisses it.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }
        });
    }

    /**
     * Used only by the share and rate menu items; the fetch, the refresh and genre taps use
     * NetworkAPIHandler.isNetworkAvailable instead.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Only onTextChanged reacts to typing; this and beforeTextChanged are needed for the
     * TextWatcher interface.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        headingText = findViewById(R.id.text_data);
        headingText.setText(R.string.genres_screen_heading);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.black);
        clearIcon = findViewById(R.id.clear_icon_iv);
        mGenres_rv = (RecyclerView) findViewById(R.id.genres_recycler_view);
        searchEditText = (EditText) findViewById(R.id.genres_edit_text);
        mNoConnection_iv = (TextView) findViewById(R.id.id_empty_message_iv);
        // Three-column grid with item offsets taken from the dimen resource on every side.
        mGenres_rv.setLayoutManager(new GridLayoutManager(this, 3));
        mGenres_rv.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.dimen_country_list_item_offset));
        mGenresData = new ArrayList<GenreListData>();
        // The adapter starts on an empty list; setDataList below or in the fetch callback gives it
        // the genres.
        mAdapter = new GenresAdapter(GenresActivity.this, mGenresData);
        mAdapter.setGenreClickListener(this);
        mGenres_rv.setAdapter(mAdapter);
        searchEditText.addTextChangedListener(this);

        // Cached genres are shown without a network call; otherwise the empty message stays until
        // a fetch succeeds.
        if (ApiDataHelper.getInstance().isGenresAvailable()) {
            // Cached genres are shown at once and no fetch starts; only a swipe refresh reloads
            // them.
            mGenresData = ApiDataHelper.getInstance().getGenres();
            mAdapter.setDataList(mGenresData);
            mGenres_rv.setVisibility(View.VISIBLE);
            mNoConnection_iv.setVisibility(View.GONE);
        } else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mGenres_rv.setVisibility(View.GONE);
            // Without a network nothing is fetched here, and a swipe refresh is the way to try
            // again.
            if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                loadGenres();
            }
        }
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text runs onTextChanged with an empty string, which hides this
                // icon, clears the filter and scrolls to the top.
                searchEditText.setText("");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }

    @Override
    public void onGenreClicked(View view, int position, GenreListData genreListData) {
        // The network is checked before opening the station list, since that screen is reached
        // only with a connection.
        if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        if (genreListData != null) {
            // Only the genre's name is passed, under the extra "genre"; its id is not sent.
            startActivity(new Intent(getApplicationContext(), GenreStationsActivity.class)
                    .putExtra("genre", genreListData.getName()));
            // Applies the slide animations to this transition only.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.change_consent:
                Intent intent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.contact:
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                }
                return true;
            // The toolbar home arrow leads to onBackPressed, which also finishes this screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.privacy:
                Intent privacyIntent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                privacyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(privacyIntent);
                return true;
            case R.id.rate:
                // Share and rate check isOnline first and show a centered toast when offline; the
                // other items need no check.
                if (isOnline()) {
                    Intent rate = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
                    rate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    rate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rate);
                } else {
                    Toast t = Toast.makeText(getApplicationContext(),
                            "No Internet Connection..", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
                return true;
            case R.id.share:
                if (isOnline()) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(
                            Intent.EXTRA_TEXT,
                            "Hi! I'm using a FM Radio Application. Check it out:"
                                    + "http://play.google.com/store/apps/details?id="
                                    + this.getPackageName());
                    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(share, "Share with Friends"));
                } else {
                    Toast t = Toast.makeText(getApplicationContext(),
                            "No Internet Connection..", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
                return true;
        }
        // Item ids not handled here go to the default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRefresh() {
        // With a network a new fetch starts and its callbacks stop the spinner; without one, the
        // spinner is stopped here and the grid is hidden even if cached genres were showing.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            loadGenres();
            return;
        }
        setRefreshing(false);
        mNoConnection_iv.setVisibility(View.VISIBLE);
        mGenres_rv.setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon is visible only while the search box holds text.
        if (s.length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }

        // Filtering is skipped while no genres are loaded, so typing then has no effect; once the
        // box is emptied, the grid also scrolls back to its first item.
        if (mAdapter != null && mGenresData.size() > 0) {
            mAdapter.getFilter().filter(s.toString());
            if (s.length() == 0) {
                mGenres_rv.scrollToPosition(0);
            }
        }
    }

    /**
     * new Handler() binds to the Looper of the calling thread, so this must run on a thread that
     * has one, such as the main thread; the change lands 30 ms later, and the null check covers a
     * call made before onCreate found the layout.
     */
    public void setRefreshing(final boolean isRefreshing) {
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        }, 30);
    }
}
