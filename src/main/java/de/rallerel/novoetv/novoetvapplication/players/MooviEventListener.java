/*
 * Forwards player events to the page loaded in the activity's WebView by running JavaScript calls
 * on its Device and Logger objects, and tracks whether buffering is in progress. initListener must
 * run before any send, since it binds the WebView.
 */
package de.rallerel.novoetv.novoetvapplication.players;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import de.rallerel.novoetv.novoetvapplication.MainActivity;

public class MooviEventListener {

    protected Activity mContext;
    private String TAG = "MOOVI eventListener";
    protected WebView mWebView;
    /**
     * Set true by sendBufferingBegin and false by sendPlayingBegin; subclasses read it to avoid
     * repeating the buffering notice.
     */
    protected boolean bufferingInProgress = false;


    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value){
        // Backslashes are doubled first so the escapes added after them are not doubled again, and
        // null becomes the text null. For example, it's becomes it\'s.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    public void makeLog(String message){
        mWebView.loadUrl("javascript:Logger.log('" + escapeJs(message) + "')");
    }

    public void initListener(Activity context){
        mContext = context;
        // Throws ClassCastException unless the activity is a MainActivity.
        mWebView = ((MainActivity) context).mWebView;
    }

    public void sendSeekProcessed(){
        Log.d(TAG, "Seek compleated");
        mWebView.loadUrl("javascript:Device.onSeekCompleated()");
    }

    public void sendPlayerError(String errorString){
        Log.d(TAG, "Stream error: " + errorString);
        mWebView.loadUrl("javascript:Device.onVideoError('" + escapeJs(errorString) + "')");
    }

    public void sendPlayingBegin(){
        Log.d(TAG, "Start playback");
        bufferingInProgress = false;
        mWebView.loadUrl("javascript:Device.onPlayingBegin()");
    }

    public void sendEndOfVideo(){
        Log.d(TAG, "End of video");
        mWebView.loadUrl("javascript:Device.onVideoEnded()");
    }

    public void sendBufferingBegin(){
        Log.d(TAG, "Buffering start");
        bufferingInProgress = true;
        mWebView.loadUrl("javascript:Device.onBufferingBegin()");
    }

    public void sendTracksChanged(){
        Log.d(TAG, "Tracks changed");
        mWebView.loadUrl("javascript:Device.onInfoChanged()");
    }

    public void sendTimeChanged(long newPosition){
        Log.d(TAG, "play time changed to " + newPosition);
        // A long needs no escaping, so it is inserted as a bare number.
        mWebView.loadUrl("javascript:Device.onTimeChanged(" + newPosition + ")");
    }

}
