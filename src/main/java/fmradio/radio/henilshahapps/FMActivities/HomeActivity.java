/*
 * Runs the home screen of a radio app. It loads one JSON payload into three horizontal or vertical
 * lists (states, countries, featured stations) and starts playback through the media controller
 * when a station row is tapped or when an alarm intent opens the activity. One GetHomeListTask
 * callback parses the response and hands the models to adapters that onCreate sets up. The
 * navigation buttons share a single interstitial ad. Each click stores a target code in
 * pendingAdTarget, and the ad callbacks read that code to open the matching screen after the ad
 * closes or fails to show. The floating player button spins while playback runs, and the animating
 * flag tracks that state.
 */
package fmradio.radio.henilshahapps.FMActivities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import fmradio.radio.henilshahapps.FMActivities.Country.CountriesActivity;
import fmradio.radio.henilshahapps.FMActivities.Country.CountryStationsActivity;
import fmradio.radio.henilshahapps.FMActivities.Genre.GenresActivity;
import fmradio.radio.henilshahapps.FMActivities.Language.LanguagesActivity;
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.FMAdapters.Genre.HomeFeaturedStationAdapter;
import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.AlarmModel;
import fmradio.radio.henilshahapps.FMModel.CountryListData;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.interfaces.OnMediaUpdate;
import fmradio.radio.henilshahapps.media.utils.MediaDataHelper;
import fmradio.radio.henilshahapps.remote.alarmhelper.AlarmHelper;
import fmradio.radio.henilshahapps.remote.asynctask.GetHomeListTask;
import fmradio.radio.henilshahapps.remote.asynctask.GetStationStream;
import fmradio.radio.henilshahapps.remote.helper.Constants;
import fmradio.radio.henilshahapps.remote.helper.ImageHelper;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for country taps, station row and row-menu taps, pull-to-refresh, state
 * taps and media metadata or playback updates. Each adapter built in onCreate is handed this
 * activity as its listener.
 */
public class HomeActivity extends MediaBaseActivity implements HomeCountriesAdapter.ItemClickedListener, HomeFeaturedStationAdapter.SearchedItemChildClickedListener, HomeFeaturedStationAdapter.SearchedItemClickedListener, SwipeRefreshLayout.OnRefreshListener, HomeStatesAdapter.StateClickListener, OnMediaUpdate {

    /**
     * Intent extra key under which a tapped CountryListData is passed to StatesActivity or
     * CountryStationsActivity.
     */
    public static final String ACT_COUNTRY_MODEL = "country_station_country_name";
    /**
     * Current home data request. onCreate builds one only while this is null, but onRefresh
     * replaces it on every pull. The loading dialog's back key cancels whichever instance this
     * field holds at that moment.
     */
    public GetHomeListTask mGetHomeDataTask;
    /**
     * Country models shown in the horizontal country row. onComplete replaces the list when the
     * payload has a non-empty "country" array.
     */
    private List<CountryListData> countries;
    private HomeCountriesAdapter countriesAdapter;
    RecyclerView statesRecyclerView;
    /**
     * State models for the states row, capped at 15 per load and each given a random colour.
     */
    private List<StatesListModel> states;
    private HomeStatesAdapter statesAdapter;
    /**
     * True while the floating button runs its rotate animation. setPlayerActionButton checks it so
     * the animation is started once and cleared once, rather than restarted on every metadata
     * update.
     */
    private boolean animating;
    /**
     * Featured station rows, typed as Object. The click handlers check instanceof StationModel
     * before casting, and a tap hands this whole list to MediaDataHelper as the playlist.
     */
    public List<Object> mStationDataList;
    public HomeFeaturedStationAdapter mStationsAdapter;
    /**
     * Screen wake lock, created on the first alarm start and reused afterwards. The delayed play
     * runnable in checkIfPlayedFromAlarm releases it.
     */
    public PowerManager.WakeLock screenLock;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Database helper shared by the alarm lookup and the favourite lookup. Each use opens it
     * before its query and closes it after.
     */
    private DataSource dataSource;
    SharedPreferences adsPreferences;
    /**
     * Stream lookup started by playStationFromId. The stream dialog's back key cancels whatever
     * instance this field holds.
     */
    public GetStationStream streamTask;
    /**
     * Dialog for stream lookups. It is created on the first lookup and reused by later ones.
     */
    public ProgressDialog streamDialog;
    /**
     * Dialog for home loading. A new one is created on every onStart of the home task.
     */
    public ProgressDialog mProgressDialog;
    ImageView floatingButton;
    /**
     * Loaded interstitial, or null. While it is null, every navigation click opens its screen
     * directly without an ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * pendingAdTarget holds the code of the screen to open after the ad: 1 countries, 2 genres, 3
     * languages, 4 recommended, 5 search, 6 favourites, 7 more explore. adsConstant comes from the
     * "ads_const" preference: 0 requests a default ad, and any other value adds the
     * non-personalized extras.
     */
    int pendingAdTarget, adsConstant;

