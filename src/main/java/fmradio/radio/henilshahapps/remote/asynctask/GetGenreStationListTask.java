/*
 * Searches stations by genre and returns the raw response string through a CallBack. The
 * constructor stores the genre and starts the task if a callback exists. doInBackground posts the
 * country and genre to the primary domain, then alternates domains for up to four attempts, moving
 * on only when a call throws. onPostExecute reports onError when all attempts threw, then calls
 * onComplete with the stored result.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGenreStationListTask extends AsyncTask<Void, Void, Void> {

    private final CallBack callBack;
    private NetworkAPIHandler apiHandler;
    /**
     * genre is the search term placed in the request body. result stays null until a non-empty
     * response arrives.
     */
    private String genre, result;
    private boolean error;

    public interface CallBack {
        public void onStart();
        public void onComplete(String result);
        public void onCancel();
        public void onError();
    }

    /**
     * Execution starts immediately. With a null callback the task stays PENDING and apiHandler
     * stays null, so a later cancelAsync does nothing.
     */
    public GetGenreStationListTask(CallBack callBack, String genre) {
        this.callBack = callBack;
        this.genre = genre;
        if (this.callBack != null) {
            apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    private String buildUrl(boolean didFallBackDomainNeeded) {
        if (didFallBackDomainNeeded)
            return AppApplication.getInstance().getString(R.string.domain_2) +
                    AppApplication.getInstance().getString(R.string.api_genre_stations);
        else
            return AppApplication.getInstance().getString(R.string.domain_1) +
                    AppApplication.getInstance().getString(R.string.api_genre_stations);
    }

    /**
     * Sends {"cc": country, "search": genre}, using "US" if the country lookup throws. With
     * Android's JSONObject, a null genre removes the "search" key instead of sending null.
     */
    private String buildRequestBody() {
        String countryCode = "US";
        try {
            countryCode = AppApplication.getCountryCode();
        } catch (Exception ignored) { }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cc", countryCode);
            jsonObject.put("search", genre);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Only a RUNNING task is cancelled. cancel(true) interrupts the worker and apiHandler.cancel()
     * is also called, with any exception ignored.
     */
    public void cancelAsync() {
        try {
            if (getStatus() == Status.RUNNING) {
                cancel(true);
                if (apiHandler != null) {
                    apiHandler.cancel();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        callBack.onStart();
    }

    @Override
    public Void doInBackground(Void... params) {
        String response;
        try {
            // An empty response returns at once with error false, which gives onComplete(null).
            // Only an exception tries the next domain.
            response = apiHandler.post(buildUrl(false), buildRequestBody());
            if (TextUtils.isEmpty(response)) {
                return null;
            }
            result = response;
        } catch (Exception ex) {
            ex.printStackTrace();

            try {
                response = apiHandler.post(buildUrl(true), buildRequestBody());
                if (TextUtils.isEmpty(response)) {
                    return null;
                }
                result = response;
            } catch (Exception ex2) {
                ex2.printStackTrace();

                try {
                    response = apiHandler.post(buildUrl(false), buildRequestBody());
                    if (TextUtils.isEmpty(response)) {
                        return null;
                    }
                    result = response;
                } catch (Exception ex3) {
                    ex3.printStackTrace();

                    try {
                        // Final attempt, on the fallback domain. If it throws, error is set and
                        // result stays null.
                        response = apiHandler.post(buildUrl(true), buildRequestBody());
                        if (TextUtils.isEmpty(response)) {
                            return null;
                        }
                        result = response;
                    } catch (Exception ex4) {
                        ex4.printStackTrace();
                        // onPostExecute calls onError on the main thread, then onComplete(null).
                        error = true;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (error) {
            callBack.onError();
        }
        if (!isCancelled()) {
            callBack.onComplete(result);
        } else {
            callBack.onCancel();
        }
    }

}
