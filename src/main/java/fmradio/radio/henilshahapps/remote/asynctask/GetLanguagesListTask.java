/*
 * Fetches the language list by POSTing a JSON body that holds the country code to the languages
 * endpoint, and hands the raw response text to a caller-supplied CallBack. The constructor starts
 * the task at once: onStart fires on the main thread, doInBackground makes up to four POST
 * attempts that alternate between the two configured domains, and onPostExecute reports the
 * outcome. The response and error fields are written only on the worker thread. They are read in
 * onPostExecute, after AsyncTask has passed control back to the main thread.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLanguagesListTask extends AsyncTask<Void, Void, Void> {
    private final GetLanguagesListTask.CallBack callback;
    private NetworkAPIHandler apiHandler;
    /**
     * Raw server text; it stays null unless some attempt returned non-empty text.
     */
    private String response;
    /**
     * Set only after all four attempts have thrown; a call that merely returns empty text leaves
     * it false.
     */
    private boolean error;

    public interface CallBack {
        void onStart();

        void onCancel();

        void onComplete(String response);

        void onError();
    }

    /**
     * Because execute() is called here, the object must be built on the main thread, and each
     * instance sends exactly one request; with a null callback nothing runs and apiHandler stays
     * null.
     */
    public GetLanguagesListTask(GetLanguagesListTask.CallBack callback) {
        this.callback = callback;
        if (callback != null) {
            this.apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    /**
     * retry picks the host: false gives domain_1 followed by the languages path, true gives
     * domain_2 followed by the same path.
     */
    private String getURL(boolean retry) {
        StringBuilder builder = new StringBuilder();
        if (retry) {
            builder.append(AppApplication.getInstance().getString(R.string.domain_2));
            builder.append(AppApplication.getInstance().getString(R.string.api_languages_list));
        } else {
            builder.append(AppApplication.getInstance().getString(R.string.domain_1));
            builder.append(AppApplication.getInstance().getString(R.string.api_languages_list));
        }
        return builder.toString();
    }

    /***
     * Builds the JSON request body containing the country code.
     *
     * @return ---> returns String (contains request parameters)
     */
    private String getRequestBody() {
        // A fresh body is built for each attempt, so every retry reads the country code again.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cc", AppApplication.getCountryCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Acts only while the task is RUNNING; cancel(true) interrupts the worker thread before the
     * handler is told to cancel, and any exception from either step is swallowed.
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
        // Only a thrown exception moves on to the next attempt, in the order domain_1, domain_2,
        // domain_1, domain_2; a call that returns null or empty text ends the chain with response
        // still null.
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
                    try {
                        String result = apiHandler.post(getURL(true), getRequestBody());
                        if (!TextUtils.isEmpty(result)) {
                            response = result;
                        }
                    } catch (Exception e4) {
                        e4.printStackTrace();
                        // onPostExecute calls onError on the main thread, then onComplete(null).
                        error = true;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs on the main thread once doInBackground has returned, so the fields set there are
     * visible here.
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
