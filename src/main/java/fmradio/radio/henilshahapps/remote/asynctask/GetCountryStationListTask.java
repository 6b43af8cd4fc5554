/*
 * Requests one page of stations for a given country and passes the raw response string to a
 * CallBack. The constructor stores the country and page, then starts the task when a callback is
 * given. doInBackground tries up to four POSTs, alternating primary and fallback domains, and
 * moves on only when a call throws. onPostExecute reports onError when every attempt threw, then
 * calls onComplete with whatever result holds.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCountryStationListTask extends AsyncTask<Void, Void, Void> {

    /**
     * The country being browsed, sent as "c_code". It is separate from the local countryCode in
     * buildRequestBody, which is the app's own country sent as "cc".
     */
    private String countryCode;
    /**
     * Sent unchanged as "curentpage"; no range check is made here.
     */
    private int page;
    private NetworkAPIHandler apiHandler;
    private final CallBack callBack;
    private String result;
    private boolean error;

    public interface CallBack {
        public void onStart();

        public void onComplete(String result);

        public void onCancel();

        public void onError();
    }

    /**
     * Execution starts immediately, so a second execute() call is not allowed. A null callback
     * leaves the task idle.
     */
    public GetCountryStationListTask(String countryCode, int nextPage, CallBack callBack) {
        this.countryCode = countryCode;
        this.page = nextPage;
        this.callBack = callBack;
        if (this.callBack != null) {
            apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    private String buildUrl(boolean didFallBackDomainNeeded) {
        if (didFallBackDomainNeeded)
            return AppApplication.getInstance().getString(R.string.domain_2) +
                    AppApplication.getInstance().getString(R.string.api_country_stations);
        else
            return AppApplication.getInstance().getString(R.string.domain_1) +
                    AppApplication.getInstance().getString(R.string.api_country_stations);
    }

    /**
     * Falls back to "eng" and "US" if the lookups throw. Example: countryCode "IN" and page 2 give
     * {"cc":app country,"lc":device language,"c_code":"IN","type":"A","curentpage":2}. The local
     * countryCode shadows the field, which is why the field is read through this.
     */
    private String buildRequestBody() {
        String languageCode = "eng";
        try {
            languageCode = AppApplication.getDeviceLanguageISO3();
        } catch (Exception ignored){ }
        String countryCode = "US";
        try {
            countryCode = AppApplication.getCountryCode();
        } catch (Exception ignored) { }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cc", countryCode);
            jsonObject.put("lc", languageCode);
            jsonObject.put("c_code", this.countryCode);
            jsonObject.put("type", "A");
            jsonObject.put("curentpage", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Acts only while the task is RUNNING, interrupting it and calling the handler's cancel.
     * Exceptions are ignored.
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

    /**
     * Becomes true only after onPostExecute or onCancelled has run, so callers can use it to
     * decide whether a new page request may start.
     */
    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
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
            // An empty or null response ends the task here with result still null and error false,
            // so the caller gets onComplete(null) with no retry. Only a thrown exception moves on
            // to the next domain.
            response = apiHandler.post(buildUrl(false), buildRequestBody());
            if (TextUtils.isEmpty(response))
                return null;
            result = response;
        } catch (Exception ex) {
            ex.printStackTrace();

            try {
                response = apiHandler.post(buildUrl(true), buildRequestBody());
                if (TextUtils.isEmpty(response))
                    return null;
                result = response;
            } catch (Exception ex2) {
                ex2.printStackTrace();

                try {
                    response = apiHandler.post(buildUrl(false), buildRequestBody());
                    if (TextUtils.isEmpty(response))
                        return null;
                    result = response;
                } catch (Exception ex3) {
                    ex3.printStackTrace();

                    try {
                        // Fourth and last attempt. If it also throws, the error flag is raised.
                        response = apiHandler.post(buildUrl(true), buildRequestBody());
                        if (TextUtils.isEmpty(response))
                            return null;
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
