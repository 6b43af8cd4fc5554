/*
 * Fetches the trending search tags in the background and reports the raw response through a
 * CallBack. The constructor starts the task itself, but only when it gets a callback. onPreExecute
 * calls onStart. doInBackground posts a JSON country-code body to the trending-searches path on
 * domain_1 or domain_2. onPostExecute then reports the error flag and either the stored response
 * or the cancellation. cancelAsync can stop the task and the handler's in-flight request from
 * outside.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTrendingSearchTagsTask extends AsyncTask<Void, Void, Void> {

    private final CallBack callback;
    /**
     * Created only together with a non-null callback; it keeps the most recent request, which is
     * what cancelAsync aborts.
     */
    private NetworkAPIHandler handler;
    /**
     * Raw response text; stays null when every attempt throws or the first non-throwing attempt
     * returns an empty body.
     */
    private String result;
    /**
     * Set only when all four attempts have thrown.
     */
    private boolean error;

    public GetTrendingSearchTagsTask(final CallBack callBack) {
        this.callback = callBack;
        // With a null callback nothing starts: no handler is made and execute is never called,
        // since every lifecycle step calls the callback without a null check.
        if(callBack != null) {
            handler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    /**
     * Stops a running task together with its HTTP request.
     */
    public void cancelAsync() {
        try {
            // Only a RUNNING task is cancelled; pending or finished tasks are left as they are.
            // cancel(true) interrupts the worker thread, and handler.cancel aborts the request
            // blocked inside it.
            if (getStatus() == Status.RUNNING) {
                this.cancel(true);
                if (handler != null) {
                    handler.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    /**
     * Runs on the worker thread and makes up to four POST attempts, domain_1, domain_2, domain_1,
     * domain_2. Each later attempt runs only after the previous one threw.
     */
    @Override
    public Void doInBackground(Void... params) {
        try {
            // An empty response returns at once with result still null; only a thrown exception
            // moves on to the next attempt.
            String response = handler.post(getTrendingUrl(false), buildRequestBody());
            if (TextUtils.isEmpty(response)) {
                return null;
            }

            result = response;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Second attempt: the same body posted to domain_2.
                String response = handler.post(getTrendingUrl(true), buildRequestBody());
                if (TextUtils.isEmpty(response)) {
                    return null;
                }

                result = response;
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    // Third and fourth attempts repeat the domain_1 then domain_2 sequence.
                    String response = handler.post(getTrendingUrl(false), buildRequestBody());
                    if (TextUtils.isEmpty(response)) {
                        return null;
                    }

                    result = response;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    try {
                        String response = handler.post(getTrendingUrl(true), buildRequestBody());
                        if (TextUtils.isEmpty(response)) {
                            return null;
                        }

                        result = response;
                    } catch (Exception e3) {
                        e3.printStackTrace();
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
            callback.onError();
        }

        // A cancelled task reports onCancel instead of onComplete, so a result stored before
        // cancellation is not delivered.
        if (!isCancelled()) {
            callback.onComplete(result);
        } else {
            callback.onCancel();
        }
    }

    /**
     * Joins the domain string resource with the trending-searches path resource, for example
     * domain_2 plus the path when secondDomain is true.
     */
    private String getTrendingUrl(final boolean secondDomain) {
        if (secondDomain) {
            return AppApplication.getInstance()
                    .getString(R.string.domain_2) + AppApplication.getInstance()
                    .getString(R.string.api_trending_searches);
        } else {
            return AppApplication.getInstance()
                    .getString(R.string.domain_1) + AppApplication.getInstance()
                    .getString(R.string.api_trending_searches);
        }
    }

    /**
     * Produces a JSON object with the single key "cc" holding AppApplication.getCountryCode(). If
     * put throws, the exception is printed and the object is serialised without that key.
     */
    private String buildRequestBody() {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("cc", AppApplication.getCountryCode());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return requestJson.toString();
    }

    /**
     * Invoked from onPreExecute (onStart) and onPostExecute (onError, then onComplete or
     * onCancel).
     */
    public interface CallBack {
        void onStart();
        void onCancel();
        void onComplete(final String result);
        void onError();
    }
}
