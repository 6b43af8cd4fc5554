/*
 * Requests one page of stations in a given language and delivers the raw response string through a
 * CallBack. The constructor stores the language code and page, then starts the task when a
 * callback is supplied. doInBackground makes up to four POSTs in the order primary, fallback,
 * primary, fallback, going on only when a call throws. onPostExecute reports onError when all
 * attempts threw, then calls onComplete.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLanguageStationsListTask extends AsyncTask<Void, Void, Void> {
    private final CallBack callBack;
    private NetworkAPIHandler apiHandler;
    /**
     * Caller-supplied language code sent as "lc"; unlike the other station tasks, the device
     * language is not used.
     */
    private final String languageCode;
    private String result;
    private boolean error;
    /**
     * Sent unchanged as "curentpage"; no bounds check is done here.
     */
    private final int page;

    public interface CallBack {
        public void onStart();

        public void onComplete(String result);

        public void onCancel();

        public void onError();
    }

    /**
     * Execution starts immediately, so execute() must not be called again. With a null callback
     * the task never runs.
     */
    public GetLanguageStationsListTask(CallBack callBack, String languageCode, int nextPage) {
        this.callBack = callBack;
        this.languageCode = languageCode;
        this.page = nextPage;
        if (this.callBack != null) {
            apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    private String buildUrl(boolean didFallbackDomainNeeded) {
        if (didFallbackDomainNeeded)
            return AppApplication.getInstance().getString(R.string.domain_2) +
                    AppApplication.getInstance().getString(R.string.api_language_stations);
        else
            return AppApplication.getInstance().getString(R.string.domain_1) +
                    AppApplication.getInstance().getString(R.string.api_language_stations);
    }

    /**
     * Example: languageCode "hin" and page 3 produce {"lc":"hin","curentpage":3}. No country field
     * is included.
     */
    private String buildRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lc", languageCode);
            jsonObject.put("curentpage", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Cancels only while RUNNING, interrupting the worker and calling the handler's cancel.
     * Exceptions are swallowed.
     */
    public void cancelAsync() {
        try {
            if (getStatus() == Status.RUNNING) {
                cancel(true);
                if (apiHandler != null) {
                    apiHandler.cancel();
                }
            }
        } catch (Exception ignored) { }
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
            // An empty or null response returns straight away with result null and error false, so
            // the caller receives onComplete(null). Only an exception moves on to the fallback
            // domain.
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
                        // Last attempt, on the fallback domain. If it throws, error becomes true.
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
