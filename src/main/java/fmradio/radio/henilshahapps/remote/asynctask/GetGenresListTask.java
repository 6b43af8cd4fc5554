/*
 * Fetches the genre list for the app's country and passes the raw response string to a CallBack. A
 * non-null callback makes the constructor start the task. onStart fires on the main thread,
 * doInBackground makes up to four POSTs alternating primary and fallback domains, and
 * onPostExecute delivers the outcome. The chain advances only on an exception; an empty response
 * ends it.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGenresListTask extends AsyncTask<Void, Void, Void> {

    private final CallBack callBack;
    private NetworkAPIHandler apiHandler;
    /**
     * Holds the first non-empty response; null if none arrived.
     */
    private String result;
    /**
     * True only when all four attempts threw.
     */
    private boolean error;

    public interface CallBack {
        public void onStart();

        public void onComplete(String result);

        public void onCancel();

        public void onError();
    }

    /**
     * Starts execution at once, so the task must not be executed again. A null callback means it
     * never runs.
     */
    public GetGenresListTask(CallBack callBack) {
        this.callBack = callBack;
        if (callBack != null) {
            apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    /**
     * true chooses the domain_2 resource and false chooses domain_1, each followed by the genres
     * list endpoint path.
     */
    private String buildUrl(boolean didFallBackDomainNeeded) {
        if (didFallBackDomainNeeded)
            return AppApplication.getInstance().getString(R.string.domain_2) +
                    AppApplication.getInstance().getString(R.string.api_genres_list);
        else
            return AppApplication.getInstance().getString(R.string.domain_1) +
                    AppApplication.getInstance().getString(R.string.api_genres_list);
    }

    /**
     * Builds {"cc": country}, defaulting to "US" when the country lookup throws.
     */
    private String buildRequestBody() {
        String countryCode = "US";
        try {
            countryCode = AppApplication.getCountryCode();
        } catch (Exception ignored) {
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cc", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Does nothing unless the task is RUNNING. Otherwise it interrupts the worker and cancels the
     * shared handler, swallowing any exception.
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
            // Trace: if all four calls throw, error is true and result is null, so the caller gets
            // onError and then onComplete(null). If the first call throws and the second returns
            // text, that text becomes the result and no more calls run.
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
