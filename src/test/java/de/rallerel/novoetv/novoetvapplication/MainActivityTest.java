/*
 * Covers how MainActivity starts, and what it does when its page fails to load. With StubServer
 * running, a launched activity shows its loading image over an invisible WebView that has
 * JavaScript enabled and the "MooviApp" interface registered. After the middleware check it loads
 * androidPage and swaps the two views. An error for that main-frame page must start
 * EmergencyScreen and keep the loading image shown. Each test gets its own server, and
 * AppHost.finish cleans up the launched activities afterwards.
 */
package de.rallerel.novoetv.novoetvapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer mStub;

    @Before
    public void setUp() throws Exception {
        mStub = StubServer.start();
    }

    @After
    public void tearDown() {
        // The activities go first, so their pending requests are cancelled before the server they
        // target stops.
        AppHost.finish();
        mStub.stop();
    }

    @Test
    public void startChecksTheMiddlewareAndLoadsThePortalPage() throws Exception {
        MainActivity activity = AppHost.launch().get();
        assertEquals(View.VISIBLE, activity.mLoading.getVisibility());
        assertEquals(View.INVISIBLE, activity.mWebView.getVisibility());
        assertTrue(activity.mWebView.getSettings().getJavaScriptEnabled());
        // The user agent begins with the app version, the same "3.035" that getVersion returns in
        // MooviJavaInterfaceTest.
        assertTrue(activity.mWebView.getSettings().getUserAgentString().startsWith("version: 3.035; "));
        assertNotNull(shadowOf(activity.mWebView).getJavascriptInterface("MooviApp"));

        // Allows up to 5000 ms for the middleware check to pass and the page to load.
        AppHost.waitFor(() -> MainActivity.androidPage.equals(AppHost.lastUrl(activity.mWebView)), 5000);
        // Only after androidPage has loaded does the loading image go away and the WebView show.
        assertEquals(View.GONE, activity.mLoading.getVisibility());
        assertEquals(View.VISIBLE, activity.mWebView.getVisibility());
    }

    @Test
    public void mainPageThatFailsToLoadHandsOverToEmergencyScreen() {
        MainActivity activity = AppHost.launch().get();
        // The client's callbacks are called directly, as the WebView would call them on a failed
        // load.
        WebViewClient client = shadowOf(activity.mWebView).getWebViewClient();
        // The request names androidPage in the main frame, and its other members return fixed
        // values.
        client.onReceivedError(activity.mWebView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(MainActivity.androidPage); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "not found"; }
        });
        assertEquals(EmergencyScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A finished-load callback that arrives after the error must not hide the loading image.
        client.onPageFinished(activity.mWebView, MainActivity.androidPage);
        assertEquals(View.VISIBLE, activity.mLoading.getVisibility());
    }
}
