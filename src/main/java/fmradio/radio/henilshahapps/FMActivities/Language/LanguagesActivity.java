/*
 * Shows a three-column grid of languages loaded by a GetLanguagesListTask, lets the user filter it
 * by typing, and opens a station list for a tapped language. onCreate wires the views and adapter,
 * then loadLanguages builds the task with callbacks that show a progress dialog, parse the JSON
 * reply into LanguageListData items and hand them to the adapter. mLanguagesData is shared between
 * that parsing step and onTextChanged, which filters only once the list holds items.
 * Swipe-to-refresh and the clear icon both call loadLanguages again, and every finishing callback
 * stops the refresh spinner through setRefreshing.
 */
package fmradio.radio.henilshahapps.FMActivities.Language;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import fmradio.radio.henilshahapps.FMAdapters.Language.LanguagesAdapter;
import fmradio.radio.henilshahapps.FMModel.LanguageListData;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.remote.asynctask.GetLanguagesListTask;
import fmradio.radio.henilshahapps.remote.datalogs.ItemOffsetDecoration;
import fmradio.radio.henilshahapps.remote.helper.Constants;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the list of available languages for FM radio stations.
 * Provides search and clear functionality for filtering languages.
 */
public class LanguagesActivity extends AppCompatActivity implements LanguagesAdapter.LanguageClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the latest task so the progress dialog's back-key handler and onDestroy can cancel it.
     */
    public GetLanguagesListTask mGetLanguagesTask;
    public TextView mNoConnection_iv;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView mLanguages_rv;
    /**
     * A new dialog is created in each onStart callback and closed by whichever of onComplete,
     * onCancel or onError runs, or by onDestroy.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Replaced by a fresh list on each successful response; onTextChanged checks its size before
     * filtering.
     */
    public List<LanguageListData> mLanguagesData;
    public LanguagesAdapter mAdapter;

    TextView headingText;
    Toolbar toolbar;
    private ImageView clearIcon;
    private EditText searchEditText;

    /**
     * Each call builds a new task and overwrites mGetLanguagesTask, so the back key in the dialog
     * only ever cancels the most recent one.
     */
    private void loadLanguages() {
        mGetLanguagesTask = new GetLanguagesListTask(new GetLanguagesListTask.CallBack() {

            // Closes the dialog and spinner only; the grid and the empty message keep whatever
            // visibility they had. Any exception here is swallowed.
            @Override
            public void onCancel() {
                try {
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onComplete(String result) {
                try {
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                    setRefreshing(false);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // A null or empty reply is treated like a lost connection: the message replaces
                // the grid.
                if (result == null || result.length() == 0) {
                    mNoConnection_iv.setVisibility(View.VISIBLE);
                    mLanguages_rv.setVisibility(View.GONE);
                    return;
                }
                try {
                    // The reply must be an object with an int "success"; if it is missing or
                    // malformed, the JSONException below is printed and the views stay as they
                    // were.
                    JSONObject json = new JSONObject(result);
                    int success = json.getInt("success");
                    if (success == 1) {
                        if (json.has("data")) {
                            Constants.getRandomColor();
                            JSONArray languagesArray = json.getJSONArray("data");
                            // An empty "data" array changes nothing, so the message shown by
                            // onCreate stays visible.
                            if (languagesArray.length() > 0) {
                                mLanguagesData = new ArrayList<>();
                                for (int i = 0; i < languagesArray.length(); i++) {
                                    JSONObject languageObject = languagesArray.getJSONObject(i);
                                    LanguageListData languageListData = new LanguageListData();
                                    // Each entry must carry all four string keys, or getString
                                    // throws and the whole response is dropped, since the list is
                                    // only handed to the adapter after the loop.
                                    languageListData.setId(languageObject.getString("id"));
                                    languageListData.setLanguageCode(languageObject.getString("iso_lc_code3"));
                                    languageListData.setLanguageName(languageObject.getString("lc_full_name"));
                                    languageListData.setCountryCode(languageObject.getString("country_code"));
                                    // Each item gets one color picked at random from
                                    // Constants.getRandomColor(); with five colors, nextInt(5)
                                    // yields an index from 0 to 4.
                                    String[] randomColor = Constants.getRandomColor().toArray(new String[success]);
                                    languageListData.setLanguageColor(randomColor[new Random().nextInt(randomColor.length)]);
                                    mLanguagesData.add(languageListData);
                                }
                                if (mLanguagesData != null) {
                                    // The adapter receives the newly built list, so filtering
                                    // later works on this response's items.
                                    mAdapter.setDataList(mLanguagesData);
                                }
                                mLanguages_rv.setVisibility(View.VISIBLE);
                                mNoConnection_iv.setVisibility(View.GONE);
                            }
                        }
                    } else if (success == 0) {
                        mNoConnection_iv.setVisibility(View.VISIBLE);
                        mLanguages_rv.setVisibility(View.GONE);
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                try {
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onStart() {
                // Built on this activity's context with the app's dialog style, so the activity
                // must still be alive when onStart fires.
                mProgressDialog = new ProgressDialog(LanguagesActivity.this, R.style.MyAlertDialogStyle);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            // Back cancels the running task; returning false leaves the key to the
                            // dialog's own handling.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetLanguagesTask != null) {
                                    mGetLanguagesTask.cancelAsync();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
                // Touches outside the dialog are ignored, so during a load only the back key can
                // dismiss it.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Focus is read before dispatching so the check applies to the field that was focused when
        // the touch began.
        View currentFocus = getCurrentFocus();
        boolean handled = super.dispatchTouchEvent(motionEvent);
        if (currentFocus instanceof EditText) {
            View focusedView = getCurrentFocus();
            int[] location = new int[2];
            focusedView.getLocationOnScreen(location);
            // Converts the screen touch point into the field's parent coordinates. With the field
            // at screen x 100 and left 20, a touch at raw x 150 gives 70, which is then compared
            // with the field's left and right edges.
            float x = motionEvent.getRawX() + focusedView.getLeft() - location[0];
            float y = motionEvent.getRawY() + focusedView.getTop() - location[1];
            // Hide the keyboard when a touch ends outside the focused text field
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && (x < focusedView.getLeft() || x >= focusedView.getRight()
                    || y < focusedView.getTop() || y > focusedView.getBottom())) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return handled;
    }

    /**
     * Reports true while a network is connected or still connecting; used only by the rate and
     * share menu items.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // finish runs after the default back handling, so this screen is closed in either case.
        super.onBackPressed();
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the countries layout and its view ids; the sort icon in that layout is hidden
        // here.
        setContentView(R.layout.activity_countries);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        headingText = findViewById(R.id.text_data);
        headingText.setText(R.string.str_home_heading_recommended_text);
        ImageView ivSort = findViewById(R.id.sort_icon);
        ivSort.setVisibility(View.GONE);
        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.black);
        clearIcon = findViewById(R.id.clear_icon_iv);
        mLanguages_rv = findViewById(R.id.country_recycler_view);
        searchEditText = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);
        // Three columns, spaced by the item offset decoration.
        mLanguages_rv.setLayoutManager(new GridLayoutManager(this, 3));
        mLanguages_rv.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.dimen_country_list_item_offset));
        // The adapter starts on an empty list.
        mLanguagesData = new ArrayList<LanguageListData>();
        mAdapter = new LanguagesAdapter(LanguagesActivity.this, mLanguagesData);
        mAdapter.setLanguageClickListener(this);
        mLanguages_rv.setAdapter(mAdapter);
        searchEditText.addTextChangedListener(this);
        searchEditText.setHint("Search Language");
        // The task is created only when NetworkAPIHandler reports a network.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            loadLanguages();
        }
        // The empty message is shown and the grid hidden until a successful response in onComplete
        // swaps them.
        mNoConnection_iv.setVisibility(View.VISIBLE);
        mLanguages_rv.setVisibility(View.GONE);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with empty input, which hides this icon;
                // the list is then reloaded without a network check.
                searchEditText.setText("");
                loadLanguages();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (mGetLanguagesTask != null) {
            mGetLanguagesTask.cancelAsync();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onLanguageClicked(View view, int position, LanguageListData languageListData) {
        // Passes the full name and the three-letter code taken from "iso_lc_code3" to the station
        // screen under the keys "languageName" and "languageCode".
        if (languageListData != null) {
            startActivity(new Intent(getApplicationContext(), LanguageStationsActivity.class)
                    .putExtra("languageName", languageListData.getLanguageName())
                    .putExtra("languageCode", languageListData.getLanguageCode()));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every handled item returns true; unknown ids fall through to the default handling.
        switch (menuItem.getItemId()) {
            case R.id.change_consent:
                Intent intent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                // CLEAR_TOP reuses an existing consent screen in the task instead of stacking a
                // second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.contact:
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT, "");
                // If no app can handle the mail intent, the ActivityNotFoundException is swallowed
                // and nothing is shown.
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                }
                return true;
            // The toolbar's up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.privacy:
                Intent privacyIntent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                privacyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(privacyIntent);
                return true;
            case R.id.rate:
                // The store page opens only when isOnline passes; otherwise a centered short toast
                // is shown.
                if (isOnline()) {
                    Intent rate = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
                    rate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK starts the store page in its own task, apart from this app's back
                    // stack.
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
                // Sharing sends plain text with the app's store link through a chooser, again only
                // when online.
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
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRefresh() {
        // With a network the list is reloaded and the spinner is stopped by the task's callbacks;
        // without one the spinner is stopped and the message is shown.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            loadLanguages();
            return;
        }
        setRefreshing(false);
        mNoConnection_iv.setVisibility(View.VISIBLE);
        mLanguages_rv.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The clear icon is visible only while there is text to clear.
        if (s.length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }

        if (mAdapter != null) {
            // Filtering is skipped until data has loaded, so typing before a response does nothing
            // to the grid.
            if (mLanguagesData.size() > 0) {
                mAdapter.getFilter().filter(s);
                // Clearing the query scrolls back to the first language.
                if (s.length() == 0) {
                    mLanguages_rv.scrollToPosition(0);
                }
            }
        }
    }

    public void setRefreshing(final boolean isRefreshing) {
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one.
        Handler handle = new Handler();
        // The spinner change is applied 30 ms later; the null check covers calls before onCreate
        // has found the layout.
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        }, 30);
    }
}
