/*
 * Plays a stream through the layout's mediaView, a MooviVideoView, and reports its callbacks to
 * the page through the inherited MooviEventListener methods. play stops the view, sets the URI and
 * attaches four listeners. Once prepared, playback starts and tracks are read. A one-second timer
 * then sends the position and infers stalls and recoveries by comparing it with the previous tick.
 * pause, resume, stop and release keep that timer in step with playback.
 */
package de.rallerel.novoetv.novoetvapplication.players;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import de.rallerel.novoetv.novoetvapplication.AudioLanguage;
import de.rallerel.novoetv.novoetvapplication.MainActivity;
import de.rallerel.novoetv.novoetvapplication.MooviVideoView;
import de.rallerel.novoetv.novoetvapplication.R;

import java.util.ArrayList;

public class MooviMediaPlayer extends MooviEventListener implements MooviPlayer {

    private MooviVideoView mVideoView = null;
    private String TAG = "MOOVI mediaPlayer";
    /**
     * The player handed to onPrepared; cleared on each play and on release.
     */
    private MediaPlayer mMediaPlayer = null;
    private Activity mContext;
    private CountDownTimer timeChangedTimer = null;
    /**
     * Position seen at the previous tick; 0 means none yet and disables the recovery check.
     */
    private long oldChangedTime = 0;
    /**
     * Set when a tick sees the position unchanged, so the next tick reports that playback began
     * again.
     */
    private boolean videoFreezed = false;

    public MooviMediaPlayer(Activity context){
        mContext = context;
        initListener(context);
        init();
    }

    @Override
    public void release() {

        // The listeners are detached so later view callbacks no longer reach this object.
        mVideoView.setVideoURI(null);
        mVideoView.setOnCompletionListener(null);
        mVideoView.setOnPreparedListener(null);
        mVideoView.setOnErrorListener(null);
        mVideoView.setOnInfoListener(null);
        mMediaPlayer = null;
        resetTimeChangedTimer();
        mVideoView.setVisibility(View.INVISIBLE);

    }

    @Override
    public void init() {
        mVideoView = mContext.findViewById(R.id.mediaView);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.requestFocus();
    }

    @Override
    public void play(String URI) {
        Log.d(TAG, "mVideoView play " + URI);
        mMediaPlayer = null;
        resetTimeChangedTimer();

        // The page is told buffering began before anything loads, so it shows loading until
        // playback is reported.
        sendBufferingBegin();
        try {
            stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mVideoView.setVideoURI(Uri.parse(URI));
        // Listeners are reattached on each play because release clears them.
        mVideoView.setOnCompletionListener(myVideoViewCompletionListener);
        mVideoView.setOnPreparedListener(myVideoViewPreparedListener);
        mVideoView.setOnErrorListener(myVideoViewErrorListener);
        mVideoView.setOnInfoListener(myVideoViewInfoListener);
    }

    @Override
    public void stop() {
        mVideoView.stopPlayback();
        resetTimeChangedTimer();
    }

    @Override
    public void pause() {
        mVideoView.pause();
        // Kept to start again on resume
        if(timeChangedTimer != null){
            // cancel keeps the timer object, and resume starts it again from its full duration.
            timeChangedTimer.cancel();
        }
    }

    @Override
    public void resume() {
        mVideoView.start();
        if(timeChangedTimer != null){
            timeChangedTimer.start();
        }
    }

    @Override
    public void setPosition(int newPositionInSec) {
        // Converts seconds to milliseconds, so 30 becomes 30000.
        mVideoView.seekTo(newPositionInSec*1000);
    }

    @Override
    public int getCurrentPosition() {
        if(mVideoView == null){
            return 0;
        }
        // Integer division drops the fraction, so 4999 ms gives 4.
        return Math.round(mVideoView.getCurrentPosition()/1000);
    }

    private void resetTimeChangedTimer(){
        if(timeChangedTimer != null){
            timeChangedTimer.cancel();
            timeChangedTimer = null;
        }
    }

    @Override
    public void setVideoAspect(String newAspect) {
        if(mVideoView == null){
            return;
        }
        mVideoView.setAspectRatio(newAspect);
        // requestLayout makes the view measure itself again with the new ratio.
        mVideoView.requestLayout();
    }

    @Override
    public ArrayList<AudioLanguage> getAudioTracks() {
        return mVideoView.getMediaTracks();
    }

    @Override
    public void setAudioPid(String apid) {
        // Here the value is parsed as a track number, so a non-numeric string throws
        // NumberFormatException.
        mVideoView.selectTrack(Integer.parseInt(apid));
    }

    MediaPlayer.OnCompletionListener myVideoViewCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    sendEndOfVideo();
                }
            };

    MediaPlayer.OnPreparedListener myVideoViewPreparedListener =
            new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    mMediaPlayer = mp;
                    mVideoView.start();

                    // Track info, the page notice and the aspect ratio are applied on the UI
                    // thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mVideoView.prepareTracksInfo();
                            sendTracksChanged();
                            mVideoView.setAspectRatio(MainActivity.currentAspect);
                        }
                    });

                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            // Playback resumes after every seek, even one made while paused.
                            mp.start();
                            sendSeekProcessed();
                        }
                    });

                    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            makeLog("SYSTEM: onBufferingUpdate = " + percent);
                        }
                    });

                    resetTimeChangedTimer();
                    // Reports the position every second and detects stalled playback
                    timeChangedTimer = new CountDownTimer(1000000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            sendTimeChanged(mVideoView.getCurrentPosition());
                            if((
                                    (bufferingInProgress == true) && (oldChangedTime != 0) && (oldChangedTime != mVideoView.getCurrentPosition())
                               ) || (videoFreezed == true)
                            ){
                                videoFreezed = false;
                                sendPlayingBegin();
                            }

                            if(
                                (mVideoView.getCurrentPosition() != 0) &&
                                (oldChangedTime == mVideoView.getCurrentPosition())
                            ) {
                                videoFreezed = true;
                                makeLog("Moovi detected video freezing: mVideoView.getCurrentPosition() = "  + mVideoView.getCurrentPosition() + "; oldChangedTime = "  + oldChangedTime);
                                if(bufferingInProgress == false) {
                                    sendBufferingBegin();
                                }
                            }
                            oldChangedTime = mVideoView.getCurrentPosition();
                        }

                        public void onFinish() {
                            cancel();
                            start();
                        }
                    }.start();
                }
            };


    MediaPlayer.OnErrorListener myVideoViewErrorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    makeLog("Media player error catched: " + what + ", " + extra);
                    // Only IO and unknown errors reach the page; other errors are only logged, and
                    // in every case the position timer stops.
                    if((what == MediaPlayer.MEDIA_ERROR_IO) || (what == MediaPlayer.MEDIA_ERROR_UNKNOWN)) {
                        sendPlayerError(what + ", " + extra);
                    }
                    resetTimeChangedTimer();
                    // Returning true reports the error as handled.
                    return true;
                }
            };

    MediaPlayer.OnInfoListener myVideoViewInfoListener =
        new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                makeLog("Media player info changed: " + what + ", " + extra);
                // Any info event, whatever its code, makes the page refresh its track information.
                sendTracksChanged();
                return true;
            }
    };

    @Override
    public String getId(){
        return "mediaPlayer";
    }

}
