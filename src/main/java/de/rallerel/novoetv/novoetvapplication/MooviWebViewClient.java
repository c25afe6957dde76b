/*
 * Drives MainActivity's loading state by reading and writing its fields directly. An error on the
 * main frame sets interruptLoading and asks the activity to check the connection; errors on
 * sub-resources only reach the superclass.
 */
package de.rallerel.novoetv.novoetvapplication;

import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/* Shows the WebView once the page has loaded; a main page that fails to load hands over to the EmergencyScreen */
public class MooviWebViewClient extends WebViewClient {

    private MainActivity mContext;
    private String TAG = "MOOVI webViewClient";

    public MooviWebViewClient(MainActivity context) {
        mContext = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(TAG, "page finished " + url);
        // Once onReceivedError has set this flag, the loading view stays and the failed page is
        // not shown.
        if (mContext.interruptLoading) {
            return;
        }
        mContext.mLoading.setVisibility(View.GONE);
        mContext.mWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            Log.d(TAG, "page error " + error.getDescription() + " on " + request.getUrl());
            mContext.interruptLoading = true;
            mContext.checkConnectionFailed();
        }
    }
}
