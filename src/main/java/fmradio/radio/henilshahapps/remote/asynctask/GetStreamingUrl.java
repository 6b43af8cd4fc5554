/*
 * Downloads the text at streamUrl line by line, keeps each line that contains "http" after cutting
 * it to start at the first "http", and delivers the list to CallBack.onComplete on the main
 * thread. The constructor starts the task when a callback is given, so it must run on the main
 * thread. Lines without "http" are dropped.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedList;

public class GetStreamingUrl extends AsyncTask<Void, Void, Void> {
    private final String streamUrl;
    /**
     * Stays null if the connection cannot be opened, so onComplete receives null; a read error
     * partway through keeps the lines collected so far.
     */
    private LinkedList<String> urls = null;
    private final CallBack callback;
    private NetworkAPIHandler apiHandler;
    private final Context context;

    public interface CallBack {
        void onStart();
        void onCancel();
        void onComplete(LinkedList<String> list);
        void onError();
    }


    public GetStreamingUrl(Context context, String streamUrl, CallBack callback) {
        this.context = context;
        this.streamUrl = streamUrl;
        this.callback = callback;
        if (callback != null) {
            this.apiHandler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    @Override
    public Void doInBackground(Void... voids) {
        BufferedReader br;
        try {
            // The list is created only after the stream opens, which is what separates "could not
            // connect" (null) from "no links found" (empty list).
            br = new BufferedReader(new InputStreamReader(new URL(streamUrl).openConnection().getInputStream()));
            urls = new LinkedList<>();
        } catch (IOException e) {
            return null;
        }
        try {
            String line;
            while ((line = br.readLine()) != null) {
                String parsedUrl = extractUrl(line);
                if (parsedUrl != null && !parsedUrl.equals("")) {
                    urls.add(parsedUrl);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (!isCancelled())
            callback.onComplete(urls);
        else callback.onCancel();
    }

    /**
     * Example: the trimmed line "File1=http…" has "http" at index 6, so the result is "http…". The
     * match is case-sensitive, and a line without "http" returns "", which the caller skips.
     */
    private String extractUrl(String inputString) {
        if (inputString == null)
            return null;
        inputString = inputString.trim();
        if (inputString.indexOf("http") >= 0)
            inputString = inputString.substring(inputString.indexOf("http"));
        else inputString = "";
        return inputString;
    }
}
