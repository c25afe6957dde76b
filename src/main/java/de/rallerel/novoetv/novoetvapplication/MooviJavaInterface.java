/*
 * Bridges a web page in a WebView to native playback, volume, device information, settings storage
 * and app lifecycle on an Android activity that must be a MainActivity. Each method marked
 * @JavascriptInterface is callable from the page. Most of them post their work to the UI thread
 * with runOnUiThread and return at once, so their effects happen after the call returns.
 * getPosition is the exception: it blocks until the UI thread has read the player. The current
 * player is shared with MainActivity and swapped by setPlayer. Settings and a cached device id are
 * kept in a private SharedPreferences file.
 */
package de.rallerel.novoetv.novoetvapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.orhanobut.hawk.Hawk;

import org.json.JSONObject;

import de.rallerel.novoetv.novoetvapplication.players.MooviExoPlayer;
import de.rallerel.novoetv.novoetvapplication.players.MooviMediaPlayer;
import de.rallerel.novoetv.novoetvapplication.players.MooviPlayer;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class MooviJavaInterface {
    /**
     * Must be a MainActivity, because the constructor and several methods cast it to reach the
     * player, WebView and screen helpers.
     */
    private Activity mContext;
    private WebView mWebView;
    private AudioManager audioManager;
    /**
     * Local copy of MainActivity.mPlayer, taken at construction; setPlayer writes the new player
     * into MainActivity first and then copies it back here so both refer to the same instance.
     */
    private MooviPlayer mPlayer;
    private SharedPreferences mSharedCache;

    /**
     * Name of the SharedPreferences file that holds the saved settings string and the cached
     * device id.
     */
    private static final String mooviCache = "de.rallerel.novoetv.novoetvapplication.cache.";
    public static final String mooviVideoEngine = "videoEngine";
    private static final String mooviLoginCache = "login";
    private static final String mooviPasswordCache = "passwd";
    private static final String mooviCommonCache = "common";
    private static final String mooviCachedUUID = "mooviCachedUUID";

    private String TAG = "MOOVI javaInterface";

    /**
     * Number of steps in the music stream, used to map the page's 0 to 100 volume scale onto the
     * device scale and back; stays 100 if the query fails.
     */
    private int maxMediaVolume = 100;
    /**
     * Last position read by getPosition; play resets it to 0, so a read that finds no player after
     * a new play reports from zero.
     */
    private int videoPosition = 0;

    public MooviJavaInterface(Activity context) {
        mContext = context;
        // Reads the player and WebView once, so whatever MainActivity holds at this moment is what
        // this bridge starts with.
        mPlayer = ((MainActivity) mContext).mPlayer;
        mWebView = ((MainActivity) mContext).mWebView;
        mSharedCache = mContext.getSharedPreferences(mooviCache, Context.MODE_PRIVATE);

        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        try {
            maxMediaVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            maxMediaVolume = 100;
        }

        // Hawk must be initialised before getSettings calls Hawk.get for the remembered login.
        Hawk.init(mContext).build();
    }

    /**
     * Preference keys used both in the Hawk store and in the login screen's SharedPreferences
     * files that getSettings falls back to.
     */
    class LoginFields {
        public static final String FIELD_AUTO_LOGIN = "auto_enter";
        public static final String FIELD_LOGIN = "login";
        public static final String FIELD_PASSWORD = "password";
        public static final String FIELD_REMEMBER = "remember";
    }

    /**
     * Hands the update URL to MainActivity on the UI thread.
     */
    @JavascriptInterface
    public void checkUpdateApk(final String updateUrl) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) mContext).checkUpdateApk(updateUrl);
            }
        });
    }

    /**
     * Switches the playback engine; "exoPlayer" and "mediaPlayer" are the names that create a new
     * player, and asking for the engine already in use does nothing.
     */
    @JavascriptInterface
    public void setPlayer(final String player) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((mPlayer != null) && mPlayer.getId().equals(player))
                    return;

                Log.d(TAG, "setPlayer " + player);

                // The old player is released before a new one is built.
                if ( mPlayer != null )
                    mPlayer.release();

                if ( player.equals( "exoPlayer" ) )
                    ((MainActivity)mContext).mPlayer = new MooviExoPlayer(mContext);
                else {
                    if ( player.equals( "mediaPlayer" ) )
                        ((MainActivity)mContext).mPlayer = new MooviMediaPlayer(mContext);
                }
                // Re-syncs the local reference from MainActivity, so later calls in this class use
                // the same instance the activity holds.
                mPlayer = ((MainActivity) mContext).mPlayer;
                // The change notification is shown only when the player now in place reports the
                // requested id.
                if ((mPlayer != null) && mPlayer.getId().equals(player))
                    ((MainActivity) mContext).showPlayerChangeNotification();
            }
        });
    }

    @JavascriptInterface
    public void play(final String url) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "play " + url);
                mPlayer.play(url);

                // Clears the cached position so getPosition does not report the previous stream's
                // position before it reads the new player.
                videoPosition = 0;
            }
        });
    }

    @JavascriptInterface
    public void stop() {
        // Returns quietly with no activity; any exception thrown while posting is printed and
        // swallowed.
        if(mContext == null) return;
        try {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPlayer != null)
                        mPlayer.stop();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void pause() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayer.pause();
            }
        });
    }

    @JavascriptInterface
    public void resume() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayer.resume();
            }
        });
    }

    @JavascriptInterface
    public void setPosition(final int position) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Positions of zero or less are ignored, so a seek to the very start is not
                // possible through this method. After a seek the page is told buffering has begun,
                // by running Device.onBufferingBegin in the WebView.
                if (position > 0) {
                    Log.d(TAG, "seekTo " + position * 1000);
                    mPlayer.setPosition(position);
                    mWebView.loadUrl("javascript:Device.onBufferingBegin()");
                }
            }
        });
    }

    /**
     * Bridge calls arrive off the UI thread, so this waits on a latch until the UI thread has read
     * the player. Calling it on the UI thread itself would never return. If there is no player, or
     * the wait is interrupted, the last cached value is used.
     */
    @JavascriptInterface
    public int getPosition() {
        final CountDownLatch positionRead = new CountDownLatch(1);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    Log.d(TAG, "getCurrentPosition() = " + mPlayer.getCurrentPosition());
                    videoPosition = mPlayer.getCurrentPosition();
                }
                positionRead.countDown();
            }
        });
        try {
            positionRead.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reports one more than the read value, so a player at position 0 gives 1 and a player at
        // 120 gives 121.
        return videoPosition + 1;
    }

    @JavascriptInterface
    public void setVolume(final int volume) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (audioManager != null) {
                    try {
                        // Scales the page's percentage to device steps, for example 50 with a
                        // maximum of 15 gives round(7.5) = 8; any exception from the audio service
                        // is ignored.
                        int vol = Math.round(maxMediaVolume * (volume / 100f));
                        Log.d(TAG, "Set stream music volume = " + volume + "; max = " + maxMediaVolume + " => " + vol);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread rather than the UI thread, and returns 0 once release has cleared
     * the audio manager.
     */
    @JavascriptInterface
    public int getVolume() {
        if (audioManager != null) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Converts device steps back to a percentage, for example 8 of 15 gives round(53.3) =
            // 53, so a set followed by a get need not return the same number.
            int vol = Math.round((float) currentVolume / maxMediaVolume * 100f);
            Log.d(TAG, "Get stream music volume = " + currentVolume + "; max = " + maxMediaVolume + " => " + vol);
            return vol;
        } else {
            return 0;
        }
    }

    @JavascriptInterface
    public String getDeviceModel() {
        // For example manufacturer "Acme Co" and model "TV-1" give "acme_co_tv1": spaces become
        // underscores, hyphens are removed and all is lower-cased.
        return (Build.MANUFACTURER + "_" + Build.MODEL).replace( " ", "_" ).replace( "-", "" ).toLowerCase();
    }

    @JavascriptInterface
    public String getFirmwareVersion() {
        return "SDK" + Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE;
    }

    /**
     * Returns a stable device id, computed once and then cached, so later calls return the same
     * value even if the network interfaces change.
     */
    @JavascriptInterface
    public String getMacAddress() {
        String id = mSharedCache.getString(mooviCachedUUID, "");

        if (!id.equals("")) {
            Log.d(TAG, "uuid found in cache. Take it = " + id);
            return id;
        }
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            // Chooses an interface: the first one with a hardware address fills the id, a later
            // wlan0 replaces it, and eth0 wins outright and ends the search.
            for (NetworkInterface nif : all) {
                String iface = nif.getName();

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes != null) {
                    StringBuilder macString = new StringBuilder();
                    for (int i = 0; i < macBytes.length; i++) {
                        // %02X on a byte yields two upper-case hex digits, negative bytes
                        // included, so 0x0A and 0xFF become "0A:FF" once the trailing colon is
                        // dropped.
                        macString.append(String.format("%02X:", macBytes[i]));
                    }
                    if (macString.length() > 0) {
                        macString.deleteCharAt(macString.length() - 1);
                    }
                    Log.d(TAG, "iface = " + iface + "; mac = " + macString.toString());

                    // A zero-length hardware address produces an empty string here, which leaves
                    // id empty so a later interface can still fill it.
                    if (id.equals("")) {
                        id = macString.toString();
                    } else {
                        if (iface.equals("wlan0")) id = macString.toString();
                    }
                    if (iface.equals("eth0")) {
                        id = macString.toString();
                        break;
                    }

                } else {
                    Log.d(TAG, "iface = " + iface + " has no mac addresses");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If listing the interfaces fails, the build serial is used instead.
            id = Build.SERIAL;
            Log.d(TAG, "Error detecting mac address. SERIAL = " + id);
        }

        // Still empty after all that, so a random UUID is stored; it stays the id from then on
        // because it is cached below.
        if (id.equals("")) {
            id = UUID.randomUUID().toString();
            Log.d(TAG, "Generate random uuid = " + id);
        }

        SharedPreferences.Editor editor = mSharedCache.edit();
        editor.putString(mooviCachedUUID, id);
        editor.apply();

        Log.d(TAG, "MAC of this device = " + id);
        return id;
    }

    /**
     * Returns the string saved by saveSettings. If none is saved, it builds a percent-encoded JSON
     * object from remembered login credentials, and returns null when there is nothing to build
     * from.
     */
    @JavascriptInterface
    public String getSettings() {
        String settingsString = mSharedCache.getString(mooviCommonCache, null);

        if (settingsString == null) {
            // Fall back to credentials remembered by the login screen
            Boolean remember = Hawk.get(LoginFields.FIELD_REMEMBER, null);
            // A non-null Hawk flag decides the matter: false means no credentials, and the older
            // SharedPreferences files are consulted only when Hawk holds no flag at all.
            if (remember != null) {
                if (remember) {
                    String login = Hawk.get(LoginFields.FIELD_LOGIN, null);
                    String password = Hawk.get(LoginFields.FIELD_PASSWORD, null);

                    // Yields the percent-encoded form of {"abonement":"…"} with an optional
                    // "password" member. A missing login becomes the text "null" through
                    // String.valueOf, while a missing password leaves that member out.
                    settingsString = "%7B%22abonement%22%3A" + Uri.encode(JSONObject.quote(String.valueOf(login)));
                    if (password != null)
                        settingsString += "%2C%22password%22%3A" + Uri.encode(JSONObject.quote(password));
                    settingsString += "%7D";
                }
            } else {
                // Tries the short preference file name first and switches to the fully qualified
                // one only when the first does not have remember set.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("ui.activity.LoginActivity", Context.MODE_PRIVATE);
                if (!sharedPreferences.getBoolean(LoginFields.FIELD_REMEMBER, false)) {
                    sharedPreferences = mContext.getSharedPreferences("de.rallerel.novoetv.novoetvapplication.ui.activity.LoginActivity", Context.MODE_PRIVATE);
                }

                if (sharedPreferences.getBoolean(LoginFields.FIELD_REMEMBER, false)) {
                    String login = sharedPreferences.getString(LoginFields.FIELD_LOGIN, null);
                    String password = sharedPreferences.getString(LoginFields.FIELD_PASSWORD, null);

                    settingsString = "%7B%22abonement%22%3A" + Uri.encode(JSONObject.quote(String.valueOf(login)));
                    if (password != null)
                        settingsString += "%2C%22password%22%3A" + Uri.encode(JSONObject.quote(password));
                    settingsString += "%7D";
                }
            }
        }
        Log.d(TAG, "return settings string");

        return settingsString;
    }

    /**
     * Stores the page's string as-is under the common key, which makes getSettings return it from
     * then on instead of the login fallback.
     */
    @JavascriptInterface
    public void saveSettings(String val) {
        Log.d(TAG, "save settings string");
        SharedPreferences.Editor editor = mSharedCache.edit();
        editor.putString(mooviCommonCache, val);
        editor.apply();
    }

    /**
     * Marks MainActivity as having a loaded web interface; this runs on the calling thread, not
     * the UI thread.
     */
    @JavascriptInterface
    public void mooviInited() {
        Log.d(TAG, "moovi inited");
        ((MainActivity)mContext).interfaceLoaded = true;
    }

    @JavascriptInterface
    public void setAspect(final String aspect) {
        Log.d(TAG, "set aspect called");

        // The aspect is stored in MainActivity's static field right away, while applying it to the
        // current player waits for the UI thread.
        MainActivity.currentAspect = aspect;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null)
                    mPlayer.setVideoAspect(aspect);
            }
        });
    }

    /**
     * Reads tracks on the calling thread and joins each track's JSON with commas, so an empty list
     * gives "[]".
     */
    @JavascriptInterface
    public String getAudioTracks() {
        Log.d(TAG, "get audio tracks called");
        String res = "";
        ArrayList<AudioLanguage> languages = mPlayer.getAudioTracks();

        for ( int i = 0; i < languages.size(); i++ ) {
            res += (res.equals("") ? "" : ",") + languages.get(i).toJson();
        }

        return "[" + res + "]";
    }

    @JavascriptInterface
    public void setAudioPid(final String audioPID) {
        Log.d(TAG, "set audio PID called");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mPlayer.setAudioPid(audioPID);
                }
            }
        });
    }

    /**
     * Returns the installed versionName, or "n/a" if the package manager cannot find this package.
     */
    @JavascriptInterface
    public String getVersion() {
        Log.d(TAG, "get version called");
        PackageInfo pInfo = null;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "n/a";
        }
    }

    @JavascriptInterface
    public void exit() {
        Log.d(TAG, "exit called");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Brings up the home screen before the activity tasks are finished and the process
                // is killed.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(i);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mContext.finishAndRemoveTask();
                } else {
                    mContext.finishAffinity();
                }
                // Kills the whole process, so nothing after this line in the app runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    @JavascriptInterface
    public void setScreenSize(final int width, final int height) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)mContext).setupScreen(width, height);
            }
        });
    }

    /**
     * Shows a progress bar sized by fileSize, then passes filePath to a SelfUpdater whose target
     * is moovitv.apk in the app cache directory.
     */
    @JavascriptInterface
    public void installApk(final String filePath, final int fileSize) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) mContext).showDownloadProgressBar(fileSize);

                SelfUpdater downloadTask = new SelfUpdater();
                downloadTask.setContext(((MainActivity) mContext));
                downloadTask.setApkPath(mContext.getCacheDir() + "/moovitv.apk");
                downloadTask.execute(filePath);
            }
        });
    }

    /**
     * Clears the audio manager, after which setVolume does nothing and getVolume returns 0.
     */
    public void release() {
        audioManager = null;
    }
}