    /**
     * Builds the home request. Its callbacks show a modal dialog, parse a successful result into
     * the three lists, and on cancel, error or completion dismiss the dialog and stop the swipe
     * spinner.
     */
    private void loadHomeData() {
        mGetHomeDataTask = new GetHomeListTask(new GetHomeListTask.CallBack() {

            @Override
            public void onCancel() {
                // Cancel only clears the loading UI. All three lists keep the content they had
                // before the request.
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // The spinner is stopped through a 30 ms delayed post, see setRefreshing.
                    setRefreshing(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(String result) {
                // Expected payload: an int "success" (only 1 is processed) plus optional arrays
                // "state_data", "country" and "data". A present, non-empty array replaces its
                // list. A missing array leaves the old list shown, and an empty "state_data" also
                // hides the states row.
                try {

                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    // Runs before the result is checked, so the dialog and spinner are cleared
                    // even when the result turns out empty or malformed.
                    setRefreshing(false);

                    // A null or zero-length body returns here, leaving every list as it was.
                    if (result == null || result.length() == 0)
                        return;

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException when "success" is absent or not numeric. The
                        // catch below logs it and nothing on screen changes.
                        int status = jsonObject.getInt("success");

                        // Any status other than 1, for example 0, skips every section without
                        // feedback to the user.
                        if (status == 1) {

                            if (jsonObject.has("state_data")) {

                                JSONArray array = jsonObject.getJSONArray("state_data");
                                if (array.length() > 0) {

                                    // A fresh list is built, so a partly parsed list never reaches
                                    // the adapter if a later item throws.
                                    states = new ArrayList<>();

                                    int maxLength = array.length();
                                    // Caps the states row at 15 entries. With 40 states in the
                                    // array the loop reads indexes 0 to 14; with 7 states it reads
                                    // all 7.
                                    if (maxLength > 15) {
                                        maxLength = 15;
                                    }

                                    for (int i = 0; i < maxLength; i++) {
                                        // getJSONObject and each getString throw JSONException on
                                        // a missing key. That ends the whole parse, so countries
                                        // and stations are not updated either.
                                        JSONObject object = array.getJSONObject(i);
                                        StatesListModel stateModel = new StatesListModel();
                                        stateModel.setStateId(object.getString("id"));
                                        stateModel.setStateName(object.getString("state_name"));
                                        stateModel.setStateCode(object.getString("cc_code"));
                                        // Each state gets a colour picked at random from
                                        // Constants.getRandomColor, so the same state can show a
                                        // different colour after each refresh.
                                        String[] colors = Constants.getRandomColor().toArray(new String[i]);
                                        String randomColor = colors[new Random().nextInt(colors.length)];
                                        stateModel.setStateColor(randomColor);

                                        states.add(stateModel);
                                    }

                                    if (states != null) {
                                        statesAdapter.setDataList(states);
                                    }
                                    // The row is shown only after at least one state was parsed
                                    // and handed to the adapter.
                                    statesRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty "state_data" array hides the row. A missing key
                                    // leaves its visibility unchanged.
                                    statesRecyclerView.setVisibility(View.GONE);
                                }
                            }
                            if (jsonObject.has("country")) {
                                JSONArray array = jsonObject.getJSONArray("country");

                                if (array.length() > 0) {

                                    // Country fields are all read as strings, including the
                                    // station count and "level_of_state", which onItemClicked
                                    // later compares against "1" and "2".
                                    countries = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject countryObject = array.getJSONObject(i);
                                        CountryListData countryListData = new CountryListData();
                                        countryListData.setCountryCode(countryObject.getString("cc"));
                                        countryListData.setCountryFlagImage(countryObject.getString("image"));
                                        countryListData.setCountryStationCount(countryObject.getString("total_radio_stations"));
                                        countryListData.setCountryName(countryObject.getString("c_name"));
                                        countryListData.setStateLevel(countryObject.getString("level_of_state"));
                                        countries.add(countryListData);
                                    }
                                    // Null check on the adapter. Without it the parsed countries
                                    // would be dropped silently instead of reaching the row.
                                    if (countriesAdapter != null) {
                                        countriesAdapter.setDataList(countries);
                                    }
                                }
                            }


                            if (jsonObject.has("data")) {
                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                if (dataArray.length() > 0) {

                                    // mStationDataList is replaced with a new list object rather
                                    // than cleared. The adapter and later taps therefore see the
                                    // new list.
                                    mStationDataList = new ArrayList<>();

                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject object = dataArray.getJSONObject(i);
                                        StationModel stationModel = new StationModel();
                                        stationModel.setStationId(object.getString("st_id"));
                                        stationModel.setStationName(object.getString("name"));
                                        stationModel.setStationImage(object.getString("image"));
                                        stationModel.setStationGenre(object.getString("genre"));
                                        stationModel.setStationRegion(object.getString("region"));
                                        stationModel.setStationStreamLink(object.getString("st_link"));
                                        stationModel.setStationCountryName(object.getString("country_name"));

                                        // Rows are only StationModel here, but the list is typed
                                        // Object, so the click handlers still check the type.
                                        mStationDataList.add(stationModel);
                                    }
                                    if (mStationDataList != null) {
                                        mStationsAdapter.setDataList(mStationDataList);
                                    }
                                }
                            }

                        }

                    } catch (JSONException e) {
                        // JSON errors are only logged. Sections applied before the failure stay on
                        // screen. For example, a bad "country" entry keeps the states already set
                        // but skips the stations.
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    // Catches non-JSON failures such as a null statesAdapter or
                    // statesRecyclerView.
                    e.printStackTrace();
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
                    e.printStackTrace();
                }
            }

            // Shows a modal loading dialog before the request runs. Outside touches are ignored,
            // so the back key is the only way to cancel.
            @Override
            public void onStart() {
                try {
                    mProgressDialog = new ProgressDialog(HomeActivity.this, R.style.MyAlertDialogStyle);
                    mProgressDialog.setMessage(getString(R.string.please_wait));
                    mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            try {
                                // The key listener sees both the down and the up event of a back
                                // press, so cancelAsync can be called twice for one press.
                                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                    if (mGetHomeDataTask != null) {
                                        mGetHomeDataTask.cancelAsync();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Returning false leaves the key unconsumed, so the dialog's own back
                            // handling still runs after the task is cancelled.
                            return false;
                        }
                    });
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean isAnimating() {
        return animating;
    }

    private void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Shows the add-to-favourites and share popup for a station row. It returns silently for
     * NO_POSITION (-1), an index past the list end, a non-StationModel row, a null entry, or a
     * finishing activity.
     */
    private void showStationMenu(View view, final int position) {

        if (position == RecyclerView.NO_POSITION)
            return;

        // Bounds guard. With 5 rows, position 5 or more returns here instead of throwing.
        if (mStationDataList.size() <= position)
            return;

        if (!(mStationDataList.get(position) instanceof StationModel))
            return;

        final StationModel station = (StationModel) mStationDataList.get(position);

        if (station == null)
            return;

        // Skips the popup when the activity is finishing, so it is not attached to a window that
        // is going away.
        if (getApplicationContext() == null || isFinishing())
            return;

        PopupMenu popup = new PopupMenu(HomeActivity.this, view);
        popup.inflate(R.menu.stations_add_favourite_menu);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                try {
                    // Menu ids other than add-favourite and share fall through and do nothing.
                    switch (item.getItemId()) {

                        case R.id.id_station_menu_add_favorite:

                            AppApplication.getInstance().addToFavorite(station);
                            break;

                        case R.id.id_station_menu_share:

                            try {
                                AppApplication.getInstance().shareStation(station);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                } catch (Exception ex) {
                    // ignore
                }
                // Returning false reports the menu click as not consumed. The popup still closes
                // on the selection.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Requests one interstitial. When it loads, it is stored and given callbacks that open the
     * screen for pendingAdTarget. The method calls itself again after each dismissal so a later
     * click can show a new ad.
     */
    public void LoadAD() {
        AdRequest adRequest;
        // adsConstant 0 sends a default request. Any other stored value asks for non-personalized
        // ads through the AdMob extras bundle.
        if (adsConstant == 0) {
            adRequest = new AdRequest.Builder().build();
        } else {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
        }
        InterstitialAd.load(this, AppApplication.INTERSTITIAL_AD_PUB_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd mInterstitialAd) {
                interstitialAd = mInterstitialAd;
                // The callbacks read pendingAdTarget when they fire, not when the ad loaded, so
                // the button clicked last decides the destination.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("TAG", "The ad was dismissed.");
                        // Starts loading the next ad before navigating. interstitialAd was set to
                        // null when this ad showed, so clicks navigate directly until the new one
                        // loads.
                        LoadAD();
                        // The codes match the ones set by the click handlers in onCreate. Any
                        // other value, including the default 0, opens nothing.
                        if (pendingAdTarget == 1) {
                            Intent i = new Intent(HomeActivity.this, CountriesActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        if (pendingAdTarget == 2) {
                            Intent i = new Intent(HomeActivity.this, GenresActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        if (pendingAdTarget == 3) {
                            Intent i = new Intent(HomeActivity.this, LanguagesActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        if (pendingAdTarget == 4) {
                            Intent i = new Intent(HomeActivity.this, RecommendedActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        if (pendingAdTarget == 5) {
                            Intent i = new Intent(HomeActivity.this, SearchActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        if (pendingAdTarget == 6) {
                            Intent i = new Intent(HomeActivity.this, FavoriteStationActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        if (pendingAdTarget == 7) {
                            Intent i = new Intent(HomeActivity.this, MoreExploreActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // When the ad cannot show, the user is still taken to the pending screen.
                        // No reload is started here, and interstitialAd keeps its current value.
                        Log.d("TAG", "The ad failed to show.");
                        if (pendingAdTarget == 1) {
                            Intent i = new Intent(HomeActivity.this, CountriesActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        if (pendingAdTarget == 2) {
                            Intent i = new Intent(HomeActivity.this, GenresActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        if (pendingAdTarget == 3) {
                            Intent i = new Intent(HomeActivity.this, LanguagesActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        if (pendingAdTarget == 4) {
                            Intent i = new Intent(HomeActivity.this, RecommendedActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        if (pendingAdTarget == 5) {
                            Intent i = new Intent(HomeActivity.this, SearchActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        if (pendingAdTarget == 6) {
                            Intent i = new Intent(HomeActivity.this, FavoriteStationActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        if (pendingAdTarget == 7) {
                            Intent i = new Intent(HomeActivity.this, MoreExploreActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Set the ad reference to null so you don't show the ad a second time.
                        interstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves the field null, so every click navigates without an ad.
                // LoadAD is not retried here; it runs again only after a dismissal or in a new
                // onCreate.
                interstitialAd = null;
            }
        });
    }


    /**
     * Builds the extras passed with AdMobAdapter, where "npa" set to "1" marks the request as
     * non-personalized.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }

    /**
     * True when the launching intent carries the alarm extra, an "id" extra, or ACTION_VIEW. Only
     * the alarm extra gives checkIfPlayedFromAlarm a key to act on; the other two cases schedule a
     * call that finds an empty key and returns.
     */
    @Override
    public boolean isPlayingFromOtherSources() {
        if (getIntent() == null) {
            return false;
        } else {
            try {
                if (getIntent().hasExtra("alarm_key_default_rfm")) {
                    return true;
                }

                if (getIntent().hasExtra("id")) {
                    return true;
                }

                String action = getIntent().getAction();

                if (Intent.ACTION_VIEW.equals(action)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide transition after the default back handling finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_rleft);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView. Android throws if it is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);

        adsPreferences = getSharedPreferences("pref_ads", MODE_PRIVATE);
        // A missing preference gives 0, so the default ad request is used until "ads_const" is
        // stored.
        adsConstant = adsPreferences.getInt("ads_const", 0);

        // Ads are gated by an app-wide flag. When it is false, interstitialAd stays null and every
        // button navigates directly.
        if (AppApplication.isActive_adMob) {
            LoadAD();
        }

        floatingButton = findViewById(R.id.floating);
        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);

        RecyclerView recyclerView = findViewById(R.id.recommanded_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Starts with an empty list so the adapter has data before the network result arrives.
        mStationDataList = new ArrayList<Object>();

        mStationsAdapter = new HomeFeaturedStationAdapter(getApplicationContext(), mStationDataList);
        mStationsAdapter.setSearchedItemClickListener(this);
        mStationsAdapter.setSearchedItemChildClickListener(this);
        recyclerView.setAdapter(mStationsAdapter);

        // When offline at start, no request is built and the lists stay empty until a successful
        // pull-to-refresh.
        if (NetworkAPIHandler.isNetworkAvailable(HomeActivity.this)) {
            // On a fresh activity the field is always null, so this builds the request once per
            // creation.
            if (mGetHomeDataTask == null) {
                loadHomeData();
            }
        }

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.black);

        LinearLayout all_country = findViewById(R.id.all_country);
        LinearLayout all_genre = findViewById(R.id.all_genre);
        LinearLayout all_language = findViewById(R.id.all_language);
        TextView all_recommanded = findViewById(R.id.all_recommanded);
        ImageView btnsearch = findViewById(R.id.btnsearch);
        ImageView btnFavourite = findViewById(R.id.btnFavourite);
        TextView more_station = findViewById(R.id.morestation);

        all_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same pattern repeats for each button: store the target code, then either
                // open the screen now or show the ad and leave navigation to its callbacks.
                pendingAdTarget = 1;
                if (interstitialAd == null) {
                    Intent i = new Intent(HomeActivity.this, CountriesActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    // The ad is shown only while the app process is at least STARTED. Otherwise
                    // the click does nothing at all: no ad and no navigation.
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        interstitialAd.show(HomeActivity.this);
                    }
                }
            }
        });
        all_genre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAdTarget = 2;
                if (interstitialAd == null) {
                    Intent i = new Intent(HomeActivity.this, GenresActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        interstitialAd.show(HomeActivity.this);
                    }
                }
            }
        });
        all_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAdTarget = 3;

                if (interstitialAd == null) {
                    Intent i = new Intent(HomeActivity.this, LanguagesActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        interstitialAd.show(HomeActivity.this);
                    }
                }
            }
        });
        all_recommanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAdTarget = 4;

                if (interstitialAd == null) {
                    Intent i = new Intent(HomeActivity.this, RecommendedActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        interstitialAd.show(HomeActivity.this);
                    }
                }
            }
        });
        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAdTarget = 5;
                if (interstitialAd == null) {
                    Intent i = new Intent(HomeActivity.this, SearchActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        interstitialAd.show(HomeActivity.this);
                    }
                }
            }
        });
        btnFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAdTarget = 6;
                if (interstitialAd == null) {
                    Intent i = new Intent(HomeActivity.this, FavoriteStationActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        interstitialAd.show(HomeActivity.this);
                    }
                }
            }
        });
        more_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAdTarget = 7;
                if (interstitialAd == null) {
                    Intent i = new Intent(HomeActivity.this, MoreExploreActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        interstitialAd.show(HomeActivity.this);
                    }
                }
            }
        });
        floatingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The player screen opens directly, with no ad and no CLEAR_TOP flag.
                Intent i = new Intent(getApplicationContext(), NewPlayerActivity.class);
                startActivity(i);
            }
        });

        try {

            if (isPlayingFromOtherSources()) {
                // savedInstanceState is null only on a first creation. This keeps a recreated
                // activity, which still holds the same intent, from replaying the alarm.
                if (savedInstanceState == null) {
                    // The handler posts to the main thread and runs the check one second (1000 ms)
                    // later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // null tells checkIfPlayedFromAlarm to read the activity's current
                                // intent.
                                checkIfPlayedFromAlarm(null);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RecyclerView countriesRecyclerView = findViewById(R.id.id_home_country_list_rv);
        countriesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        countries = new ArrayList<>();
        // The countries adapter is created after loadHomeData was called above. onComplete checks
        // it for null before use.
        countriesAdapter = new HomeCountriesAdapter(this, countries, false);
        countriesAdapter.setClickListener(this);
        countriesRecyclerView.setAdapter(countriesAdapter);

        // statesRecyclerView and recyclerViewState look up the same view id, so both names refer
        // to one RecyclerView.
        statesRecyclerView = findViewById(R.id.home_states_list_rv);
        RecyclerView recyclerViewState = findViewById(R.id.home_states_list_rv);
        recyclerViewState.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        states = new ArrayList<>();

        // Starts with an empty states list. onComplete fills it and makes the row visible.
        statesAdapter = new HomeStatesAdapter(this, states);
        statesAdapter.setStateClickListener(this);

        recyclerViewState.setAdapter(statesAdapter);
    }

    /**
     * A country tap shows a toast when offline. Otherwise a level of "1" or "2", compared
     * case-insensitively, opens StatesActivity, and any other level opens CountryStationsActivity.
     * Each screen gets the model under ACT_COUNTRY_MODEL.
     */
    @Override
    public void onItemClicked(Object modelForAdapter) {
        if (!NetworkAPIHandler.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();

        } else if (modelForAdapter instanceof CountryListData) {
            CountryListData countryListData = (CountryListData) modelForAdapter;
            if (countryListData.getStateLevel().equalsIgnoreCase("2")) {
                startActivity(new Intent(HomeActivity.this, StatesActivity.class).putExtra(ACT_COUNTRY_MODEL, countryListData));

            } else if (countryListData.getStateLevel().equalsIgnoreCase("1")) {
                startActivity(new Intent(HomeActivity.this, StatesActivity.class).putExtra(ACT_COUNTRY_MODEL, countryListData));
            } else {
                startActivity(new Intent(HomeActivity.this, CountryStationsActivity.class).putExtra(ACT_COUNTRY_MODEL, countryListData));
            }

        }
    }

    @Override
    public void onMetadataUpdate(MediaMetadataCompat metadata) {
        // Every metadata change refreshes the floating button's image and its spin.
        setPlayerActionButton();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, in both isPlayingFromOtherSources overloads and
        // in checkIfPlayedFromAlarm(null), see this new intent.
        setIntent(intent);
        try {

            // There is no savedInstanceState guard here, so each intent delivered to a running
            // activity can start playback one second later.
            if (isPlayingFromOtherSources(intent)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            checkIfPlayedFromAlarm(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh() {
        // Each pull builds a new request, even while an earlier one may still be running.
        if (NetworkAPIHandler.isNetworkAvailable(HomeActivity.this)) {
            loadHomeData();
        } else {
            // When offline, the spinner is stopped at once and the lists keep their old content.
            setRefreshing(false);
            Toast.makeText(HomeActivity.this, "No Internet Connection !!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Registers this activity again on every resume so metadata updates reach
            // onMetadataUpdate.
            setPlayerUpdateListener(this);

            if (mStationDataList != null && mStationsAdapter != null) {

                // Pushes the current station list to the adapter again on each resume.
                mStationsAdapter.setDataList(mStationDataList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchedItemChildClicked(View v, int position) {
        showStationMenu(v, position);
    }

    /**
     * Plays the tapped row only when it is a StationModel, the network is up and the media
     * controller is connected. It then sets the current model and the playlist, sends play, and
     * opens the player. The list access is outside the try, so an out-of-range position throws.
     */
    @Override
    public void onSearchedItemClicked(View v, int position) {
        if (mStationDataList.get(position) instanceof StationModel) {
            StationModel station = (StationModel) mStationDataList.get(position);
            try {
                if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // If the controller is not connected, the tap is ignored with no message.
                if (!isMediaControllerConnected()) {
                    return;
                }

                if (station != null) {
                    AppApplication.getInstance().setCurrentModel(station);

                    MediaDataHelper.getInstance().setCurrentPosition(position);
                    // The whole featured list becomes the playlist, starting at the tapped index.
                    // For example, tapping row 3 of 10 sets the position to 3.
                    MediaDataHelper.getInstance().setCurrentPlaylist(mStationDataList, position);

                    // Play is sent only after the current model and the playlist are set.
                    MediaControllerCompat.getMediaController(HomeActivity.this).getTransportControls().play();

                    Intent playerIntent = new Intent(getApplicationContext(), NewPlayerActivity.class);
                    startActivity(playerIntent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void onStateClicked(View view, int adapterPosition, StatesListModel stateData) {
        // Opens the state's station list and passes the tapped model under the extra "stateData".
        startActivity(new Intent(view.getContext(), StateStationsActivity.class).putExtra("stateData", stateData));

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

    /**
     * Handles an alarm start. It reads the key and id from newIntent, or from the current intent
     * when that is null, and does nothing if the key is empty. Otherwise it loads the alarm
     * record, passes it to AlarmHelper.resetNextAlarm, and outside car mode wakes the screen and
     * plays after two seconds. In car mode it finishes the activity.
     */
    public void checkIfPlayedFromAlarm(Intent newIntent) throws Exception {

        String playKey;
        int playKeyId;

        if (newIntent != null) {

            playKey = newIntent.getStringExtra("alarm_key_default_rfm");
            playKeyId = newIntent.getIntExtra("alarm_key_default_rfm_id", 0);

        } else {
            playKey = getIntent().getStringExtra("alarm_key_default_rfm");
            playKeyId = getIntent().getIntExtra("alarm_key_default_rfm_id", 0);
        }


        // Both callers reach here for "id" and ACTION_VIEW intents too. Those carry no alarm key,
        // so they stop here.
        if (!TextUtils.isEmpty(playKey)) {

            // alarm stays null when no record matches, and it is passed to resetNextAlarm in that
            // state.
            AlarmModel alarm = null;

            // The alarm is read on every pass, also for an alarm that reaches an open HomeActivity
            // through onNewIntent.
            if (!TextUtils.isEmpty(String.valueOf(playKeyId))) {

                // A missing id extra defaults to 0, so the lookup then asks for alarm "0".
                // String.valueOf of an int is never empty, so the lookup always runs once the key
                // is non-empty. The new DataSource also replaces the shared field used by
                // playStationFromUserFavorites.
                dataSource = new DataSource(HomeActivity.this);
                dataSource.open();
                alarm = dataSource.getAlarm(String.valueOf(playKeyId));
                dataSource.close();
            }

            AlarmHelper alarmHelper = new AlarmHelper(getApplicationContext());
            alarmHelper.resetNextAlarm(alarm);

            // In car UI mode no wake lock is taken and nothing is played. The activity just
            // finishes after the alarm is rescheduled.
            if (!AppApplication.isCarUiMode(getApplicationContext())) {

                // The wake lock is created once and reused by later alarms. ACQUIRE_CAUSES_WAKEUP
                // turns the screen on when the lock is acquired.
                if (screenLock == null) {
                    PowerManager powerManager = ((PowerManager) getSystemService(POWER_SERVICE));
                    screenLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "AppName:ScreenLock");
                }

                // Acquired without a timeout. It stays held until the delayed runnable below
                // releases it.
                screenLock.acquire();

                // Lets the activity show over the lock screen and dismiss a non-secure keyguard so
                // the user sees playback start.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

                // Effectively final copy of playKey so the anonymous runnable can read it.
                final String finalPlayKey = playKey;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // A key starting with "user" names a saved favourite. Any other key is
                        // treated as a station id and sent to the stream lookup with play type
                        // 2211.
                        if (finalPlayKey.startsWith("user")) {//Used to play favourite stations

                            playStationFromUserFavorites(finalPlayKey);
                        } else {
                            playStationFromId(finalPlayKey, 2211);//2211 play key for alarm
                        }

                        // The lock is released only if it is still held. The check runs after the
                        // play call, whatever that call did.
                        if (screenLock != null) {

                            if (screenLock.isHeld()) {
                                screenLock.release();
                            }
                        }
                    }
                }, 2000);
            } else {
                finish();
            }
        }
    }

    /**
     * Resolves a station id to a stream through GetStationStream. The callbacks reset the app's
     * playback state, show the shared dialog, and on a response set the current model, send play
     * and open the player.
     */
    public void playStationFromId(String stationId, final int playType) {
        try {
            streamTask = new GetStationStream(stationId, new GetStationStream.OnStationStreamListener() {
                @Override
                public void onCancel() {
                    try {
                        if (streamDialog != null && streamDialog.isShowing()) {
                            streamDialog.dismiss();
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }

                @Override
                public void onStart() {

                    // Clears the app's current playback state before the lookup starts.
                    AppApplication.getInstance().reset();

                    // The dialog is built once. Its key listener reads the streamTask field, so it
                    // cancels whichever lookup is current at the time of the key press.
                    if (streamDialog == null) {
                        streamDialog = new ProgressDialog(HomeActivity.this, R.style.MyAlertDialogStyle);
                        streamDialog.setMessage(getString(R.string.please_wait));
                        streamDialog.setCanceledOnTouchOutside(false);
                        streamDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Fires for both the down and the up event of a back press.
                                // Returning false keeps the dialog's own back handling.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (streamTask != null) {
                                        streamTask.cancel();
                                    }
                                }
                                return false;
                            }
                        });
                    }

                    // show is called on each start, so the reused dialog reappears for every
                    // lookup.
                    streamDialog.show();
                }

                @Override
                public void onStreamResponse(StationModel stationModel, String streamUrl) {

                    try {
                        // Errors while dismissing are ignored, so playback below still proceeds.
                        if (streamDialog != null && streamDialog.isShowing()) {
                            streamDialog.dismiss();
                        }
                    } catch (Exception e) {
                        //ignore
                    }

                    // A null model only closes the dialog. Nothing is played and the player screen
                    // is not opened.
                    if (stationModel != null) {
                        AppApplication.getInstance().setCurrentModel(stationModel);

                        MediaControllerCompat.getMediaController(HomeActivity.this).getTransportControls().play();

                        Intent playerIntent = new Intent(getApplicationContext(), NewPlayerActivity.class);
                        startActivity(playerIntent);

                        // Updates the floating button straight away instead of waiting for a
                        // metadata callback.
                        setPlayerActionButton();
                    }
                }
            });
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Looks up a favourite by the full play key, including its "user" prefix, and sends play.
     * Unlike playStationFromId it opens no player screen and shows no dialog. An unknown key
     * leaves playback unchanged.
     */
    public void playStationFromUserFavorites(String playKey) {

        try {

            if (!TextUtils.isEmpty(String.valueOf(playKey))) {

                // Reuses the DataSource created by checkIfPlayedFromAlarm when one exists, and
                // opens and closes it around this single query.
                if (dataSource == null) {
                    dataSource = new DataSource(HomeActivity.this);
                }
                dataSource.open();
                StationModel requestedStation = dataSource.getSingleFavoriteStation(playKey);
                dataSource.close();

                if (requestedStation != null) {
                    AppApplication.getInstance().setCurrentModel(requestedStation);

                    MediaControllerCompat.getMediaController(HomeActivity.this).getTransportControls().play();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs the floating player button with playback. It loads the current station's image and
     * starts or stops an endless rotation, copying the playing state into AppApplication. It reads
     * the current model without a null check, so a null model throws NullPointerException here.
     */
    public void setPlayerActionButton() {
        final StationModel currentModel = AppApplication.getInstance().getCurrentModel();

        ImageView stationImage = findViewById(R.id.station_image);
        // An empty image path leaves whatever the image view already shows.
        if (!TextUtils.isEmpty(currentModel.getStationImage())) {
            ImageHelper.getInstance().displayImage(currentModel.getStationImage(), R.drawable.ic_default_station_round, stationImage);
        }


        //rotate image as per status
        if (isPlaying() && !isAnimating()) {
            // One full turn, 0 to 360 degrees around the view's centre, takes 5000 ms. The linear
            // interpolator keeps the speed constant, and INFINITE repeats it until clearAnimation.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            rotate.setDuration(5000);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            floatingButton.startAnimation(rotate);
            setAnimating(true);
            AppApplication.getInstance().setPlaying(true);
        } else if (!isPlaying() && isAnimating() == true) {
            setAnimating(false);
            AppApplication.getInstance().setPlaying(false);
            floatingButton.clearAnimation();
        }
    }

    /**
     * Applies the spinner state 30 ms later through a Handler bound to the calling thread's
     * Looper. new Handler() throws on a thread without a Looper, so callers must be on the main
     * thread or another Looper thread.
     */
    public void setRefreshing(final boolean refreshing) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the update when the layout field has not been set.
                if (swipeRefreshLayout != null){
                    swipeRefreshLayout.setRefreshing(refreshing);
                }

            }
        }, 30);

    }

    /**
     * Playback state changes are ignored. The spin and image follow metadata updates only.
     */
    @Override
    public void onPlaybackStateUpdate(PlaybackStateCompat state) {

    }

    /**
     * Same checks as the no-argument version, but the two extras are read from the given intent.
     * The action still comes from getIntent(). onNewIntent calls setIntent first, so there both
     * refer to the same intent.
     */
    @Override
    public boolean isPlayingFromOtherSources(Intent intent) {
        if (getIntent() == null){
            return false;
        }else{
            try {

                if (intent.hasExtra("alarm_key_default_rfm")){
                    return true;
                }

                if (intent.hasExtra("id")){
                    return true;
                }

                String action = getIntent().getAction();

                if (Intent.ACTION_VIEW.equals(action)){
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
