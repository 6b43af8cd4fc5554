/*
 * Shows a privacy policy web page in a WebView, with a progress dialog while it loads. Links
 * tapped in the page open in the same WebView, and a load error is shown in an alert with the
 * error's description.
 */
package fmradio.radio.henilshahapps.FMFragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import fmradio.radio.henilshahapps.R;

public class Privacy extends Fragment {
    private WebView webView;
    ProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container,false);

        webView = view.findViewById(R.id.privacy_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // Shown before loading starts and closed in onPageFinished. The isShowing check there
        // stops a later page finishing from dismissing the dialog again.
        progressDialog=ProgressDialog.show(getActivity(),"Please Wait...", "Loading...");




        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The single alert built above is reused, so each error updates its message and
                // shows it again. Its OK button only closes it.
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                alertDialog.show();
            }

            // Loading the URL here and returning true keeps every tapped link inside this WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl("https://privacy-policy.example");
        return view;
    }

}
