package de.rallerel.novoetv.novoetvapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer mStub;

    @Before
    public void setUp() throws Exception {
        mStub = StubServer.start();
    }

    @After
    public void tearDown() {
        mStub.stop();
    }

    @Test
    public void startChecksTheMiddlewareAndLoadsThePortalPage() throws Exception {
        MainActivity activity = AppHost.launch().get();
        assertEquals(View.VISIBLE, activity.mLoading.getVisibility());
        assertEquals(View.INVISIBLE, activity.mWebView.getVisibility());
        assertTrue(activity.mWebView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.mWebView.getSettings().getUserAgentString().startsWith("version: 3.035; "));
        assertNotNull(shadowOf(activity.mWebView).getJavascriptInterface("MooviApp"));

        AppHost.waitFor(() -> MainActivity.androidPage.equals(AppHost.lastUrl(activity.mWebView)), 5000);
        assertEquals(View.GONE, activity.mLoading.getVisibility());
        assertEquals(View.VISIBLE, activity.mWebView.getVisibility());
    }
}
