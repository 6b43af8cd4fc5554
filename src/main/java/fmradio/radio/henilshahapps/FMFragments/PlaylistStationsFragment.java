/*
 * Shows the current media playlist as a two-column grid and starts playback of a tapped station.
 * When the view is created, it copies the playlist from MediaDataHelper into the adapter and
 * scrolls to the current position, or shows placeholder text when no playlist is available. While
 * attached it is registered on the default EventBus, and favorite or is-playing events make the
 * adapter redraw. A tap stores the station as the application's current model and sends play
 * through the media controller, but only if the activity is still running, the network is
 * available and the controller is connected.
 */
package fmradio.radio.henilshahapps.FMFragments;

import android.content.Context;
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
import fmradio.radio.henilshahapps.FMAdapters.PlaylistStationsAdapter;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.FMUtils.EventBusMessageType;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.utils.MediaDataHelper;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlaylistStationsFragment extends Fragment implements PlaylistStationsAdapter.OnListItemClickListener {
    private RecyclerView recyclerView;
    private TextView emptyText;
    private PlaylistStationsAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered in onAttach and unregistered in onDetach, so events keep arriving while the
        // view is recreated. The adapter null checks in onEventReceived cover events that arrive
        // before onViewCreated has built the adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
    //Eventbus method - Gets the event to update adapter
    @Subscribe
    public void onEventReceived(EventBusMessageType event) {
        int type = event.getEventType();
        switch (type) {
            // For a favorite update the list is redrawn only when it already has rows; an
            // is-playing event always redraws it.
            case EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE:
                if (adapter != null && adapter.getItemCount() > 0)
                    adapter.notifyDataSetChanged();
                break;

            case EventBusMessageType.EVENT_TYPE_IS_PLAYING:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onListItemClick(StationModel model, int position) {
        // Any exception, including a failed cast to MediaBaseActivity, is caught and printed
        // instead of reaching the caller.
        try{
            if (getActivity() != null) {
                if (getActivity().isFinishing() == false) {
                    // Without a network the user gets a short toast and nothing else happens.
                    if (!NetworkAPIHandler.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    } else {
                        // If the controller is not connected, the tap is ignored without any
                        // message.
                        if (((MediaBaseActivity) getActivity()).isMediaControllerConnected()) {
                            // The model is stored first because the highlight on the next lines
                            // reads the station id back from the application, and it does so only
                            // while a playlist exists.
                            AppApplication.getInstance().setCurrentModel(model);
                            if (MediaDataHelper.getInstance().isCurrentPlaylistAvailable())
                                adapter.setCurrentStationId(AppApplication.getInstance().getCurrentModel().getStationId());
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyText = view.findViewById(R.id.recent_tv);
        recyclerView = view.findViewById(R.id.recent_rv);
        // Grid with two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        adapter = new PlaylistStationsAdapter(getActivity(),this);
        recyclerView.setAdapter(adapter);
        // The playlist is copied into the adapter once, at view creation. Scrolling to the
        // helper's current position brings the current entry into view; for example, position 7
        // shows the eighth station.
        if(MediaDataHelper.getInstance().isCurrentPlaylistAvailable()){
            adapter.addList(MediaDataHelper.getInstance().getCurrentPlaylist());
            recyclerView.scrollToPosition(MediaDataHelper.getInstance().getCurrentPosition());
            emptyText.setVisibility(View.GONE);
        }
        else{
            emptyText.setText("Playlist unavailable");
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
