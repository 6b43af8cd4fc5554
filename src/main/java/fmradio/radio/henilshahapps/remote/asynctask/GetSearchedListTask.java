/*
 * Sends a station search by POSTing the query, together with language, country and device details,
 * to the search endpoint, and returns the raw reply through CallBack. The constructor stores the
 * query and starts the task. onStart runs on the main thread, doInBackground makes up to four
 * POSTs that alternate between the two domains, and onPostExecute delivers what was stored. The
 * response and error fields are written on the worker thread and read in onPostExecute.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchedListTask extends AsyncTask<Void, Void, Void> {
    private final GetSearchedListTask.CallBack callback;
    /**
     * The search text sent under "search"; it is fixed at construction, so a new query needs a new
     * task.
     */
    private final String query;
    private NetworkAPIHandler apiHandler;
    /**
     * Raw reply; null when no attempt returned non-empty text.
     */
    private String response;
    private boolean error;

    public interface CallBack {
        void onStart();

        void onCancel();

        void onComplete(String response);

        void onError();
    }

    /**
     * The query is assigned before execute(), so the worker always sees it; construction must
     * happen on the main thread, and a null callback skips the request entirely.
     */
    public GetSearchedListTask(String query, GetSearchedListTask.CallBack callback) {
        this.callback = callback;
        this.query = query;
        if (callback != null) {
            this.apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    /**
     * false gives domain_1 and true gives domain_2, each followed by the search path.
     */
    private String getURL(boolean retry) {
        StringBuilder builder = new StringBuilder();
        if (retry) {
            builder.append(AppApplication.getInstance().getString(R.string.domain_2));
            builder.append(AppApplication.getInstance().getString(R.string.api_search));
        } else {
            builder.append(AppApplication.getInstance().getString(R.string.domain_1));
            builder.append(AppApplication.getInstance().getString(R.string.api_search));
        }
        return builder.toString();
    }

    /***
     * Builds the JSON request body for the search request.
     *
     * @return ---> returns String (contains request parameters)
     */
    private String getRequestBody() {
        // "eng" and "US" are sent only if the matching lookup throws; a lookup that returns
        // normally replaces the default.
        String languageCode = "eng";
        try {
            languageCode = AppApplication.getDeviceLanguageISO3();
        } catch (Exception ignored) {
        }
        String countryCode = "US";
        try {
            countryCode = AppApplication.getCountryCode();
        } catch (Exception ignored) {
        }

        // Android's JSONObject drops a key whose value is null, so a null query or device token
        // leaves "search" or "device_token" out of the body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cc", countryCode);
            jsonObject.put("lc", languageCode);
            // Read from the application instance on the worker thread, once per attempt.
            jsonObject.put("device_token", (AppApplication.getInstance()).getDeviceToken());
            jsonObject.put("search", query);
            // device_type is always the literal "A".
            jsonObject.put("device_type", "A");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Only a RUNNING task is cancelled: first the worker thread is interrupted, then the handler;
     * exceptions are ignored.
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

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    @Override
    public Void doInBackground(Void... voids) {
        // Only exceptions trigger a retry, in the order domain_1, domain_2, domain_1; an empty or
        // null reply ends the chain with response null.
        try {
            String result = apiHandler.post(getURL(false), getRequestBody());
            if (!TextUtils.isEmpty(result)) {
                response = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String result = apiHandler.post(getURL(true), getRequestBody());
                if (!TextUtils.isEmpty(result)) {
                    response = result;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    String result = apiHandler.post(getURL(false), getRequestBody());
                    if (!TextUtils.isEmpty(result)) {
                        response = result;
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    // Fourth and last attempt; if it throws, onPostExecute reports onError on the
                    // main thread.
                    try {
                        String result = apiHandler.post(getURL(true), getRequestBody());
                        if (!TextUtils.isEmpty(result)) {
                            response = result;
                        }
                    } catch (Exception e4) {
                        e4.printStackTrace();
                        error = true;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs on the main thread; when error is set, onError comes first and onComplete still
     * follows.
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
