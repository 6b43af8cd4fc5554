/*
 * Shows a searchable, sortable list of countries, where tapping one opens its stations screen. On
 * creation the list comes from the ApiDataHelper singleton's cached countries when
 * isCountriesAvailable reports true. Otherwise it comes from a GetCountriesListTask, whose callback
 * parses the JSON reply, stores the countries back into ApiDataHelper and applies the saved sort
 * order. mCountriesData is the list shared by the adapter, the sort methods and that callback. The
 * search box filters through the adapter, swipe-to-refresh and the clear icon re-fetch, and the
 * sort dialog reports its choice through onItemClick.
 */
package fmradio.radio.henilshahapps.FMActivities.Country;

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
import fmradio.radio.henilshahapps.FMAdapters.country.CountriesAdapter;
import fmradio.radio.henilshahapps.FMDialogs.ListSortingDialog;
import fmradio.radio.henilshahapps.FMModel.CountryListData;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.remote.asynctask.GetCountriesListTask;
import fmradio.radio.henilshahapps.remote.datalogs.ItemOffsetDecoration;
import fmradio.radio.henilshahapps.remote.helper.ApiDataHelper;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;
import fmradio.radio.henilshahapps.remote.helper.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for four sources: adapter row taps (onItemClicked), search text edits
 * (onTextChanged), swipe-to-refresh (onRefresh) and the sorting dialog's choice (onItemClick).
 */
