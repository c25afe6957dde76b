package de.rallerel.novoetv.novoetvapplication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/* The host's part in tests: runs the main looper (and its clock) while the app's threads and timers work */
public class AppHost {

    /* Starts MainActivity as the launcher does, with a WebView whose pages load */
    public static ActivityController<MainActivity> launch() {
        // Only create() here, so the page-load callbacks are switched on before start and resume
        // load anything.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // Makes the shadow WebView run the WebViewClient's page callbacks for every loaded URL, as
        // a real page load would.
        shadowOf(controller.get().mWebView).performSuccessfulPageLoadClientCallbacks();
        // Kept for finish(), which each test that launches must call afterwards.
        launched.add(controller);
        return controller.start().resume().visible();
    }

    private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    /* Pauses the launched activities and drops their requests, so that nothing of them reaches the next test */
    public static void finish() {
        for (ActivityController<MainActivity> controller : launched) {
            // Cancels every queued Volley request, so no late response lands in the next test.
            controller.get().getVolley().cancelAll(request -> true);
            // A test may already have paused the activity itself; only resumed ones are paused
            // here, so none is paused twice.
            if (controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause();
            }
        }
        launched.clear();
    }

    /* The object that MainActivity registered for the page as "MooviApp" */
    public static MooviJavaInterface bridge(MainActivity activity) {
        // resume builds a new object, so fetch it again after a pause and resume.
        return (MooviJavaInterface) shadowOf(activity.mWebView).getJavascriptInterface("MooviApp");
    }

    /* A WebView that keeps every URL the app loads, in order, and the scale it is given */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public final List<String> urls = new ArrayList<>();
        public int initialScale;

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // super keeps getLastLoadedUrl, and so lastUrl(), up to date.
            super.loadUrl(url);
        }

        @Implementation
        protected void setInitialScale(int scale) {
            // Only recorded; the scale is not passed on to the shadow.
            initialScale = scale;
        }
    }

    public static RecordingWebView recorder(MainActivity activity) {
        return Shadow.extract(activity.mWebView);
    }

    /**
     * Checks against a real-time deadline and steps between checks; a condition already true
     * returns without a step. At 20 ms of sleep per step, 5000 ms allows at most 250 steps, or
     * 12.5 s of looper clock.
     */
    public static void waitFor(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + maxMillis + " ms");
            }
            step();
        }
        // Runs main-looper tasks already due, such as those posted by the work that met the
        // condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* 50 ms of the main looper's clock, and 20 ms of real time for the app's other threads */
    public static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The sleep, not the clock, gives the app's background threads real time to run.
        Thread.sleep(20);
    }

    public static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
