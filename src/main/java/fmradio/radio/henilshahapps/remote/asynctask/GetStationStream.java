/*
 * Looks up one station by id at the station-info endpoint, parses the JSON reply into a
 * StationModel, and passes it to OnStationStreamListener. Construction starts the task.
 * doInBackground tries domain_1, then makes one domain_2 attempt if the first reply did not yield
 * a station. onPostExecute delivers the station or falls back to onCancel, and onCancelled also
 * reports onCancel when the task is cancelled. The station field is set by parseStation on the
 * worker thread and read on the main thread.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.json.JSONObject;

public class GetStationStream extends AsyncTask<Void, Void, Void> {

    /**
     * Request type codes; the three-argument constructor stores one in requestType, and
     * TYPE_PLAY_CONTENT is the default.
     */
    public static final int TYPE_PLAY_CONTENT = 2211, TYPE_PLAY_UPDATED_CONTENT = 2212, TYPE_PLAY_STATION_COMMENT = 2213;

    private final String stationId;
    /**
     * Null until a reply with success equal to 1 and all seven data fields has been parsed.
     */
    private StationModel station;
    private NetworkAPIHandler apiHandler;
    private final OnStationStreamListener listener;
    private int requestType = TYPE_PLAY_CONTENT;

    public interface OnStationStreamListener {
        void onStart();
        void onStreamResponse(StationModel station, String stationId);
        void onCancel();
    }

    /**
     * Only a RUNNING task is cancelled. apiHandler is set whenever execute() has run, since both
     * constructors assign it first; exceptions are swallowed.
     */
    public void cancel() {
        try {
            if (getStatus() == Status.RUNNING) {
                cancel(true);
                apiHandler.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * @param sStationId String
     * @param sListener  listener
     */
    public GetStationStream(String sStationId, OnStationStreamListener sListener) {
        this.stationId = sStationId;
        this.listener = sListener;

        if (listener != null) {
            apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    /**
     * @param sStationId  String
     * @param sRequestType int
     * @param sListener   listener
     */
    public GetStationStream(String sStationId, int sRequestType, OnStationStreamListener sListener) {
        // Same as the two-argument form, but it also records sRequestType before starting the
        // task; it must be built on the main thread.
        this.stationId = sStationId;
        this.listener = sListener;
        this.requestType = sRequestType;

        if (listener != null) {
            apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute once the task is cancelled, so the listener
     * hears onCancel here; an exception from the listener is swallowed.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        try {
            listener.onCancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {

            // buildRequestBody runs for each attempt and sends the id as {"station_id": id}.
            String result = apiHandler.post(buildUrl(false), buildRequestBody());
            if (!TextUtils.isEmpty(result)) {
                parseStation(result);
            }

            // Throwing here routes a missing station (empty text, success not equal to 1, or a
            // parse error) into the same fallback path as a network exception.
            if (station == null) {
                throw new Exception("Retry 1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A cancel that arrived during the first call stops the fallback before the second
            // request.
            if (isCancelled()) {
                return null;
            }
            String result = null;
            // A failure of the second call is caught here, leaving result null so that parsing is
            // skipped and station stays null.
            try {
                result = apiHandler.post(buildUrl(true), buildRequestBody());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (!TextUtils.isEmpty(result)) {
                parseStation(result);
            }

            if (station != null)
                return null;

            // Only logs a trace; the task still ends normally with station null, so onPostExecute
            // calls onCancel.
            try {
                throw new Exception("Retry 2");
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // For example, a parsed station on a task that was not cancelled reaches
            // onStreamResponse together with the requested id; otherwise the listener gets
            // onCancel.
            if (station != null && !isCancelled()) {
                listener.onStreamResponse(station, stationId);
            } else listener.onCancel();
        } catch (Exception e) {
        }
    }

    /**
     * Parses the text twice, once for "success" and once for "data". When success is 0, station is
     * left as it was. Non-JSON text or any missing key throws, and the catch resets station to
     * null, so a model whose fields were only partly set is never delivered.
     */
    private void parseStation(String response) {
        try {
            if (new JSONObject(response).getInt("success") == 1) {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                station = new StationModel();
                station.setStationId(data.getString("id"));
                station.setStationName(data.getString("name"));
                station.setStationGenre(data.getString("genre"));
                station.setStationRegion(data.getString("region"));
                station.setStationCountryName(data.getString("country_name"));
                station.setStationStreamLink(data.getString("st_link"));
                station.setStationImage(data.getString("image"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            station = null;
        }
    }

    private String buildUrl(boolean retry) {
        StringBuilder uri = new StringBuilder();
        if (retry) {
            uri.append(AppApplication.getInstance().getString(R.string.domain_2));
            uri.append(AppApplication.getInstance().getString(R.string.api_station_info));
        } else {
            uri.append(AppApplication.getInstance().getString(R.string.domain_1));
            uri.append(AppApplication.getInstance().getString(R.string.api_station_info));
        }

        return uri.toString();
    }

    /**
     * Returns null only if building the body throws.
     */
    private String buildRequestBody() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("station_id", stationId);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
