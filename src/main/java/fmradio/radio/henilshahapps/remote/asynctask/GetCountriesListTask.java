/*
 * Fetches the country list from a remote API as a raw response string and hands it to a
 * caller-supplied CallBack on the main thread. Building the task with a non-null callback starts
 * it at once. onPreExecute fires onStart, doInBackground posts a JSON body to the primary domain
 * and falls back to the secondary one, and onPostExecute delivers the outcome. The result and
 * error fields carry that outcome from the worker thread to onPostExecute, and AsyncTask makes
 * those writes visible there.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCountriesListTask extends AsyncTask<Void, Void, Void> {

    private CallBack callBack;
    /**
     * Stays null unless some attempt returns a non-empty response, so onComplete can receive null.
     */
    private String result;
    private boolean error;
    private NetworkAPIHandler apiHandler;

    public interface CallBack {
        public void onStart();
        public void onComplete(String result);
        public void onCancel();
        public void onError();
    }

    /**
     * Execution starts inside the constructor, so callers must not call execute() again. With a
     * null callback the task never runs and apiHandler stays null.
     */
    public GetCountriesListTask(CallBack callBack) {
        this.callBack = callBack;
        if (this.callBack != null) {
            apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    /**
     * true selects the domain_2 resource and false selects domain_1; both are joined to the same
     * countries endpoint path.
     */
    private String buildUrl(boolean didFallBackDomainNeeded) {
        if (didFallBackDomainNeeded)
            return AppApplication.getInstance().getString(R.string.domain_2) +
                    AppApplication.getInstance().getString(R.string.api_countries);
        else
            return AppApplication.getInstance().getString(R.string.domain_1) +
                    AppApplication.getInstance().getString(R.string.api_countries);
    }

    /**
     * The getters are not wrapped in their own try. A runtime exception from them leaves
     * buildRequestBody, lands in doInBackground's catch and counts as a failed attempt.
     */
    private String buildRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lc", AppApplication.getDeviceLanguageISO3());
            jsonObject.put("cc", AppApplication.getCountryCode());
            jsonObject.put("type", "A");
        } catch (JSONException e) { e.printStackTrace(); }
        return jsonObject.toString();
    }

    /**
     * Only a RUNNING task is cancelled: cancel(true) interrupts the worker and apiHandler.cancel()
     * is called too. Any exception is swallowed.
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
            // Example: the primary returns "", so the fallback is posted. If that post throws, the
            // catch below posts the fallback URL up to two more times before giving up.
            response = apiHandler.post(buildUrl(false), buildRequestBody());
            if (!TextUtils.isEmpty(response)) {
                result = response;
            } else {
                String url = buildUrl(true);
                response = apiHandler.post(url, buildRequestBody());
                if (!TextUtils.isEmpty(response))
                    result = response;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                String url = buildUrl(true);
                response = apiHandler.post(url, buildRequestBody());
                if (!TextUtils.isEmpty(response)) {
                    result = response;
                } else {
                    url = buildUrl(true);
                    response = apiHandler.post(url, buildRequestBody());
                    if (!TextUtils.isEmpty(response))
                        result = response;
                }

            } catch (Exception ex2) {
                ex2.printStackTrace();
                // onPostExecute calls onError on the main thread, then onComplete(null).
                error = true;
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (error)
            callBack.onError();
        if (!isCancelled())
            callBack.onComplete(result);
        else
            callBack.onCancel();
    }
}