public class CountriesActivity extends AppCompatActivity implements CountriesAdapter.ItemClickedListener,
        TextWatcher, SwipeRefreshLayout.OnRefreshListener, ListSortingDialog.ItemClickListener {
    TextView titleText;
    Toolbar toolbar;
    public CountriesAdapter mAdapter;
    /**
     * Backing list handed to the adapter; the fetch callback replaces it with a new ArrayList and
     * passes that to the adapter through setCountriesDataAdapter.
     */
    public List<CountryListData> mCountriesData;
    public RecyclerView mCountries_rv;
    public TextView mNoConnection_iv;
    public ImageView mClear_iv;
    private EditText searchEditText;
    public GetCountriesListTask mGetCountriesTask;
    public ProgressDialog mProgressDialog;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sort mode index used by setCountriesDataAdapter: 0 keeps the helper's order, 1 sorts by name
     * A to Z, 2 by name Z to A, 3 by station count, highest first.
     */
    public int currentSortType = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is captured before dispatch, so the keyboard check runs only when an EditText was
        // focused as the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the focused view's parent coordinates. Example:
            // view on screen at x=100 with left=20, touch at raw x=50 gives 50+20-100=-30, which
            // is left of 20 and so outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Only a finger lift outside the field's bounds hides the keyboard, so taps and drags
            // inside the search box keep it open.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * Reports true while the active network is connected or still connecting; no active network
     * counts as offline. Used only by the rate and share menu items.
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()){
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() after the default back handling ends this screen even if the superclass did not
        // already do so.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countries);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleText = findViewById(R.id.text_data);
        titleText.setText(R.string.tab_countries);
        ImageView sortIcon = findViewById(R.id.sort_icon);
        sortIcon.setOnClickListener(view -> showBottomSheet());

        this.swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        this.mCountries_rv = findViewById(R.id.country_recycler_view);
        this.searchEditText = findViewById(R.id.country_edit_text);
        this.mNoConnection_iv = findViewById(R.id.id_empty_message_iv);
        this.mClear_iv = findViewById(R.id.clear_icon_iv);
        // A one-column grid, so rows stack as a plain vertical list.
        this.mCountries_rv.setLayoutManager(new GridLayoutManager(this, 1));
        this.mCountries_rv.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.dimen_country_list_item_offset));
        this.mCountriesData = new ArrayList();
        this.mAdapter = new CountriesAdapter(this, this.mCountriesData);
        this.mAdapter.setClickListener(this);
        this.mCountries_rv.setAdapter(this.mAdapter);
        this.searchEditText.addTextChangedListener(this);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.black);

        // Cached countries are shown without any network call; the saved sort preference is not
        // applied on this path, only after a fetch.
        if (ApiDataHelper.getInstance().isCountriesAvailable()) {
            this.mCountriesData.addAll(ApiDataHelper.getInstance().getCountries());
            if (this.mAdapter != null) {
                this.mAdapter.setDataList(this.mCountriesData);
            } else {
                this.mCountries_rv.setAdapter(new CountriesAdapter(this, this.mCountriesData));
            }
        } else if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            fetchCountries();
        } else {
            this.mNoConnection_iv.setVisibility(View.VISIBLE);
            this.mCountries_rv.setVisibility(View.GONE);
        }
        // Clearing the text also fires onTextChanged, which hides this icon and resets the adapter
        // filter; a fresh fetch then follows even when cached data exists.
        this.mClear_iv.setOnClickListener(v -> {
            searchEditText.setText("");
            fetchCountries();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(int sortType) {
        setCountriesDataAdapter(sortType);
    }

    /**
     * Opens the stations screen for a tapped country, passing the CountryListData as an extra.
     * Offline, a toast is shown instead, and taps on any other model type do nothing.
     */
    public void onItemClicked(Object model) {
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            Intent intent;
            if (model instanceof CountryListData) {
                intent = new Intent(getApplicationContext(), CountryStationsActivity.class);
                intent.putExtra("country_station_country_name", (CountryListData) model);
                startActivity(intent);
                return;
            }
            return;
        }
        Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the overflow menu; each handled item returns true so the event is consumed, and
     * unknown ids fall back to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.contact:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // set the type to 'email'
                emailIntent.setType("message/rfc822");
                String[] to = {"contact@mail.example"};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                // If no app can take the mail intent, the exception is swallowed and the menu
                // still reports the item as handled.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            case R.id.change_consent:
                intent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                // CLEAR_TOP removes any activities above an existing instance of the target in
                // this task instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.privacy:
                intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.rate:
                // Rating and sharing both need a connection, and check it with isOnline rather
                // than NetworkAPIHandler.
                if (isOnline()) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast no_network = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    no_network.setGravity(Gravity.CENTER, 0, 0);
                    no_network.show();
                }
                return true;
            case R.id.share:
                if (isOnline()) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a FM Radio Application. Check it out:http://play.google.com/store/apps/details?id=" + getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(intent, "Share with Friends"));
                } else {
                    Toast no_network = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    no_network.setGravity(Gravity.CENTER, 0, 0);
                    no_network.show();
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pull-to-refresh always re-downloads the list when online; offline, the spinner stops and the
     * list is hidden behind the empty message.
     */
    public void onRefresh() {
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            fetchCountries();
            return;
        }
        setRefreshing(false);
        this.mNoConnection_iv.setVisibility(View.VISIBLE);
        this.mCountries_rv.setVisibility(View.GONE);
    }

    public void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon is visible exactly while the search box holds text.
        if (s.length() > 0) {
            this.mClear_iv.setVisibility(View.VISIBLE);
        } else {
            this.mClear_iv.setVisibility(View.GONE);
        }
        // Filtering is skipped while no countries are loaded; an emptied query scrolls back to the
        // first row.
        if (this.mAdapter != null && this.mCountriesData.size() > 0) {
            this.mAdapter.getFilter().filter(s);
            if (s.length() == 0) {
                this.mCountries_rv.scrollToPosition(0);
            }
        }
    }


    /**
     * Resets mCountriesData to the order held by ApiDataHelper, undoing any earlier sort. Any
     * exception is only printed, which leaves the list cleared or partly filled.
     */
    private void loadCountries() {
        try {
            mCountriesData.clear();
            mCountriesData.addAll(ApiDataHelper.getInstance().getCountries());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }

    private void fetchCountries() {
        // All UI updates for a download run through this callback: onStart shows a blocking
        // progress dialog, and the other three dismiss it and stop the swipe spinner.
        mGetCountriesTask = new GetCountriesListTask(new GetCountriesListTask.CallBack() {
            @Override
            public void onStart() {
                mProgressDialog = new ProgressDialog(CountriesActivity.this, R.style.MyAlertDialogStyle);
                mProgressDialog.setMessage(getString(R.string.please_wait));

                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            // Back cancels the download; returning false lets the dialog's normal
                            // back handling still run.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetCountriesTask != null) {
                                    mGetCountriesTask.cancelAsync();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });

                // Touches outside the dialog cannot dismiss it, so back is the only way to abandon
                // the wait.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }

            @Override
            public void onError() {
                // Error and cancel only clear the progress indicators; the list keeps whatever it
                // showed before.
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onCancel() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onComplete(String result) {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null or empty reply is treated like no connection and shows the empty message.
                if (result == null || result.length() == 0){
                    mNoConnection_iv.setVisibility(View.VISIBLE);
                    mCountries_rv.setVisibility(View.GONE);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The reply must hold an int "success" and a string "message"; if either
                        // is missing, getInt or getString throws a JSONException, which is
                        // printed, and the UI is left as it was.
                        int resultInt = jsonObject.getInt("success");
                        jsonObject.getString("message");
                        if (resultInt == 1) {
                            if (jsonObject.has("data")) {
                                JSONArray resultData = jsonObject.getJSONArray("data");
                                // An empty "data" array changes nothing on screen, and a missing
                                // "data" key is ignored the same way.
                                if (resultData.length() > 0) {
                                    mCountriesData = new ArrayList();
                                    for (int i = 0; i < resultData.length(); i++) {
                                        JSONObject jsonObjectData = resultData.getJSONObject(i);
                                        CountryListData model = new CountryListData();
                                        // Each entry needs "cc", "image", "total_radio_stations"
                                        // and "c_name"; one missing key aborts the whole parse,
                                        // and rows already built are dropped without being shown.
                                        model.setCountryCode(jsonObjectData.getString("cc"));
                                        model.setCountryFlagImage(jsonObjectData.getString("image"));
                                        model.setCountryStationCount(jsonObjectData.getString("total_radio_stations"));
                                        model.setCountryName(jsonObjectData.getString("c_name"));
                                        mCountriesData.add(model);
                                    }
                                    // The parsed list becomes the shared cache, so later visits
                                    // fill from ApiDataHelper without a fetch.
                                    ApiDataHelper.getInstance().setCountriesList(mCountriesData);
                                    if (mAdapter != null) {
                                        // The saved sort choice is reloaded on every successful
                                        // fetch and applied before the list is shown.
                                        currentSortType = PreferenceHelper.getCountrySortPref(getApplicationContext());
                                        setCountriesDataAdapter(currentSortType);
                                    }
                                    mCountries_rv.setVisibility(View.VISIBLE);
                                    mNoConnection_iv.setVisibility(View.GONE);
                                }
                            }
                        } else if (resultInt == 0) {
                            mNoConnection_iv.setVisibility(View.VISIBLE);
                            mCountries_rv.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Case-insensitive A to Z by country name. Any pair that is not two CountryListData compares
     * as 1.
     */
    private static final Comparator<Object> nameComparator = new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
            if ((o1 instanceof CountryListData) && (o2 instanceof CountryListData)) {
                return ((CountryListData) o1).getCountryName().toUpperCase().compareTo(((CountryListData) o2).getCountryName().toUpperCase());
            }
            return 1;
        }
    };

    /**
     * Same as nameComparator with the operands swapped, giving Z to A.
     */
    private static final Comparator<Object> nameDescComparator = new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
            if ((o1 instanceof CountryListData) && (o2 instanceof CountryListData)) {
                return ((CountryListData) o2).getCountryName().toUpperCase().compareTo(((CountryListData) o1).getCountryName().toUpperCase());
            }
            return 1;
        }
    };

    /**
     * Orders by station count, highest first, parsing the count strings each time. For example
     * "40" sorts before "12", equal counts return 0, and a non-numeric count makes parseInt throw
     * here.
     */
    private static final Comparator<Object> stationCountComparator = new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
            if ((o1 instanceof CountryListData) && (o2 instanceof CountryListData)) {
                int mCount1 = Integer.parseInt(((CountryListData) o1).getCountryStationCount());
                int mCount2 = Integer.parseInt(((CountryListData) o2).getCountryStationCount());
                if (mCount1 == mCount2) {
                    return 0;
                }
                return mCount2 < mCount1 ? -1 : 1;
            }
            return 1;
        }
    };

    /**
     * Sorts mCountriesData in place and pushes it to the adapter. Mode 0 instead reloads the
     * unsorted cache, and an unknown mode leaves the list and adapter untouched.
     */
    public void setCountriesDataAdapter(int type) {
        if (type == 0) {
            loadCountries();
            mAdapter.setDataList(mCountriesData);
        } else if (type == 1) {
            Collections.sort(mCountriesData, nameComparator);
            mAdapter.setDataList(mCountriesData);
        } else if (type == 2) {
            Collections.sort(mCountriesData, nameDescComparator);
            mAdapter.setDataList(mCountriesData);
        } else if (type == 3) {
            Collections.sort(mCountriesData, stationCountComparator);
            mAdapter.setDataList(mCountriesData);
        }
    }

    public void setRefreshing(final boolean refreshing) {
        // The spinner update is posted 30 ms later on the looper of the calling thread, and is
        // skipped if the layout reference is null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }
        }, 30);
    }

    /**
     * Opens the sorting dialog labelled "Country"; the choice comes back through onItemClick.
     */
    public void showBottomSheet() {
        String name = "Country";
        ListSortingDialog alert = ListSortingDialog.newInstance(name);
        alert.show(getSupportFragmentManager(), "TAG");
    }
}
