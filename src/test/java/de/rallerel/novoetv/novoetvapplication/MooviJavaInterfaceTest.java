/*
 * Drives MooviJavaInterface, the object the page reaches as "MooviApp", against a launched
 * MainActivity with StubServer running and RecordingWebView as the WebView's shadow. The bridge
 * answers the page either through return values or by loading "javascript:Device..." URLs, so most
 * tests assert on the last loaded URL. The tests cover screen scaling, key and network events,
 * device identity, the cached id, volume, settings and their fallbacks, exit, and the pause/resume
 * cycle that replaces the bridge object.
 */
package de.rallerel.novoetv.novoetvapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class MooviJavaInterfaceTest {

    /**
     * Name of the preferences file in which getMacAddress keeps its id under "mooviCachedUUID".
     */
    private static final String SETTINGS = "de.rallerel.novoetv.novoetvapplication.cache.";
    private StubServer mStub;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private MooviJavaInterface mBridge;

    @Before
    public void setUp() throws Exception {
        mStub = StubServer.start();
        mController = AppHost.launch();
        mActivity = mController.get();
        // Taken once per test, right after launch. The pause/resume test shows that a resume
        // registers a different object.
        mBridge = AppHost.bridge(mActivity);
    }

    @After
    public void tearDown() {
        AppHost.finish();
        mStub.stop();
    }

    private String lastUrl() {
        return AppHost.lastUrl(mActivity.mWebView);
    }

    @Test
    public void screenSizeScalesTheWebViewAndLoadsThePortal() {
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        // A width three times the display's width must give an initial scale of 300, after which
        // the portal page, homePage, is loaded.
        mBridge.setScreenSize(screenWidth * 3, 1080);
        assertEquals(300, AppHost.recorder(mActivity).initialScale);
        assertEquals(MainActivity.homePage, lastUrl());
        // mooviInited is what marks the portal interface as loaded.
        mBridge.mooviInited();
        assertTrue(mActivity.interfaceLoaded);
    }

    @Test
    public void keysReachThePage() {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // KEYCODE_DPAD_UP is 19 in Android and reaches the page unchanged. Back is passed on as 27
        // instead.
        assertEquals("javascript:Device.appKeyDown(19)", lastUrl());
        mActivity.onBackPressed();
        assertEquals("javascript:Device.appKeyDown(27)", lastUrl());
    }

    @Test
    public void networkChangesReachThePage() {
        // In Robolectric's default network state the app reports that it is connected.
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so the looper is idled before the URL is checked.
        shadowOf(mActivity.getMainLooper()).idle();
        assertEquals("javascript:Device.onNetworkChanged(true)", lastUrl());

        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network type is set to DISCONNECTED, so that no connected network remains.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(mActivity.getMainLooper()).idle();
        assertEquals("javascript:Device.onNetworkChanged(false)", lastUrl());
    }

    @Test
    public void deviceIdentity() {
        ShadowBuild.setManufacturer("Xiaomi Inc");
        ShadowBuild.setModel("MiBOX-4 S");
        // The model string is the manufacturer and the model, each lowercased with spaces made
        // underscores and hyphens dropped, joined by an underscore.
        assertEquals("xiaomi_inc_mibox4_s", mBridge.getDeviceModel());
        ShadowBuild.setVersionRelease("15");
        // Joins "SDK", the SDK level the test runs under (35), and the release string.
        assertEquals("SDK35_15", mBridge.getFirmwareVersion());
        assertEquals("3.035", mBridge.getVersion());
    }

    @Test
    public void macAddressIsCachedFromTheFirstAnswer() {
        String first = mBridge.getMacAddress();
        // The first answer is either a MAC address in upper-case hex pairs or a 36-character
        // lower-case id.
        assertTrue(first.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}|[0-9a-f-]{36}"));
        // The first answer is stored at once under mooviCachedUUID.
        assertEquals(first, mActivity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("mooviCachedUUID", ""));

        // commit writes synchronously, so the next call sees the change. A stored value wins over
        // a fresh lookup.
        mActivity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().putString("mooviCachedUUID", "cached-id").commit();
        assertEquals("cached-id", mBridge.getMacAddress());
    }

    @Test
    public void volumeIsAShareOfTheMaximum() {
        AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 40 means 40 % of the stream maximum, rounded. With a maximum of 15, that would be
        // round(6.0) = 6.
        mBridge.setVolume(40);
        assertEquals(Math.round(max * 0.4f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // At the full stream volume, getVolume reports 100.
        assertEquals(100, mBridge.getVolume());
    }

    @Test
    public void settingsAreSavedAndFallBackToRememberedLogins() {
        // With no settings stored anywhere, the result is null.
        assertNull(mBridge.getSettings());

        mActivity.getSharedPreferences("ui.activity.LoginActivity", Context.MODE_PRIVATE).edit()
                .putBoolean("remember", true).putString("login", "1001").commit();
        // A remembered login in that preferences file becomes {"abonement":"1001"}, URL-encoded.
        assertEquals("%7B%22abonement%22%3A%221001%22%7D", mBridge.getSettings());

        // Hawk values take precedence over the preferences file and also add the password.
        Hawk.put("remember", true);
        Hawk.put("login", "2002");
        Hawk.put("password", "secret");
        assertEquals("%7B%22abonement%22%3A%222002%22%2C%22password%22%3A%22secret%22%7D", mBridge.getSettings());

        // Saved settings replace both fallbacks and are returned as given, without encoding.
        mBridge.saveSettings("{\"theme\":\"dark\"}");
        assertEquals("{\"theme\":\"dark\"}", mBridge.getSettings());
    }

    @Test
    public void exitGoesHomeAndFinishes() {
        mBridge.exit();
        Intent home = shadowOf(mActivity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void pauseReleasesTheBridgeAndResumeBuildsItAgain() throws Exception {
        // A player is set first, so that the pause has something to release.
        mBridge.setPlayer("exoPlayer");
        mController.pause();
        assertNull(mActivity.mPlayer);
        assertEquals("about:blank", lastUrl());
        // While paused, volume reads 0, and network changes no longer reach the page, which stays
        // on about:blank.
        assertEquals(0, mBridge.getVolume());
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(mActivity.getMainLooper()).idle();
        assertEquals("about:blank", lastUrl());

        mController.resume();
        // Resume registers a new interface object and then runs the start path again, up to
        // androidPage.
        assertNotSame(mBridge, AppHost.bridge(mActivity));
        AppHost.waitFor(() -> MainActivity.androidPage.equals(lastUrl()), 5000);
    }
}
