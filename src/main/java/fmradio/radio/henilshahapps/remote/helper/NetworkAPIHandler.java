/*
 * Runs blocking HTTP GET and POST requests with OkHttp and returns the response body as text or as
 * a stream. Each request method builds a new OkHttpClient with the shared static timeouts. It
 * stores its Call on the instance so that cancel can abort it, then runs it with execute, so it
 * must not be called on the main thread. Bodies are read whatever the HTTP status code.
 * getInstance always makes a new handler.
 */
package fmradio.radio.henilshahapps.remote.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetworkAPIHandler {

    /**
     * Content type used by the two-argument post, and by the three-argument post when mediaType is
     * null.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    public static final String TAG = "NetworkAPIHandler";

    /**
     * Form-encoded content type that callers can pass to post(url, body, mediaType).
     */
    public static final MediaType FORM_POST = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Timeouts in seconds; they are static, so every handler's later requests use the same values.
     */
    private static int connectTimeoutSeconds = 4;
    private static int readTimeoutSeconds = 5;

    /**
     * Holds only the most recent request made by this handler; earlier ones can no longer be
     * cancelled through it.
     */
    private Call call;

    public static NetworkAPIHandler getInstance() {
        return new NetworkAPIHandler();
    }

    /**
     * Rewrites the static timeouts; for example, getInstance(10, 15) makes every later request
     * from any handler use 10 s to connect and 15 s to read until the values change again.
     */
    public static NetworkAPIHandler getInstance(int connectTimeout, int readTimeout) {
        NetworkAPIHandler networkAPIHandler = new NetworkAPIHandler();
        connectTimeoutSeconds = connectTimeout;
        readTimeoutSeconds = readTimeout;
        return networkAPIHandler;
    }

    /**
     * Returns false for a null context, for no active network, for a network that isn't connected,
     * or when the lookup throws.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Acts only on the last stored call and skips calls that are already cancelled.
     */
    public void cancel() throws Exception {
        if(!this.call.isCanceled()) {
            this.call.cancel();
        }
    }

    public String get(String url) throws IOException {
       OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            .build();
        Request okHttpRequest = new Request.Builder()
            .url(url)
            .build();

        call = okHttpClient.newCall(okHttpRequest);
        // Blocks until a response arrives; network failures and timeouts surface as IOException.
        // string() reads the whole body and closes it.
        Response okHttpResponse = call.execute();
        ResponseBody okHttpResponseBody = okHttpResponse.body();

        return okHttpResponseBody.string();
    }

    public InputStream getForIS(String url) throws IOException {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .build();
        Request okHttpRequest = new Request.Builder()
                .url(url)
                .build();

        call = okHttpClient.newCall(okHttpRequest);
        Response okHttpResponse = call.execute();
        ResponseBody okHttpResponseBody = okHttpResponse.body();

        // Returns the body stream still open; the response is released only when the caller closes
        // this stream.
        return okHttpResponseBody.byteStream();
    }

    public String post(String url, String postBody, MediaType mediaType) throws IOException {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            .build();

        RequestBody body;
        // A null mediaType falls back to the JSON type.
        if (mediaType != null) {
            body = RequestBody.create(mediaType, postBody);
        } else {
            body = RequestBody.create(jsonMediaType, postBody);
        }
        Request okHttpRequest = new Request.Builder()
            .url(url)
            .post(body)
            .build();

        call = okHttpClient.newCall(okHttpRequest);
        Response okHttpResponse = call.execute();
        ResponseBody okHttpResponseBody = okHttpResponse.body();

        return okHttpResponseBody.string();
    }

    /**
     * Same request as the three-argument post with a null mediaType: the json text is sent as
     * application/json.
     */
    public String post(String url, String json) throws Exception {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .build();
        RequestBody body  = RequestBody.create(jsonMediaType, json);
        Request okHttpRequest = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        call = okHttpClient.newCall(okHttpRequest);
        Response okHttpResponse = call.execute();
        ResponseBody okHttpResponseBody = okHttpResponse.body();

        return okHttpResponseBody.string();
    }

    public String postFormRequest(final String url, final RequestBody requestBody) throws Exception {
        // A null body returns "" without making any request.
        if (requestBody == null)
            return "";
        try {
            requestBody.contentType().charset(StandardCharsets.UTF_8);
        } catch(Exception e) {
            e.printStackTrace();
        }
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()                  .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .build();
        // The request goes out with the body's own content type; no media type is added here.
        final Request request = new Request.Builder().url(url).post(requestBody).build();

        call = okHttpClient.newCall(request);
        final Response response = call.execute();
        final ResponseBody responseBody = response.body();

        return responseBody.string();
    }
}
