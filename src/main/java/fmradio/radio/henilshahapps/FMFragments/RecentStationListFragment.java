/*
 * Lists recently played stations from the local database in a two-column grid and plays one when
 * it is tapped. getRecentStationsList reads the stored recents when the view is created. It reads
 * them again whenever a broadcast with the ADDED_TO_RECENT action reaches the inner
 * RecentListener. That receiver is registered with the activity in onCreateView and unregistered
 * in onDestroyView. EventBus registration lasts from onAttach to onDetach, and favorite or
 * is-playing events redraw the grid. A tap sets the application's current model and sends play
 * through the media controller, but only when the network is available and the controller is
 * connected.
 */
package fmradio.radio.henilshahapps.FMFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fmradio.radio.henilshahapps.FMActivities.MediaBaseActivity;
import fmradio.radio.henilshahapps.FMAdapters.RecentStationsAdapter;
import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.FMUtils.EventBusMessageType;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecentStationListFragment extends Fragment implements RecentStationsAdapter.ItemClickedListener {

    private RecentStationsAdapter adapter;
    /**
     * Declared as a list of Object because the adapter's constructor takes it that way; it is
     * filled only with StationModel rows from the database.
     */
    private List<Object> recentStations;
    private TextView emptyText;
    private RecentListener recentListener;
    private DataSource dataSource;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here; getRecentStationsList also creates one if it is still null.
        dataSource = new DataSource(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recent_rv);
        emptyText = view.findViewById(R.id.recent_tv);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        // Starts empty. getRecentStationsList later replaces it with a new list and passes that
        // list to the adapter.
        recentStations = new ArrayList<>();
        adapter = new RecentStationsAdapter(getActivity(),recentStations);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(RecentListener.RECENT_ADDED);
            recentListener = new RecentListener();
            // Registration is skipped when the activity is missing or finishing, and any exception
            // from it is printed rather than thrown.
            if (getActivity() != null) {
                if (getActivity().isFinishing() == false)
                    getActivity().registerReceiver(recentListener, intentFilter);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Runs only after adapter and emptyText are assigned, because getRecentStationsList uses
        // both.
        getRecentStationsList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that onCreateView registered for this view, also when the
        // activity is finishing.
        if (getActivity() != null) {
            if (recentListener != null)
                getActivity().unregisterReceiver(recentListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
    //Eventbus method - Gets the event to update adapter
    @Subscribe
    public void onEventReceived(EventBusMessageType event){
        int type = event.getEventType();
        switch (type){
            // A favorite change redraws the grid only when it has rows, while an is-playing change
            // redraws it whenever the adapter exists.
            case EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE:
                if(adapter != null && adapter.getItemCount() > 0)
                    adapter.notifyDataSetChanged();
                break;

            case EventBusMessageType.EVENT_TYPE_IS_PLAYING:
                if(adapter != null)
                    adapter.notifyDataSetChanged();
                break;
        }
    }
    @Override
    public void onItemClicked(View v, int position, StationModel model) {
        // Any exception, including a failed cast to MediaBaseActivity, is caught and printed.
        // Without a network the user gets a short toast, and a disconnected controller makes the
        // tap do nothing.
        try{
            if (getActivity() != null) {
                if (getActivity().isFinishing() == false) {
                    if (!NetworkAPIHandler.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    } else {
                        if (((MediaBaseActivity) getActivity()).isMediaControllerConnected()) {
                            AppApplication.getInstance().setCurrentModel(model);
                            MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
                        }
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the row count from the database. If it is positive, it loads all recent stations into
     * a new list, gives that list to the adapter and hides the empty text; otherwise it shows the
     * empty text. For example, a count of 3 loads three models and hides the text, while a count
     * of 0 shows the text and leaves the adapter's current rows as they are. It is called from
     * onCreateView and from the receiver, and it uses emptyText and adapter, so it needs the view
     * to exist.
     */
    public void getRecentStationsList(){
        if(dataSource == null)
            dataSource = new DataSource(getActivity());
        // Both branches close the source again.
        dataSource.open();
        int size = dataSource.getRecentListSize();
        if(size > 0){

            // A new list on each call, so repeated broadcasts never pile up duplicate rows.
            recentStations = new ArrayList<>();
            List<StationModel> dbStations = dataSource.getAllRecent();
            recentStations.addAll(dbStations);
            dataSource.close();
            if(recentStations != null && recentStations.size() > 0)
                adapter.setDataList(recentStations);
            emptyText.setVisibility(View.GONE);
        }
        else{
            dataSource.close();
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-static inner class, so onReceive can call the fragment's getRecentStationsList
     * directly.
     */
    public class RecentListener extends BroadcastReceiver {

        public static final String RECENT_ADDED = "ADDED_TO_RECENT";
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                // The action is checked again even though the registered filter only lets
                // RECENT_ADDED through.
                if (RECENT_ADDED.equals(intent.getAction())){
                    getRecentStationsList();
                }
            }


        }
    }
}
