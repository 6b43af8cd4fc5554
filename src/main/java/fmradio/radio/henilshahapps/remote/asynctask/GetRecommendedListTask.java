/*
 * Requests the recommended-station list by POSTing a language code, a country code and a fixed
 * type to the recommended endpoint, and delivers the raw response text through CallBack. Building
 * the object starts the task: onStart runs on the main thread, doInBackground tries up to four
 * POSTs that alternate between domain_1 and domain_2, and onPostExecute reports the result. The
 * response and error fields carry the outcome from the worker thread to onPostExecute.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendedListTask extends AsyncTask<Void, Void, Void> {
    private final GetRecommendedListTask.CallBack callback;
    private NetworkAPIHandler apiHandler;
    /**
     * Raw reply text; null unless an attempt returned non-empty text.
     */
    private String response;
    /**
     * True only when the fourth attempt has also thrown.
     */
    private boolean error;

    public interface CallBack {
        void onStart();

        void onCancel();

        void onComplete(String response);

        void onError();
    }

    /**
     * execute() here requires construction on the main thread, and one instance serves one
     * request; a null callback means no request and a null apiHandler.
     */
    public GetRecommendedListTask(GetRecommendedListTask.CallBack callback) {
        this.callback = callback;
        if (callback != null) {
            this.apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    /**
     * false selects domain_1 and true selects domain_2; both append the same recommended path.
     */
    private String getURL(boolean retry) {
        StringBuilder builder = new StringBuilder();
        if (retry) {
            builder.append(AppApplication.getInstance().getString(R.string.domain_2));
            builder.append(AppApplication.getInstance().getString(R.string.api_recommended));
        } else {
            builder.append(AppApplication.getInstance().getString(R.string.domain_1));
            builder.append(AppApplication.getInstance().getString(R.string.api_recommended));
        }
        return builder.toString();
    }

    /***
     * Builds the JSON request body with language code, country code and type.
     *
     * @return ---> returns String (contains request parameters)
     */
    private String getRequestBody() {
        // Fallbacks: if getDeviceLanguageISO3 throws, "eng" is sent, and if getCountryCode throws,
        // "US" is sent. A lookup that returns normally replaces the default, even when it returns
        // null.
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

        // With Android's JSONObject, putting a null value removes the key, so a null country or
        // language code leaves that key out of the body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lc", languageCode);
            jsonObject.put("cc", countryCode);
            // "type" is always the literal "A".
            jsonObject.put("type", "A");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Does nothing unless the task is RUNNING; it interrupts the worker with cancel(true), then
     * cancels the handler, and swallows any exception.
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
        // Retries happen only on exceptions, alternating domain_1, domain_2, domain_1, domain_2;
        // an empty or null reply stops the chain and leaves response null.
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
     * Called on the main thread with the worker's results; onComplete receives null when no
     * attempt produced text.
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
