/*
 * Holds one shared playlist and play position for the app through an eagerly created singleton.
 * When the playlist is unset or empty, getCurrentPlaylist fills it from the database's recent
 * stations, and setCurrentPlaylist replaces it with a copy of the caller's list.
 */
package fmradio.radio.henilshahapps.media.utils;

import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.app.AppApplication;

import java.util.ArrayList;
import java.util.List;

public class MediaDataHelper {

    private static final MediaDataHelper instance = new MediaDataHelper();
    private DataSource dataSource;
    private List<Object> currentPlaylist;
    private int currentPosition;

    private MediaDataHelper() {

    }

    public static MediaDataHelper getInstance() {
        return instance;
    }

    public List<Object> getCurrentPlaylist() {
        // While the recent list stays empty, each call opens the database and queries it again.
        if (currentPlaylist == null || currentPlaylist.size() == 0) {
            if (dataSource == null)
                dataSource = new DataSource(AppApplication.getInstance().getApplicationContext());
            dataSource.open();
            currentPlaylist = new ArrayList<>();
            currentPlaylist.addAll(dataSource.getAllRecent());
            dataSource.close();
        }

        return currentPlaylist;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Unlike getCurrentPlaylist, this never loads from the database, so it stays false until the
     * playlist is loaded or set.
     */
    public boolean isCurrentPlaylistAvailable() {
        return currentPlaylist != null && currentPlaylist.size() > 0;
    }

    /**
     * The position is stored without checking it against the list's size.
     */
    public void setCurrentPlaylist(List<Object> currentPlaylist, int currentPosition) {
        this.currentPlaylist = new ArrayList<>();
        this.currentPlaylist.addAll(currentPlaylist);
        this.currentPosition = currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

}
