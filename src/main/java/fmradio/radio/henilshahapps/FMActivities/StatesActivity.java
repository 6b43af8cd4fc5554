/*
 * Shows a country's states as a searchable, pull-to-refresh list fetched from a paged remote
 * endpoint, and opens a station list for the state the user taps. onCreate reads the country from
 * the launching Intent, or falls back to the app's stored code. It then wires the adapter, search
 * field and refresh layout, and calls loadStates for the first page if a network is available.
 * loadStates replaces the whole list behind a modal progress dialog, while loadMoreStates appends
 * the next page when scrolling reaches the bottom and shows only a footer spinner. Both parse the
 * same JSON shape, give each row a random color and hand the rows to the adapter through
 * setDataList; typing in the search field filters the adapter in place.
 */
package fmradio.radio.henilshahapps.FMActivities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fmradio.radio.henilshahapps.FMActivities.AppStart.ChangeConsent_Activity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.PrivacyPolicy;
import fmradio.radio.henilshahapps.FMModel.CountryListData;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.asynctask.GetStatesListTask;
import fmradio.radio.henilshahapps.remote.helper.Constants;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatesActivity extends AppCompatActivity implements StatesListAdapter.StateClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener {

    Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView clearIcon;
    private TextView dataTextView;
    private RecyclerView recyclerView;
    private EditText searchEditText;
    private TextView emptyMessageView;
    private StatesListAdapter adapter;
    /**
     * Rows shown so far: loadStates replaces this list, loadMoreStates appends to it, and
     * onTextChanged only filters once it is non-empty.
     */
    private List<StatesListModel> stateList;
    /**
     * Page number sent to the task, starting at 1 and reset to 1 by loadStates. The scroll listener
     * raises it before each load-more request, and loadMoreStates then overwrites it with the page
     * the server reports.
     */
    private int currentPage = 1;
    /**
     * Upper bound the scroll listener compares currentPage against before it asks for another
     * page, read from the "totalpages" of loadStates' reply.
     */
    private int totalPages;
    private LinearLayout loadMoreLayout;
    private ProgressDialog progressDialog;
    /**
     * Country sent by loadStates. loadMoreStates instead reads the code from countryData, which is
     * set only when the Intent carried a country.
     */
    private String countryCode;
    /**
     * Most recent request, kept so the progress dialog's back key can cancel it and the scroll
     * listener asks for no page while it runs.
     */
    private GetStatesListTask task;
    private CountryListData countryData;

    /**
     * Fetches page currentPage for the country and appends its rows to stateList without a
     * blocking dialog. The footer layout is the only progress indicator, and every callback hides
     * it again.
     */
    private void loadMoreStates(){
        task = new GetStatesListTask(countryData.getCountryCode(), String.valueOf(currentPage), new GetStatesListTask.CallBack() {
            @Override
            public void onStart() {
                loadMoreLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(String result) {
                loadMoreLayout.setVisibility(View.GONE);
                if (result != null && result.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int successCode = jsonObject.getInt("success");
                        // Adopts the server's page number, read from the key as spelled here, so
                        // the next scroll increment counts from the page actually returned. If the
                        // key is missing, a JSONException is thrown and the whole page is skipped.
                        currentPage = jsonObject.getInt("curentpage");
                        if (successCode == 1 && jsonObject.has("data")) {
                            Constants.getRandomColor();
                            JSONArray jsonArrayList = jsonObject.getJSONArray("data");
                            if (jsonArrayList.length() > 0) {
                                List<StatesListModel> list = new ArrayList<>();
                                for (int i = 0; i < jsonArrayList.length(); i++) {
                                    JSONObject dataObject = jsonArrayList.getJSONObject(i);
                                    StatesListModel stateData = new StatesListModel();
                                    stateData.setStateId(dataObject.getString("id"));
                                    stateData.setStateName(dataObject.getString("state_name"));
                                    stateData.setStateCode(dataObject.getString("cc_code"));
                                    // Picks a random color string from the set returned by
                                    // Constants.getRandomColor for this row, so neighbouring rows
                                    // may share a color.
                                    String[] colorArray = Constants.getRandomColor().toArray(new String[successCode]);
                                    String randomColor = colorArray[new Random().nextInt(colorArray.length)];
                                    stateData.setStateColor(randomColor);
                                    list.add(stateData);
                                }
                                // Appends rather than replaces, so rows from earlier pages keep
                                // their place. setDataList then gives the adapter the whole
                                // combined list unfiltered, even if the search field still holds
                                // text.
                                stateList.addAll(list);
                                if (stateList != null) {
                                    adapter.setDataList(stateList);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyMessageView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null or empty body counts as a failure. The empty message replaces the
                    // list only when the device is offline; otherwise the rows already loaded stay
                    // visible.
                    if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                        recyclerView.setVisibility(View.GONE);
                        emptyMessageView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onCancel() {
                // Any exception raised while hiding the footer is dropped, so a cancelled request
                // never ends the activity.
                try {
                    loadMoreLayout.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError() {
                try {
                    loadMoreLayout.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Fetches page 1 for countryCode and replaces stateList with a fresh list. A progress dialog
     * covers the screen while the request runs, and every callback dismisses it together with the
     * swipe spinner.
     */
    private void loadStates(){
        currentPage = 1;
        task = new GetStatesListTask(countryCode, String.valueOf(currentPage), new GetStatesListTask.CallBack() {
            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(StatesActivity.this, R.style.MyAlertDialogStyle);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            // The back key cancels the pending request. Returning false leaves the
                            // key unconsumed, so the dialog's own back handling still runs
                            // afterwards.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (task != null) {
                                    task.cancelAsync();
                                }
                            }
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                });
                // Touches outside the dialog don't dismiss it, so apart from the request
                // finishing, the back key, which also cancels the task, is the only way out.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            public void onComplete(String result) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Stops the pull-to-refresh spinner even when this load came from onCreate or
                    // the clear icon rather than from a swipe.
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null && result.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int successCode = jsonObject.getInt("success");
                        if (successCode == 1 && jsonObject.has("data")) {
                            totalPages = jsonObject.getInt("totalpages");
                            Constants.getRandomColor();
                            JSONArray jsonArrayList = jsonObject.getJSONArray("data");
                            if (jsonArrayList.length() > 0) {
                                // Builds a new list instead of clearing the old one, so rows from
                                // earlier pages are dropped and only this response's rows remain.
                                stateList = new ArrayList<>();
                                for (int i = 0; i < jsonArrayList.length(); i++) {
                                    JSONObject dataObject = jsonArrayList.getJSONObject(i);
                                    StatesListModel stateData = new StatesListModel();
                                    stateData.setStateId(dataObject.getString("id"));
                                    stateData.setStateName(dataObject.getString("state_name"));
                                    stateData.setStateCode(dataObject.getString("cc_code"));
                                    String[] colorArray = Constants.getRandomColor().toArray(new String[successCode]);
                                    String randomColor = colorArray[new Random().nextInt(colorArray.length)];
                                    stateData.setStateColor(randomColor);
                                    stateList.add(stateData);
                                }
                                if (stateList != null) {
                                    adapter.setDataList(stateList);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyMessageView.setVisibility(View.GONE);
                                }
                            }
                        }
                        // A success value of 0 shows the empty message instead of the list, as an
                        // empty body does. A success value of 1 with an empty data array leaves
                        // the current rows unchanged.
                        if (successCode == 0) {
                            emptyMessageView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    emptyMessageView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Applies the spinner state 30 ms later through a Handler on the calling thread's looper
     * rather than at once. The null check covers a call made before onCreate has found the layout.
     */
    private void setRefreshing(final boolean refreshing) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }
        }, 30);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch, so the keyboard is hidden only when a text field already
        // held focus as the touch began. w is read again after dispatch because the touch itself
        // may have moved focus.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the coordinates of w's parent. For example, with
            // w at screen x 100 and left 20, a touch at raw x 90 gives x = 90 + 20 - 100 = 10,
            // which is less than 20 and so outside the field.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            // Hide the keyboard when a touch ends outside the focused text field
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * Returns true while the active network is connected or still connecting. Only the rate and
     * share menu actions use it; list loading checks NetworkAPIHandler instead.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_states);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        dataTextView = findViewById(R.id.text_data);
        // The extra carries the full CountryListData, and its name becomes the header text.
        // Without the extra only the stored country code is known, and the header keeps the text
        // the layout gave it.
        if(getIntent() != null && getIntent().hasExtra("country_station_country_name")){
            countryData = (CountryListData) getIntent().getSerializableExtra("country_station_country_name");
            countryCode = countryData.getCountryCode();
            dataTextView.setText(countryData.getCountryName());
        } else {
            countryCode = AppApplication.getCountryCode();
        }
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        clearIcon = findViewById(R.id.clear_icon_iv);
        recyclerView = findViewById(R.id.states_recycler_view);
        searchEditText = findViewById(R.id.states_edit_text);
        emptyMessageView = findViewById(R.id.empty_message_iv);
        loadMoreLayout = findViewById(R.id.load_more_lyt);
        // A grid with one column lays the rows out as a single vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        // The adapter is built over this empty list before any load, so the RecyclerView has
        // something to bind; later loads hand it new lists through setDataList.
        stateList = new ArrayList<>();
        adapter = new StatesListAdapter(StatesActivity.this, stateList);
        adapter.setStateClickListener(this);
        recyclerView.setAdapter(adapter);
        searchEditText.addTextChangedListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            loadStates();
        } else {
            emptyMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) turns false once the list sits at its bottom edge, and
                // every scroll-state change there while no request runs raises the page by one,
                // even when no request follows. For example, currentPage 1 becomes 2, and page 2 is
                // requested only if totalPages is at least 2.
                if (!recyclerView.canScrollVertically(1) && (task == null || task.getStatus() == AsyncTask.Status.FINISHED))
                {
                    incrementPage();
                    if(currentPage <= totalPages) {
                        loadMoreStates();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text calls onTextChanged, which hides this icon and resets the
                // filter. loadStates then reloads the list from the server from the first page.
                searchEditText.setText("");
                loadStates();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.popup_example_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to mark the selection as consumed; any other item goes to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.change_consent:
                Intent consentIntent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                consentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(consentIntent);
                return true;
            case R.id.contact:
                // ACTION_SEND with the message/rfc822 type targets mail apps. If no app can handle
                // it, the exception is swallowed and the item does nothing.
                try {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("message/rfc822");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@fmradio.example"});
                    email.putExtra(Intent.EXTRA_SUBJECT, "");
                    email.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(email, "Send mail..."));
                } catch (ActivityNotFoundException e) {
                }
                return true;
            case R.id.privacy:
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.rate:
                if (isOnline()) {
                    // Builds the store page address from this app's own package name, so it
                    // follows the installed application id.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rateIntent);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            case R.id.share:
                if (isOnline()) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a FM Radio Application. Check it out:" + "http://play.google.com/store/apps/details?id=" + getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(i, "Share with Friends"));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Swipe-to-refresh runs the full loadStates, so it replaces the list rather than appending to
     * it. When offline it stops the spinner, shows the empty message and hides the list.
     */
    @Override
    public void onRefresh() {
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            loadStates();
        } else {
            setRefreshing(false);
            emptyMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses post-increment, so it returns the old page and leaves currentPage one higher; for
     * example, 3 is returned and currentPage becomes 4. The scroll listener ignores the return
     * value and reads currentPage directly.
     */
    int incrementPage() {
        return currentPage++;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStateClicked(View view, int position, StatesListModel data) {
        // Opening a state needs the network, so a tap while offline only shows a toast. Otherwise
        // the country and the chosen state are both passed to StateStationsActivity as
        // Serializable extras.
        if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            if( data != null) {
                Intent intent = new Intent(getApplicationContext(), StateStationsActivity.class);
                intent.putExtra("countryData", countryData);
                intent.putExtra("stateData", data);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(s.length()>0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
        // Filtering is skipped until at least one row has been loaded. An empty query also scrolls
        // back to the top, so the restored full list starts at its first row.
        if (adapter != null && stateList.size() > 0) {
            adapter.getFilter().filter(s);
            if(s.length() == 0){
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
