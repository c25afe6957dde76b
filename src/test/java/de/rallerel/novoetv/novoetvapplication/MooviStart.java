package de.rallerel.novoetv.novoetvapplication;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/*
 * The app's start here: MainActivity launched in Robolectric, its host, with the stand-in server
 * running. Prints what the screen shows and the pages the WebView loads. Not a test:
 * mvn test -Dtest=MooviStart
 */
@RunWith(RobolectricTestRunner.class)
public class MooviStart {

    @Test
    public void start() throws Exception {
        StubServer stub = StubServer.start();
        MainActivity activity = AppHost.launch().get();
        MooviJavaInterface page = AppHost.bridge(activity);
        String shown = "";
        // Runs for 5 s of real time, one AppHost.step per pass.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; AppHost.step()) {
            String url = AppHost.lastUrl(activity.mWebView);
            String now = "loading image " + (activity.mLoading.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + ", web view " + (activity.mWebView.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + ", page " + url;
            // Prints and makes page calls only when the screen changes, so each call is made once
            // per change.
            if (!now.equals(shown)) {
                System.out.println("MOOVI screen: " + now);
                // What the pages' scripts call on load, as the WebView would run them
                if (MainActivity.androidPage.equals(url)) {
                    // setScreenSize makes the app load homePage.
                    page.setScreenSize(1920, 1080);
                } else if (MainActivity.homePage.equals(url) && !activity.interfaceLoaded) {
                    page.mooviInited();
                    System.out.println("MOOVI screen: portal interface loaded");
                }
            }
            shown = now;
        }
        stub.stop();
    }
}
