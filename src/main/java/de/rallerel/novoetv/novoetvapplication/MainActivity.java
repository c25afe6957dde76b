/*
 * Hosts a full-screen WebView that runs a bundled HTML interface, bridges it to native code and
 * handles self-update of the app. onResume builds a fresh WebView client and the MooviApp
 * JavaScript bridge. One second later it starts a CheckConnection against smartApi, and the
 * ConnectionChecker callbacks then either load androidPage or open EmergencyScreen. Key presses,
 * the back action and network changes are passed into the page as calls on its Device object.
 * Updates run from CheckUpdater through checkUpdateFinished, a dialog, SelfUpdater and
 * startUpdater to the system installer. onPause tears down the player, bridge, timers and receiver
 * that onResume recreates, so the two methods must stay paired.
 */
package de.rallerel.novoetv.novoetvapplication;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import de.rallerel.novoetv.novoetvapplication.players.MooviPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements ConnectionChecker {

    /**
     * Aspect names for video display; currentAspect is static, so every instance of this activity
     * shares one value, which starts at auto.
     */
    public static final String ASPECT_AUTO = "auto";
    public static final String ASPECT_HUGE = "huge";
    public static final String ASPECT_WIDE = "wide";
    public static final String ASPECT_ORIGINAL = "original";
    public static String currentAspect = ASPECT_AUTO;


    /**
     * Points at this activity so the update helpers and inner classes get the activity rather than
     * the anonymous object.
     */
    MainActivity that;
    RequestQueue volleyQueue;

    public WebView mWebView;
    public TextView mVideoNotificator;
    public ImageView mLoading;
    public MooviPlayer mPlayer = null;
    public ProgressBar mProgressbar;
    public LinearLayout mProgressbarContainer;
    /**
     * Replaced by showDownloadProgressBar when it receives a positive APK size; otherwise it keeps
     * this default.
     */
    public int fileUpdateSize = 77000000;
    private MooviJavaInterface mMooviJavaInterface;
    private MooviWebViewClient mWebViewClient;
    private AlertDialog mAlertDialog;
    private String TAG = "MOOVI mainactivity";
    private Timer updateTimer = null;
    private Timer checkTimer = null;
    /**
     * Bundled start page, loaded by setupScreen after it sets the WebView scale.
     */
    public final static String homePage = "file:///android_asset/widget2/index.html";
    /**
     * Bundled page loaded by checkConnectionOk once the connection check succeeds.
     */
    public final static String androidPage = "file:///android_asset/widget2/index_android.html";
    /**
     * Address probed by CheckConnection one second after each onResume.
     */
    public final static String smartApi = "http://api.middleware.example:8502/tvmiddleware/api/version";



    /**
     * Создается очередь volley и находятся представления экрана.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_main);

        // One request queue for the life of the activity, handed to helpers through getVolley.
        volleyQueue = Volley.newRequestQueue(MainActivity.this);

        mWebView = findViewById(R.id.webView);
        mLoading = findViewById(R.id.loading);

        mVideoNotificator = findViewById(R.id.playerNotificator);

        mProgressbar = findViewById(R.id.progressBar);
        mProgressbarContainer = findViewById(R.id.progressBarContainer);
        // Kept hidden until showDownloadProgressBar is called for an update download.
        mProgressbarContainer.setVisibility(View.GONE);

        that = this;

    }

    /**
     * Делаем чистку кэшей, объектов мувиплеера, webview и плеера.
     */
    @Override
    protected void onPause() {

        // Stop and release sit in separate try blocks, so a failing stop still lets release run;
        // mPlayer is then nulled so no released player is reused.
        try {
            if (mPlayer != null) {
                mPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mPlayer != null) {
                mPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPlayer = null;

        // Clearing the cache and loading a blank page stops the interface scripts while paused;
        // onResume rebuilds the client and bridge from scratch.
        mWebView.clearCache(true);
        mWebView.loadUrl("about:blank");
        mMooviJavaInterface.release();


        mMooviJavaInterface = null;
        mWebViewClient = null;

        // Cancelling checkTimer matters when pausing within the first second, because otherwise
        // the delayed connection check would still run against the paused activity.
        if (updateTimer != null) {
            updateTimer.cancel();
        }

        if (checkTimer != null) {
            checkTimer.cancel();
        }

        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped; the
        // field is nulled so onResume always registers a new one.
        try {
            unregisterReceiver(broadcastReciever);
        } catch (Exception e) {
            e.printStackTrace();
        }
        broadcastReciever = null;

        super.onPause();

    }

    /**
     * Both flags are reset to false on every onResume.
     */
    public boolean interruptLoading = false;

    public boolean interfaceLoaded = false;

    /** Настраиваем webview и mMooviJavaInterface, через секунду загружаем
     * страницу интерфейса и регистрируем слежение за сетью.
     */
    @Override
    protected void onResume() {
        super.onResume();


        // Each resume shows the loading image and hides the WebView.
        mLoading.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.INVISIBLE);

        interruptLoading = false;
        interfaceLoaded = false;
        // A new client is made on each resume because onPause drops the previous one.
        mWebViewClient = new MooviWebViewClient(MainActivity.this);
        mWebView.setWebViewClient(mWebViewClient);

        mWebView.setInitialScale(100);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(false);

        mWebView.setBackgroundColor(Color.TRANSPARENT);


        // Hardware layer rendering on API 19 and later, software rendering below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else{
            //noinspection deprecation
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }

        //noinspection deprecation
        mWebView.getSettings().setAppCacheEnabled(false);
        // No caching, so each load of the bundled pages reads them fresh.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAppCachePath(getCacheDir().getPath());
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Exposed to page scripts as MooviApp; it is created before the user agent is set because
        // the agent string includes its getVersion.
        mMooviJavaInterface = new MooviJavaInterface(this);
        mWebView.addJavascriptInterface(mMooviJavaInterface, "MooviApp");

        String defaultUA = WebSettings.getDefaultUserAgent(MainActivity.this);
        // The agent becomes "version: " plus the app version, "; ", then the default agent, so
        // requests made by the page carry the app version.
        mWebView.getSettings().setUserAgentString("version: " + mMooviJavaInterface.getVersion() + "; " + defaultUA);

        // The delayed check fires once after 1000 ms on the Timer's own thread, so the work is
        // posted back to the UI thread before CheckConnection is created and run.
        checkTimer = new Timer();
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CheckConnection checkConnection = new CheckConnection();
                        checkConnection.setContext(MainActivity.this);
                        checkConnection.execute(smartApi);
                    }
                });
            }
        }, 1000);


        /**
         * Производится регистрация broadcastReceiver. См. ниже.
         */
        broadcastReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "network broadcast recieve message: " + intent.getAction());
                // Reports true as soon as any network is in the CONNECTED state and false when
                // none is. For example, Wi-Fi down and Ethernet up still gives true; a null
                // manager or network array falls through to false.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager cm = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(cm != null) {
                        NetworkInfo[] netInfos = cm.getAllNetworkInfo();
                        if(netInfos != null) {
                            for (int i = 0; i < netInfos.length; i++) {
                                if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                                    Log.d(TAG, "network is connected");
                                    mWebView.loadUrl("javascript:Device.onNetworkChanged(true)");
                                    return;
                                }
                            }
                        }
                    }

                    Log.d(TAG, "network disconnects");
                    mWebView.loadUrl("javascript:Device.onNetworkChanged(false)");
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onPause, once per resume.
        registerReceiver(broadcastReciever, intentFilter);

    }
    private BroadcastReceiver broadcastReciever;




    /**
     * The initial scale is the percentage tvWidth is of the real screen width. Integer division
     * truncates before Math.round, so a 1920 tvWidth on a 1280 screen gives 150, and on a 1366
     * screen gives 140 rather than 141.
     */
    public void setupScreen(int tvWidth, int tvHeight) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int realScreenWidth = metrics.widthPixels;
        int realScreenHeight = metrics.heightPixels;

        int webViewScale = Math.round(tvWidth * 100 / realScreenWidth);
        mWebView.setInitialScale(webViewScale);

        mWebView.loadUrl(homePage);

    }




    /**
     * Shows the current player's id for five seconds; mPlayer must be non-null. Each call creates
     * its own Timer, and the hide is posted to the UI thread.
     */
    public void showPlayerChangeNotification() {
        mVideoNotificator.setText(mPlayer.getId());
        mVideoNotificator.setVisibility(View.VISIBLE);
        Timer playerNotificationTimer = new Timer();
        playerNotificationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVideoNotificator.setVisibility(View.GONE);
                    }
                });
            }
        }, 5000);
    }


    /**
     * Every key is forwarded to the page as Device.appKeyDown with its code. Returning true marks
     * it handled, so the activity's default key handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        Log.d(TAG, "key " + keyCode + " pressed");
        mWebView.loadUrl("javascript:Device.appKeyDown(" + keyCode + ")");

        return true;
    }

    /** Чтобы обрабатывать кнопку назад на самом устройстве или жестом.
     *
     */
    @Override
    public void onBackPressed() {
        // Back is sent to the page as code 27 instead of closing the activity, so the page decides
        // what back does.
        Log.d(TAG, "key BACK (code 27) pressed");
        mWebView.loadUrl("javascript:Device.appKeyDown(27)");
    }

    /**
     * Скачивается XML с описанием версий (getString(R.string.moovi_update_xml))
     * и проверяется наличие обновления.
     */
    public void checkNewApk() {

        // Uses the update XML address from resources; checkUpdateApk does the same with any given
        // address.
        CheckUpdater chechUpdater = new CheckUpdater();
        chechUpdater.setContext(that);
        chechUpdater.execute(getString(R.string.moovi_update_xml));
    }


    /**
     * Проверяем обновление по указанному адресу XML.
     * @param updateUrl
     */
    public void checkUpdateApk(String updateUrl) {

        CheckUpdater chechUpdater = new CheckUpdater();
        chechUpdater.setContext(that);
        chechUpdater.execute(updateUrl);

    }

    /**
     * Сравниваем версии приложения и при наличии новой показываем
     * диалоговое окно по обновлению приложения.
     * @param appVersions
     */
    public void checkUpdateFinished(final ArrayList<AppVersion> appVersions) {


        // Stays empty if the package lookup fails, which leads to updateError instead of a
        // comparison.
        String version = "";

        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (version.equals("")) {
            updateError();
        } else {
            try {
                // The last list entry is taken as the newest. An empty list throws here and ends
                // in updateError through the catch below.
                final AppVersion lastVersion = appVersions.get(appVersions.size() - 1);
                // Compared part by part: the first part that differs decides
                String[] lastParts = lastVersion.name.split("\\.");
                String[] currentParts = version.split("\\.");
                int lastCodeVersion = 0, currentCodeVersion = 0;
                // Parts are compared as integers until one pair differs, and a missing part counts
                // as 0. For example, latest 1.10.2 against current 1.9.7 stops at i=1 with 10
                // versus 9, so an update is offered; 2.0 against 2.0.0 compares equal. A
                // non-numeric part throws and ends in updateError.
                for (int i = 0; i < Math.max(lastParts.length, currentParts.length) && lastCodeVersion == currentCodeVersion; i++) {
                    lastCodeVersion = i < lastParts.length ? Integer.parseInt(lastParts[i]) : 0;
                    currentCodeVersion = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                }
                Log.d(TAG, "Last version " + lastVersion.name
                        + "; code=" + lastCodeVersion
                        + " (my ver " + currentCodeVersion + "); " + lastVersion.url);
                // No dialog when the names match or the latest version is not higher.
                if (lastVersion.name.equals(version) || lastCodeVersion <= currentCodeVersion) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.update_header);
                builder.setMessage(getString(R.string.update_description).replace("{VERSION}", lastVersion.name));
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting shows the progress bar sized from the version entry, then
                        // starts the download.
                        showDownloadProgressBar(lastVersion.size);
                        downloadNewApk(lastVersion.url);
                    }
                });
                builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog.dismiss();
                    }
                });
                mAlertDialog = builder.create();
                mAlertDialog.show();

            } catch (Exception e) {
                updateError();
                e.printStackTrace();
            }
        }
    }

    /**
     * Вызываем апдейтер {@link SelfUpdater}
     * @param downloadPath - ссылка на APK для скачивания
     */
    public void downloadNewApk(String downloadPath) {

        // The download is written to moovitv.apk in the app cache directory.
        SelfUpdater selfUpdater = new SelfUpdater();
        selfUpdater.setContext(that);
        selfUpdater.setApkPath(getCacheDir() + "/moovitv.apk");
        selfUpdater.execute(downloadPath);

    }

    /**
     * Установка нового apk.
     * @param apk
     */
    @SuppressLint("SetWorldReadable")
    public void startUpdater(File apk) {
        // The permission logs before and after chmod show whether the file mode changed. The
        // container is hidden through runOnUiThread, so this method works from any thread.
        Log.d(TAG, "in mainActivity pathToApk = " + apk.toString());
        Log.d(TAG, "apk.isFile() = " + apk.isFile() + "; " + (apk.canRead() ? "can read" : "no read prm") + "; " + (apk.canWrite() ? "can write" : "no write prm") + "; " + (apk.canExecute() ? "can exec" : "no exec prm"));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressbarContainer.setVisibility(View.GONE);
            }
        });
        String pathToApk = apk.toString();
        try {
            // Makes the APK world-readable so the installer can open it. A failure shows
            // updateError, but the install attempt below still runs.
            String cmd = "chmod 666 " + pathToApk;
            Log.d(TAG, cmd);
            Process chmod = Runtime.getRuntime().exec(cmd);
            chmod.waitFor();
            chmod.getInputStream().close();
            chmod.getErrorStream().close();
            chmod.getOutputStream().close();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            updateError();
        }
        try {
            Log.d(TAG, "after chmod apk.isFile() = " + apk.isFile() + "; " + (apk.canRead() ? "can read" : "no read prm") + "; " + (apk.canWrite() ? "can write" : "no write prm") + "; " + (apk.canExecute() ? "can exec" : "no exec prm"));
            // From API 24, a file URI in an intent throws, so a FileProvider content URI is used
            // under the package-name-plus-".provider" authority, with read permission granted
            // below.
            Uri data = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(that, getApplicationContext().getPackageName() + ".provider", apk)
                        : Uri.fromFile(apk);

            Intent apkInstalationIntent = new Intent(Intent.ACTION_VIEW);
            apkInstalationIntent.setDataAndType(data, "application/vnd.android.package-archive");
            // NEW_TASK starts the installer in its own task.
            apkInstalationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            apkInstalationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(apkInstalationIntent);
        } catch (Exception e) {
            e.printStackTrace();
            updateError();
        }

    }

    /**
     * Ошибка при обновлении => показываем тост.
     */
    public void updateError() {
        // The toast is posted to the UI thread, so update helpers can report errors from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(that, getString(R.string.updating_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---------------- implements ConnectionChecker interface -------------------

    @Override
    public RequestQueue getVolley() {
        return volleyQueue;
    }

    @Override
    public void checkConnectionOk() {

        Log.d(TAG, "Connection OK! Load page.");

        // A good connection loads the Android interface page into the WebView.
        mWebView.loadUrl(androidPage);
    }

    @Override
    public void checkConnectionFailed() {
        Log.d(TAG, "Connection failed! Switch to EmergencyScreen.");

        // A failed check opens EmergencyScreen on top of this activity.
        Intent intent = new Intent(this, EmergencyScreen.class);
        this.startActivity(intent);
    }

    /**
     * Resets progress to 0. A size of zero or less keeps the previous fileUpdateSize.
     */
    public void showDownloadProgressBar(int apkSize) {
        mProgressbarContainer.setVisibility(View.VISIBLE);
        mProgressbar.setProgress(0);

        if (apkSize > 0) {
            fileUpdateSize = apkSize;
        }
    }

}
