/*
 * Checks the hand-over between MainActivity and EmergencyScreen in both directions. With no
 * StubServer started, a launched MainActivity must retry, then start EmergencyScreen without
 * loading any page. EmergencyScreen counts down from 9, runs a connection check when the count
 * runs out, and starts the countdown over if that check fails. With StubServer running, a key
 * press starts the check early, and once it succeeds MainActivity is started again. All timing
 * goes through AppHost.waitFor, which advances the main looper's clock and real time together.
 */
package de.rallerel.novoetv.novoetvapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmergencyScreenTest {

    /**
     * Reads the text view that both the countdown and the connection check write into.
     */
    private static String text(EmergencyScreen screen) {
        return ((TextView) screen.findViewById(R.id.emergency_text)).getText().toString();
    }

    /**
     * Builds the expected countdown text from the same string resource, with the given number in
     * place of {SECONDS}.
     */
    private static String secondsLeft(EmergencyScreen screen, int seconds) {
        return screen.getString(R.string.no_connection_text).replace("{SECONDS}", Integer.toString(seconds));
    }

    @Test
    public void startWithoutMiddlewareRetriesThenOpensEmergencyScreen() throws Exception {
        MainActivity activity = AppHost.launch().get();
        long start = System.currentTimeMillis();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the Intent it found, because each
        // getNextStartedActivity call consumes the Intent it returns.
        AppHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 8000);
        assertEquals(EmergencyScreen.class.getName(), next[0].getComponent().getClassName());
        // At least 3000 ms of real time must pass, so the activity retried before it gave up.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        // No URL was ever loaded, because the middleware check never succeeded.
        assertNull(AppHost.lastUrl(activity.mWebView));
        // Called inline because this is the only test here that launches MainActivity, and the
        // class has no @After.
        AppHost.finish();
    }

    @Test
    public void countdownChecksAndStartsOverWhenTheCheckFails() throws Exception {
        EmergencyScreen screen = Robolectric.setupActivity(EmergencyScreen.class);
        assertEquals(screen.getString(R.string.emergency_header),
                ((TextView) screen.findViewById(R.id.emergency_header)).getText().toString());
        assertEquals(secondsLeft(screen, 9), text(screen));
        // The first tick, from 9 to 8, must arrive within one second.
        AppHost.waitFor(() -> text(screen).equals(secondsLeft(screen, 8)), 1000);

        // When the count runs out, the text switches to the check message, which is matched by its
        // fixed prefix.
        AppHost.waitFor(() -> text(screen).startsWith("Проверка соединения."), 5000);
        // Without a server the check fails, and the countdown begins again at 9.
        AppHost.waitFor(() -> text(screen).equals(secondsLeft(screen, 9)), 8000);
    }

    @Test
    public void keyPressChecksAndReturnsToTheAppWhenTheMiddlewareAnswers() throws Exception {
        StubServer stub = StubServer.start();
        try {
            EmergencyScreen screen = Robolectric.setupActivity(EmergencyScreen.class);
            // DPAD_CENTER skips the rest of the countdown and starts the check at once.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            AppHost.waitFor(() -> text(screen).equals(screen.getString(R.string.connection_ok)), 3000);

            Intent[] next = new Intent[1];
            AppHost.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 4000);
            assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            // Stopped in finally, so a failing assertion does not leave the server running into
            // the next test.
            stub.stop();
        }
    }
}
