/*
 * Builds the browse tree for a media browser: a root whose children are station categories
 * (favorites, recent and featured), with each category's playable stations under it. retrieveData
 * must run first. It fills stationListById once from the local database and leaves the featured
 * category empty, marked to load from the API. getChildren answers browse requests from that map.
 * retrieveMedia fetches featured stations through GetRecommendedListTask, replaces that category's
 * entry and passes the new children to a MediaCallback. Media IDs are '/'-joined paths with an
 * optional '|' suffix; buildMediaId builds them and getHierarchy splits them.
 */
package fmradio.radio.henilshahapps.media.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.models.MediaDataCompilerDM;
import fmradio.radio.henilshahapps.remote.asynctask.GetRecommendedListTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaLibraryHelper {
    /**
     * Root ID of the tree. Category items get IDs of the form "__ROOT__/<categoryKey>", and
     * getChildren treats any other ID starting with this text as lying under the root.
     */
    public static final String ID_MEDIA_ROOT = "__ROOT__";
    /**
     * Custom metadata key for a station's stream link; among the categories only favorites entries
     * set it.
     */
    public static final String ID_MEDIA_STREAM = "__STREAM__";
    public static final String ID_MEDIA_EMPTY_ROOT = "_EMPTY_ROOT_";
    /**
     * Maps each category key to its data in insertion order, which is the order getChildren lists
     * categories at the root. It stays null until retrieveData runs.
     */
    public LinkedHashMap<String, MediaDataCompilerDM> stationListById;
    /**
     * Key of the category requested by the latest retrieveMedia call; each call overwrites it.
     */
    String currentCategoryKey;
    /**
     * Guards retrieveData so the map is built only once per instance; favorites or recents added
     * later do not appear on this instance.
     */
    private boolean dataRetrieved = false;
    /**
     * Only the length of this array is used; indices 0, 1 and 2 select the favorites, recent and
     * featured categories.
     */
    private String[] browsableItems;
    private DataSource dataSource;
    private final Context context;


    public MediaLibraryHelper(Context context) {
        this.context = context;
    }

    /**
     * Turns one category into a browsable item whose ID is "__ROOT__/<categoryKey>", for example
     * "__ROOT__/key_data_for_recent", which getChildren and retrieveMedia later split back into
     * the key. The icon URI is resolved through the application context, not the context field.
     */
    private MediaBrowserCompat.MediaItem createCategoryItem(MediaDataCompilerDM mediaDataCompilerDM) {
        return new MediaBrowserCompat.MediaItem(
                new MediaDescriptionCompat.Builder().setMediaId(
                        buildMediaId(null, ID_MEDIA_ROOT,
                                mediaDataCompilerDM.getCategoryKey()))
                        .setTitle(mediaDataCompilerDM.getCategoryName())
                        .setIconUri(resourceUri(AppApplication.getInstance().getApplicationContext(), mediaDataCompilerDM.getCategoryImageRes()))
                        .build(),
                MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * Joins the categories with '/' and, when mediaCategory is non-null, appends '|' and
     * mediaCategory. For example (null, "__ROOT__", "key_data_for_recent") gives
     * "__ROOT__/key_data_for_recent", and ("x", "a", "b") gives "a/b|x". Any category containing
     * '/' or '|' throws IllegalArgumentException, because those characters would break the split
     * in getHierarchy.
     */
    private static String buildMediaId(String mediaCategory, String... categories) {
        StringBuilder categoryStr = new StringBuilder();
        if (categories != null) {
            for (int i = 0; i < categories.length; i++) {
                if (!isValidCategory(categories[i])) {
                    throw new IllegalArgumentException("Invalid category: " + categories[0]);
                }
                categoryStr.append(categories[i]);
                if (i < categories.length - 1) {
                    categoryStr.append('/');
                }
            }
        }
        if (mediaCategory != null) {
            categoryStr.append('|');
            categoryStr.append(mediaCategory);
        }
        return categoryStr.toString();
    }

    /**
     * Stations are leaves: the item is flagged as playable, not browsable, and carries only the
     * metadata's description.
     */
    private MediaBrowserCompat.MediaItem metadataToItem(MediaMetadataCompat metadata) {
        return new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    private static Uri resourceUri(Context context, int resourceId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getResources().getResourcePackageName(resourceId)
                + '/' + context.getResources().getResourceTypeName(resourceId)
                + '/' + context.getResources().getResourceEntryName(resourceId));
    }

    /**
     * Null counts as valid, and buildMediaId's StringBuilder then appends the text "null" for it.
     */
    private static boolean isValidCategory(String category) {
        return category == null ||
                (category.indexOf('/') < 0 && category.indexOf('|') < 0);
    }

    /**
     * Drops everything from the first '|' and splits the rest on '/'. For example,
     * "__ROOT__/key_data_for_featured|x" gives ["__ROOT__", "key_data_for_featured"]. An ID
     * without a '/' gives a one-element array, so callers that read index 1 need the ID to have a
     * category segment.
     */
    public static String[] getHierarchy(String mediaId) {
        int pos = mediaId.indexOf('|');
        if (pos >= 0) {
            mediaId = mediaId.substring(0, pos);
        }
        return mediaId.split(String.valueOf('/'));
    }

    /**
     * Returns an empty list, never null, when the context is missing or nothing matches, so
     * callers can always iterate the result.
     */
    public List<MediaBrowserCompat.MediaItem> getChildren(String mediaId) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        if (context == null) {
            return mediaItems;
        }

        // This branch reads stationListById without a null check, so retrieveData must have run
        // before the root is browsed.
        if (ID_MEDIA_ROOT.equals(mediaId)) {
            for (MediaDataCompilerDM mediaDataCompilerDM : stationListById.values()) {
                mediaItems.add(createCategoryItem(mediaDataCompilerDM));
            }
        } else if (mediaId.startsWith(ID_MEDIA_ROOT)) {
            String categoryKey = getHierarchy(mediaId)[1];
            if (stationListById != null) {
                if (!stationListById.containsKey(categoryKey)) {
                    //Only return result if the category exists
                    return mediaItems;
                }
                // For featured, this list is empty until retrieveMedia has stored a successful API
                // result.
                List<MediaMetadataCompat> metadataList = stationListById.get(categoryKey).getMetadataList();
                for (MediaMetadataCompat metadata : metadataList) {
                    mediaItems.add(metadataToItem(metadata));
                }
            }
        }
        return mediaItems;
    }

    /**
     * Returns true only for an existing category marked to load from the API, which retrieveData
     * sets for featured alone; unknown keys give false. The map must already be built and the ID
     * must have a category segment, or this throws.
     */
    public boolean isBrowsable(String mediaId) {
        String categoryKey = getHierarchy(mediaId)[1];
        if (stationListById.containsKey(categoryKey)) {
            return stationListById.get(categoryKey).isBrowseFromApi();
        }
        return false;
    }

    /**
     * Must be called before getChildren, isBrowsable or retrieveMedia, since all three read
     * stationListById.
     */
    public void retrieveData() {
        if (!dataRetrieved) {
            browsableItems = context.getResources().getStringArray(R.array.root_browsable_items_values);
            stationListById = new LinkedHashMap<>();
            dataSource = new DataSource(context);
            // Entries are added in index order, so the map and the root listing keep the order
            // favorites, recent, featured. Array entries past index 2 match no case and add
            // nothing.
            for (int i = 0; i < browsableItems.length; i++) {
                switch (i) {
                    case 0:
                        if (!TextUtils.isEmpty("key_data_for_favorites")) {
                            // The database is opened only around each read and closed straight
                            // after it.
                            dataSource.open();
                            List<StationModel> favoriteList = dataSource.getFavoriteList();
                            dataSource.close();
                            MediaDataCompilerDM mediaDataCompilerDM = new MediaDataCompilerDM();
                            mediaDataCompilerDM.setCategoryName(context.getString(R.string.tab_favorites));
                            mediaDataCompilerDM.setBrowseFromApi(false);
                            mediaDataCompilerDM.setCategoryKey("key_data_for_favorites");
                            mediaDataCompilerDM.setCategoryImageRes(R.drawable.ic_favorite_grey);
                            List<MediaMetadataCompat> metadataList = new ArrayList<>();
                            // Only favorites carry the ID_MEDIA_STREAM stream link in their
                            // metadata. Recent and featured entries carry only the ID, titles, art
                            // URI and genre.
                            for (StationModel station : favoriteList) {
                                // A null or empty image becomes "", so the art URI key is always
                                // set.
                                String stationImage = "";
                                if (TextUtils.isEmpty(station.getStationImage())) {
                                } else {
                                    stationImage = station.getStationImage();
                                }
                                metadataList.add(new MediaMetadataCompat.Builder()
                                        .putString(ID_MEDIA_STREAM, station.getStationStreamLink())
                                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, station.getStationId())
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, station.getStationName())
                                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.getStationName())
                                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, stationImage)
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, station.getStationGenre())
                                        .build()
                                );
                            }
                            mediaDataCompilerDM.setMetadataList(metadataList);
                            stationListById.put("key_data_for_favorites", mediaDataCompilerDM);
                        }
                        break;
                    case 1:
                        if (!TextUtils.isEmpty("key_data_for_recent")) {
                            dataSource.open();
                            List<StationModel> recent = dataSource.getAllRecent();
                            dataSource.close();
                            MediaDataCompilerDM mediaDataCompilerDM = new MediaDataCompilerDM();
                            mediaDataCompilerDM.setCategoryName(context.getString(R.string.tab_recent));
                            mediaDataCompilerDM.setBrowseFromApi(false);
                            mediaDataCompilerDM.setCategoryKey("key_data_for_recent");
                            mediaDataCompilerDM.setCategoryImageRes(R.drawable.ic_history_grey600_36dp);
                            List<MediaMetadataCompat> metadataList = new ArrayList<>();
                            for (StationModel station : recent) {
                                String stationImage = "";
                                if (TextUtils.isEmpty(station.getStationImage())) {
                                } else {
                                    stationImage = station.getStationImage();
                                }
                                metadataList.add(new MediaMetadataCompat.Builder()
                                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, station.getStationId())
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, station.getStationName())
                                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.getStationName())
                                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, stationImage)
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, station.getStationGenre())
                                        .build()
                                );
                            }
                            mediaDataCompilerDM.setMetadataList(metadataList);
                            stationListById.put("key_data_for_recent", mediaDataCompilerDM);
                        }
                        break;
                    case 2:
                        // Featured starts with an empty list, and its stations come only from
                        // retrieveMedia.
                        if (!TextUtils.isEmpty("key_data_for_featured")) {
                            MediaDataCompilerDM mediaDataCompilerDM = new MediaDataCompilerDM();
                            mediaDataCompilerDM.setCategoryName(context.getString(R.string.tab_featured));
                            mediaDataCompilerDM.setBrowseFromApi(true);
                            mediaDataCompilerDM.setCategoryKey("key_data_for_featured");
                            mediaDataCompilerDM.setCategoryImageRes(R.drawable.ic_search);
                            List<MediaMetadataCompat> metadataList = new ArrayList<>();
                            mediaDataCompilerDM.setMetadataList(metadataList);
                            stationListById.put("key_data_for_featured", mediaDataCompilerDM);
                        }
                        break;
                }

            }
            dataRetrieved = true;
        }
    }

    /**
     * Loads featured stations from the API and reports them through the callback. Nothing is
     * reported when the callback is null, when the key is empty or unknown, or when the key is an
     * existing category other than featured, since no other case matches. The mediaId must contain
     * a category segment, or getHierarchy's index 1 throws.
     */
    public void retrieveMedia(final String mediaId, final MediaCallback callback) {
        if (callback != null) {
            // Stored in a field; the async completion below uses its own copy, taken at this call.
            currentCategoryKey = getHierarchy(mediaId)[1];
            // An empty second segment, as in "__ROOT__//x", stops here without calling the
            // callback.
            if (TextUtils.isEmpty(currentCategoryKey)) {
                return;
            }
            if (!stationListById.containsKey(currentCategoryKey)) {
                //Only return result if the category exists
                return;
            }
            // This final copy lets the anonymous callback below use the key later, even if another
            // call has changed currentCategoryKey by then.
            final String categoryKey = currentCategoryKey;
            switch (currentCategoryKey) {
                case "key_data_for_featured":
                    // Results arrive in the task's onComplete, which rebuilds the featured entry
                    // and then calls back.
                    new GetRecommendedListTask(new GetRecommendedListTask.CallBack() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(String response) {
                            List<MediaMetadataCompat> metadataList = new ArrayList<>();
                            List<StationModel> stationModelList = new ArrayList<>();
                            // The stations go to the callback only when the response parses, has
                            // success == 1 and holds a non-empty "data" array. Empty, failed or
                            // malformed responses give the callback null.
                            if (response != null && response.length() != 0) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getInt and getString throw JSONException when "success" or
                                    // "message" is missing. Control then goes to the catch, and
                                    // the empty metadataList leads to a null callback.
                                    int success = jsonObject.getInt("success");
                                    String message = jsonObject.getString("message");
                                    if (success == 1) {
                                        if (jsonObject.has("data") && jsonObject.get("data") instanceof JSONArray) {
                                            JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                            if (jsonArrayData.length() > 0) {
                                                // Every field read here must be present in each
                                                // item. A missing one throws partway through, and
                                                // because metadataList is filled only after this
                                                // loop, the callback then receives null.
                                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                                    JSONObject objData = jsonArrayData.getJSONObject(i);
                                                    StationModel stationModel = new StationModel();
                                                    stationModel.setStationId(objData.getString("st_id"));
                                                    stationModel.setStationName(objData.getString("name"));
                                                    stationModel.setStationImage(objData.getString("image"));
                                                    stationModel.setStationGenre(objData.getString("genre"));
                                                    stationModel.setStationRegion(objData.getString("region"));
                                                    stationModel.setStationStreamLink(objData.getString("st_link"));
                                                    stationModel.setStationCountryName(objData.getString("country_name"));
                                                    stationModelList.add(stationModel);
                                                }
                                                for (StationModel station : stationModelList) {
                                                    String stationImage;
                                                    if (TextUtils.isEmpty(station.getStationImage())) {
                                                        stationImage = "";
                                                    } else {
                                                        stationImage = station.getStationImage();
                                                    }
                                                    metadataList.add(new MediaMetadataCompat.Builder()
                                                            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, station.getStationId())
                                                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, station.getStationName())
                                                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.getStationName())
                                                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, stationImage)
                                                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, station.getStationGenre())
                                                            .build()
                                                    );
                                                }
                                                // A new category object replaces the old one. It
                                                // keeps the old name, resets the key, flag and icon
                                                // to the featured values, and holds the freshly
                                                // parsed stations.
                                                MediaDataCompilerDM mediaDataCompilerDM = new MediaDataCompilerDM();
                                                mediaDataCompilerDM.setCategoryName(stationListById.get(categoryKey).getCategoryName());
                                                mediaDataCompilerDM.setBrowseFromApi(true);
                                                mediaDataCompilerDM.setCategoryKey("key_data_for_featured");
                                                mediaDataCompilerDM.setCategoryImageRes(R.drawable.ic_search);
                                                mediaDataCompilerDM.setMetadataList(metadataList);
                                                // Removing before putting moves the key to the end
                                                // of the LinkedHashMap's order. Featured is already
                                                // last after retrieveData, so the root order stays
                                                // the same.
                                                stationListById.remove(categoryKey);
                                                stationListById.put(categoryKey, mediaDataCompilerDM);
                                                // getChildren reads the entry just stored, so the
                                                // callback receives the new playable items.
                                                // metadataList is now non-empty, so the check below
                                                // does not also send null.
                                                callback.onComplete(getChildren(mediaId));
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // This is reached on every path, but only the paths that built no
                            // stations, such as an empty response, success other than 1, a missing
                            // or empty "data" array, or a parse error, send null.
                            if (metadataList.isEmpty()) {
                                callback.onComplete(null);
                            }
                        }

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                    break;
            }
        }
    }

    public interface MediaCallback {
        void onComplete(List<MediaBrowserCompat.MediaItem> mediaItems);
    }

}
