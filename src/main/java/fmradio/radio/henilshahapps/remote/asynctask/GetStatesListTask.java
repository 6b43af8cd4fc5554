/*
 * Fetches a page of states for a country from the states endpoint and passes the raw reply to
 * CallBack. The constructor starts the task. onStart fires on the main thread, doInBackground
 * tries domain_1 and then domain_2, and onPostExecute reports the stored text or the error flag.
 * An empty reply moves on to domain_2; an exception switches to a branch that tries domain_2 up to
 * twice.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatesListTask extends AsyncTask<Void, Void, Void> {

    /**
     * currentPage is a String here, so "curentpage" goes out as a JSON string rather than a
     * number.
     */
    private final String currentPage, countryCode;
    private NetworkAPIHandler apiHandler;
    private GetStatesListTask.CallBack callback;
    /**
     * Raw reply text; null unless some call returned non-empty text.
     */
    private String states;
    private boolean error;

    /**
     * Values are stored before execute(), which needs the main thread; a null callback leaves
     * apiHandler null and sends nothing.
     */
    public GetStatesListTask(String countryCode, String currentPage, GetStatesListTask.CallBack callback) {
        this.countryCode = countryCode;
        this.currentPage = currentPage;
        this.callback = callback;

        if (callback != null) {
            apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    public interface CallBack {
        void onStart();

        void onCancel();

        void onComplete(String jsonString);

        void onError();
    }

    /**
     * false gives domain_1 and true gives domain_2, each joined to the states path.
     */
    private String getURL(boolean retry) {
        StringBuilder builder = new StringBuilder();
        if (retry) {
            builder.append(AppApplication.getInstance().getString(R.string.domain_2));
            builder.append(AppApplication.getInstance().getString(R.string.api_states));
        } else {
            builder.append(AppApplication.getInstance().getString(R.string.domain_1));
            builder.append(AppApplication.getInstance().getString(R.string.api_states));
        }
        return builder.toString();
    }

    private String getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cc", countryCode);
            jsonObject.put("curentpage", currentPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Cancels only while RUNNING, interrupting the worker before cancelling the handler; unlike
     * the sibling tasks, any exception here is logged.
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
            e.printStackTrace();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    @Override
    public Void doInBackground(Void... voids) {
        // Non-empty text from domain_1 ends the task at once; empty text leads to one domain_2
        // attempt.
        try {
            String result = apiHandler.post(getURL(false), getRequestBody());
            if (!TextUtils.isEmpty(result)) {
                states = result;
                return null;
            }

            result = apiHandler.post(getURL(true), getRequestBody());
            if (!TextUtils.isEmpty(result))
                states = result;
        } catch (Exception e) {
            e.printStackTrace();
            // After an exception, domain_2 is tried, and a second time if the first reply is
            // empty; only an exception here sets error.
            try {
                String result = apiHandler.post(getURL(true), getRequestBody());
                if (!TextUtils.isEmpty(result)) {
                    states = result;
                    return null;
                }

                result = apiHandler.post(getURL(true), getRequestBody());
                if (!TextUtils.isEmpty(result))
                    states = result;
            } catch (Exception e1) {
                e1.printStackTrace();
                // onPostExecute calls onError on the main thread, then onComplete(null).
                error = true;
            }
        }
        return null;
    }

    /**
     * Runs on the main thread; onError, when set, is followed by onComplete with states, which may
     * be null.
     */
    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (error) {
            callback.onError();
        }
        if (!isCancelled()) {
            callback.onComplete(states);
        } else {
            callback.onCancel();
        }
    }
}
