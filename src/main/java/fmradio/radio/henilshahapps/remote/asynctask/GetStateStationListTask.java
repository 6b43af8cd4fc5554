/*
 * Fetches one page of stations for a given country and state from the state-stations endpoint, and
 * returns the raw reply through CallBack. Construction stores the query values and starts the
 * task; onStart runs on the main thread, doInBackground makes between one and four POSTs across
 * the two domains, and onPostExecute reports. The retry chain has two branches: an empty reply
 * moves on to domain_2, and an exception moves to a branch that tries domain_2 up to twice.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStateStationListTask extends AsyncTask<Void, Void, Void> {
    private String response;
    private boolean error;
    /**
     * Query values captured at construction; each page or state needs its own task.
     */
    private final String countryCode, state;
    private final int currentPage;
    private NetworkAPIHandler apiHandler;
    private GetStateStationListTask.CallBack callback;

    /**
     * Fields are assigned before execute() so the worker reads them; the constructor must run on
     * the main thread, and a null callback means no request.
     */
    public GetStateStationListTask(String sCountryCode, String sState, int sCurrentPage, GetStateStationListTask.CallBack mCallback) {
        this.countryCode = sCountryCode;
        this.state = sState;
        this.currentPage = sCurrentPage;
        this.callback = mCallback;

        if (mCallback != null) {
            apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    public interface CallBack {
        void onStart();

        void onCancel();

        void onComplete(String jsonString);

        void onError();
    }

    /**
     * false gives domain_1 and true gives domain_2, both followed by the state-stations path.
     */
    private String getURL(boolean retry) {
        StringBuilder builder = new StringBuilder();
        if (retry) {
            builder.append(AppApplication.getInstance().getString(R.string.domain_2));
            builder.append(AppApplication.getInstance().getString(R.string.api_states_station));
        } else {
            builder.append(AppApplication.getInstance().getString(R.string.domain_1));
            builder.append(AppApplication.getInstance().getString(R.string.api_states_station));
        }
        return builder.toString();
    }

    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cc", countryCode);
            jsonObject.put("state", state);
            // currentPage is an int, so "curentpage" is sent as a JSON number, with the key
            // spelled exactly as the body uses it.
            jsonObject.put("curentpage", currentPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Only a RUNNING task is cancelled: cancel(true) interrupts the worker, then the handler is
     * cancelled; any exception is swallowed.
     */
    public void cancelAsync() {
        try {
            if (getStatus() == AsyncTask.Status.RUNNING) {
                cancel(true);
                if (apiHandler != null) {
                    apiHandler.cancel();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * AsyncTask sets FINISHED only after onPostExecute or onCancelled has run, so a pending or
     * running task reports false.
     */
    public boolean isFinished() {
        return getStatus() == AsyncTask.Status.FINISHED;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    @Override
    public Void doInBackground(Void... voids) {
        // Non-empty text from domain_1 returns at once; empty text falls through to one domain_2
        // attempt, and if that is also empty, response stays null.
        try {
            String result = apiHandler.post(getURL(false), getRequestBody());
            if (!TextUtils.isEmpty(result)) {
                response = result;
                return null;
            }

            result = apiHandler.post(getURL(true), getRequestBody());
            if (!TextUtils.isEmpty(result))
                response = result;
        } catch (Exception e) {
            e.printStackTrace();
            // After an exception, domain_2 is tried and, if its reply is empty, tried once more.
            // The longest run is four calls: domain_1 returns empty, the first domain_2 call
            // throws, and then domain_2 is called twice.
            try {
                String result = apiHandler.post(getURL(true), getRequestBody());
                if (!TextUtils.isEmpty(result)) {
                    response = result;
                    return null;
                }

                result = apiHandler.post(getURL(true), getRequestBody());
                if (!TextUtils.isEmpty(result))
                    response = result;
            } catch (Exception e1) {
                e1.printStackTrace();
                // onPostExecute calls onError on the main thread, then onComplete(null).
                error = true;
            }
        }
        return null;
    }

    /**
     * Runs on the main thread with the worker's results; onComplete gets null when no call
     * returned text.
     */
    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (error)
            callback.onError();
        if (!isCancelled())
            callback.onComplete(response);
        else callback.onCancel();
    }
}
