/*
 * Tests the self-update path. checkNewApk or checkUpdateApk fetches an update XML from StubServer
 * and compares its version with the app's. A newer version is offered in a dialog. Accepting it
 * downloads the APK into the cache dir and starts an ACTION_VIEW install Intent through
 * FileProvider. installApk skips the offer and downloads directly. An unreachable host, an empty
 * version list or a missing file each end in the updating_error toast, with no dialog. setUp waits
 * for androidPage first, so the start's own requests are done before any update call.
 */
package de.rallerel.novoetv.novoetvapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    private static final String SERVER = "http://api.middleware.example:8502/moovi/";
    private StubServer mStub;
    private MainActivity mActivity;
    private MooviJavaInterface mBridge;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the cache dir it saw first; each test here has a new one
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        mStub = StubServer.start();
        mActivity = AppHost.launch().get();
        mBridge = AppHost.bridge(mActivity);
        AppHost.waitFor(() -> MainActivity.androidPage.equals(AppHost.lastUrl(mActivity.mWebView)), 5000);
    }

    @After
    public void tearDown() {
        AppHost.finish();
        mStub.stop();
    }

    private Intent installIntent() throws Exception {
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(mActivity).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    private void assertInstalls(Intent intent) throws Exception {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The content URI names the provider authority and its "cache" path, so the file must be
        // moovitv.apk in getCacheDir.
        assertEquals("content://de.rallerel.novoetv.novoetvapplication.provider/cache/moovitv.apk", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The downloaded bytes must equal the file StubServer serves, read relative to the working
        // directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/www/moovi/moovitv.apk").toPath()),
                Files.readAllBytes(new File(mActivity.getCacheDir(), "moovitv.apk").toPath()));
        // Once the download is done, the progress bar reads 100 and its container is gone.
        assertEquals(View.GONE, mActivity.mProgressbarContainer.getVisibility());
        assertEquals(100, mActivity.mProgressbar.getProgress());
    }

    private void assertUpdateError() throws Exception {
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(mActivity.getString(R.string.updating_error), ShadowToast.getTextOfLatestToast());
        // An error must come without any update dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        mActivity.checkNewApk();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 3.036 is one step above the app's 3.035, so it is offered.
        assertEquals(mActivity.getString(R.string.update_description).replace("{VERSION}", "3.036"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertInstalls(installIntent());
        // The recorded download size is 68, the same size the installApk tests pass.
        assertEquals(68, mActivity.fileUpdateSize);
    }

    @Test
    public void laterDismissesTheOffer() throws Exception {
        mBridge.checkUpdateApk(SERVER + "update.xml");
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // One step lets the dismissal run before the dialog is checked.
        AppHost.step();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Declining the offer starts no install.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void versionWithFewerDigitsIsComparedPartByPart() throws Exception {
        mBridge.checkUpdateApk(SERVER + "update-major.xml");
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        // 4.0 has fewer parts than 3.035 and is still offered, because the parts are compared in
        // order: 4 is greater than 3.
        assertEquals(mActivity.getString(R.string.update_description).replace("{VERSION}", "4.0"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        boolean[] answered = new boolean[1];
        // The request-finished listener is the only sign of completion, since nothing shows on
        // screen.
        mActivity.getVolley().addRequestFinishedListener(request -> answered[0] = true);
        mBridge.checkUpdateApk(SERVER + "update-current.xml");
        AppHost.waitFor(() -> answered[0], 5000);
        assertNull(ShadowDialog.getLatestDialog());
        // Neither a dialog nor a toast: an equal version is not an error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageInstallsAnApkDirectly() throws Exception {
        mBridge.installApk(SERVER + "moovitv.apk", 68);
        // The progress container shows as soon as the download starts.
        assertEquals(View.VISIBLE, mActivity.mProgressbarContainer.getVisibility());
        assertInstalls(installIntent());
    }

    @Test
    public void unreachableXmlEndsInTheErrorToast() throws Exception {
        // Port 8503, unlike SERVER's 8502. The test expects nothing to answer there.
        mBridge.checkUpdateApk("http://api.middleware.example:8503/moovi/update.xml");
        assertUpdateError();
    }

    @Test
    public void emptyVersionListEndsInTheErrorToast() throws Exception {
        mBridge.checkUpdateApk(SERVER + "update-empty.xml");
        assertUpdateError();
    }

    @Test
    public void missingApkEndsInTheErrorToast() throws Exception {
        mBridge.installApk(SERVER + "missing.apk", 68);
        assertUpdateError();
        // A failed download starts no install.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
