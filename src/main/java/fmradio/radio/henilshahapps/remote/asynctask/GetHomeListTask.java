/*
 * Fetches the home list for the app's country and hands the raw response string to a CallBack on
 * the main thread. A non-null callback starts the task from the constructor. onPreExecute fires
 * onStart, doInBackground posts {"cc": country} to the primary domain with fallback retries, and
 * onPostExecute reports the outcome. The result and error fields pass that outcome from the worker
 * thread to onPostExecute.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeListTask extends AsyncTask<Void, Void, Void> {

    private CallBack callBack;
    private NetworkAPIHandler apiHandler;
    /**
     * Stays null unless an attempt returns a non-empty response.
     */
    private String result;
    private boolean error;

    public interface CallBack {

        public void onStart();

        public void onComplete(String result);

        public void onCancel();

        public void onError();
    }

    /**
     * Execution begins here, so execute() must not be called again. A null callback leaves the
     * task unstarted.
     */
    public GetHomeListTask(CallBack callBack) {
        this.callBack = callBack;
        if (this.callBack != null) {
            apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    private String buildUrl(boolean didFallBackDomainNeeded) {
        if (didFallBackDomainNeeded)
            return AppApplication.getInstance().getString(R.string.domain_2) +
                    AppApplication.getInstance().getString(R.string.api_home_list);
        else
            return AppApplication.getInstance().getString(R.string.domain_1) +
                    AppApplication.getInstance().getString(R.string.api_home_list);
    }

    /**
     * The country lookup is not guarded here. A runtime exception from it escapes to
     * doInBackground's catch and is treated like a failed request.
     */
    private String buildRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cc", AppApplication.getCountryCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Only a RUNNING task is cancelled, together with the handler's request. Any exception is
     * ignored.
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
            // An empty primary response triggers one fallback post. An exception from either post
            // sends control to the catch below.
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
                // Example: the primary throws, the fallback returns "", and the fallback URL is
                // posted once more. If either of these throws, error is set.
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
