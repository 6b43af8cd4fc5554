/*
 * Holds one browsable category: its display name, key, image resource id, the list of media
 * metadata items in it and a browseFromApi flag. It is a plain mutable holder with no validation
 * or defaults beyond Java's. The metadata list is stored and returned by reference, so a caller
 * who changes the list after setMetadataList sees those changes through getMetadataList.
 */
package fmradio.radio.henilshahapps.media.models;

import android.support.v4.media.MediaMetadataCompat;

import java.util.List;

public class MediaDataCompilerDM {

    private String categoryName;
    private List<MediaMetadataCompat> metadataList;
    private boolean browseFromApi;
    private String categoryKey;
    private int categoryImageRes;

    public int getCategoryImageRes() {
        return categoryImageRes;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<MediaMetadataCompat> getMetadataList() {
        return metadataList;
    }

    public boolean isBrowseFromApi() {
        return browseFromApi;
    }

    public void setBrowseFromApi(boolean browseFromApi) {
        this.browseFromApi = browseFromApi;
    }

    public void setCategoryImageRes(int categoryImageRes) {
        this.categoryImageRes = categoryImageRes;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setMetadataList(List<MediaMetadataCompat> metadataList) {
        this.metadataList = metadataList;
    }

}
