/*
 * Receives ExoPlayer callbacks and turns them into the page notifications of MooviEventListener,
 * logging the rest to the page. A 30-second watchdog timer starts whenever playback buffers and
 * reports a load timeout unless the player becomes ready, pauses or stops first.
 * MooviExoPlayer.stop also cancels the watchdog through the public field.
 */
package de.rallerel.novoetv.novoetvapplication.players;

import android.app.Activity;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import de.rallerel.novoetv.novoetvapplication.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MooviExoPlayerEventListener extends MooviEventListener implements Player.EventListener {

    private Activity mContext;
    private String TAG = "MOOVI exoEventListener";
    /**
     * Set when buffering starts and cleared on ready, pause or stop.
     */
    public Timer loadingTimeout;
    /**
     * Set by setMooviPlayer right after construction; onTracksChanged relies on it being set.
     */
    private MooviExoPlayer mPlayer;

    public MooviExoPlayerEventListener(Activity context){
        mContext = context;
        initListener(context);
    }

    public void setMooviPlayer(MooviExoPlayer player){
        mPlayer = player;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Every error is logged to the page; only the filtered ones below reach its error handler.
        makeLog("Exo player error catched: type " + error.type + ", descr: " + error.toString());
        // Only source errors are reported, except falling behind the live window
        if((error.type == ExoPlaybackException.TYPE_SOURCE) && !(String.valueOf(error.getCause()).contains("BehindLiveWindowException"))){
            sendPlayerError("ExoPlayer." + error.toString());
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        makeLog("BORIS: exo onTimelineChanged ???");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        makeLog("BORIS: exo onPositionDiscontinuity reason = " + reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        makeLog("BORIS: exo onPlaybackParametersChanged ???");
    }

    @Override
    public void onSeekProcessed() {
        sendSeekProcessed();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "onPlayerStateChanged: playWhenReady = " + playWhenReady
                + " & playbackState = " + playbackState);
        // Each time playback becomes ready, the current aspect is reapplied and the watchdog
        // cleared.
        if(playWhenReady && playbackState == Player.STATE_READY) {
            sendPlayingBegin();
            if(mPlayer != null) {
                mPlayer.setVideoAspect(MainActivity.currentAspect);
            }
            if(loadingTimeout != null){
                loadingTimeout.cancel();
            }
            loadingTimeout = null;
        } else if(playWhenReady && playbackState == Player.STATE_ENDED) {
            sendEndOfVideo();
        } else if (playWhenReady && playbackState == Player.STATE_BUFFERING) {
            sendBufferingBegin();
            if(loadingTimeout != null){
                loadingTimeout.cancel();
            }
            loadingTimeout = new Timer();
            loadingTimeout.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on their own thread, so the WebView call is posted to the UI
                    // thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            sendPlayerError("ExoPlayer.Video load timeout");
                        }
                    });
                }
            }, 30000);
        } else if(loadingTimeout != null) {
            // Paused or stopped before the stream was ready
            loadingTimeout.cancel();
            loadingTimeout = null;
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Tracks are rebuilt before the page is told, so a getAudioTracks call the page makes sees
        // the new list.
        mPlayer.prepareAudioTracks();
        sendTracksChanged();
    }

}
