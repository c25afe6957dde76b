/*
 * Plays a stream through ExoPlayer in the layout's exoView and reports its events to the page
 * through a MooviExoPlayerEventListener that holds a reference back to this player. Every play
 * call tears down the current player, builds a new one with init, then picks a UDP progressive
 * source or an HLS source from the URI. The listener calls prepareAudioTracks on track changes,
 * which fills the list that getAudioTracks returns. setAudioPid switches audio by preferred
 * language through the kept track selector.
 */
package de.rallerel.novoetv.novoetvapplication.players;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.Util;

import de.rallerel.novoetv.novoetvapplication.AudioLanguage;
import de.rallerel.novoetv.novoetvapplication.MainActivity;
import de.rallerel.novoetv.novoetvapplication.R;

import java.util.ArrayList;
import java.util.Date;

public class MooviExoPlayer implements MooviPlayer {

    private SimpleExoPlayer exoPlayer = null;
    private String TAG = "MOOVI exoPlayer";
    private Activity mContext;
    private PlayerView mVideoView;
    private MooviExoPlayerEventListener mMooviExoPlayerEventListener;
    /**
     * Null until the first track change; rebuilt from scratch on each one.
     */
    public ArrayList<AudioLanguage> mediaTracks = null;
    /**
     * Kept so setAudioPid can change the selection parameters of the running player.
     */
    private DefaultTrackSelector mTrackSelector;

    /**
     * init runs here, so the player and view are ready as soon as the object exists.
     */
    public MooviExoPlayer(Activity context){
        mContext = context;
        init();
    }

    @Override
    public void release() {
        // stop reads the listener's timer, so it has to run before the listener is dropped.
        stop();
        exoPlayer.release();
        exoPlayer = null;
        mMooviExoPlayerEventListener = null;
        mVideoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void init() {
        mTrackSelector = new DefaultTrackSelector();
        exoPlayer = new SimpleExoPlayer.Builder(mContext).setTrackSelector(mTrackSelector).build();
        mMooviExoPlayerEventListener = new MooviExoPlayerEventListener(mContext);
        // The back reference lets the listener rebuild audio tracks and reapply the aspect ratio.
        mMooviExoPlayerEventListener.setMooviPlayer(this);
        exoPlayer.addListener(mMooviExoPlayerEventListener);
        mVideoView = mContext.findViewById(R.id.exoView);
        mVideoView.setVisibility(View.VISIBLE);
        // Binding the view to the newly built player replaces the one released before.
        mVideoView.setPlayer(exoPlayer);
        mVideoView.requestFocus();
    }

    @Override
    public void play(String URI) {

        Log.d(TAG, "exoPlayer play " + URI);

        long startTime = new Date().getTime();
        Log.d(TAG, "Start release player " + startTime);
        MediaSource source;
        try {
            // Stop, release and rebuild are each guarded so a failure in the old player does not
            // block loading the new source. The time this teardown takes is logged below.
            stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            exoPlayer.release();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long endTime = new Date().getTime();
        Log.d(TAG, "End release player " + endTime + " == " + (endTime-startTime));


        // matches needs the whole string to fit, so only URIs beginning with udp: take this
        // branch; any other URI is loaded as HLS.
        if(URI.matches("udp:(.*)")) {

            // UDP
            DataSource.Factory dataSourceFactory = buildDataSourceFactory();
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            source = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                    .createMediaSource(Uri.parse(URI));

            if(exoPlayer != null) {
                exoPlayer.prepare(source);
            }

        } else {
            // HLS
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "moovitv"));
            // Lets the TS reader start decoding at keyframes that are not IDR frames. The true
            // argument is the library's flag for exposing CEA-608 captions when the playlist
            // declares none.
            HlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES, true);

            source = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(extractorFactory)
                    .createMediaSource(Uri.parse(URI));
            if(exoPlayer != null) {
                exoPlayer.prepare(source);
            }
        }
        if(exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    private DataSource.Factory buildDataSourceFactory() {
        return new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                // Each data source accepts packets of at most 3000 bytes and gives up after 100000
                // ms without data.
                return new UdpDataSource(3000, 100000);
            }
        };
    }

    @Override
    public void stop() {
        // The buffering watchdog is cancelled first so a stopped stream cannot later report a load
        // timeout.
        if (mMooviExoPlayerEventListener.loadingTimeout != null) {
            mMooviExoPlayerEventListener.loadingTimeout.cancel();
            mMooviExoPlayerEventListener.loadingTimeout = null;
        }
        exoPlayer.stop();
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);

    }

    @Override
    public void resume() {
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void setPosition(int newPositionInSec) {
        // Converts seconds to milliseconds, so 90 becomes 90000.
        exoPlayer.seekTo(newPositionInSec*1000);
    }

    @Override
    public int getCurrentPosition() {
        if(exoPlayer == null){
           return 0;
        }
        // The long division already drops the fraction, so 12999 ms gives 12.
        return Math.round(exoPlayer.getCurrentPosition()/1000);
    }

    @Override
    public void setVideoAspect(String newAspect) {
        try {
            Log.d(TAG, "exo player setVideoAspect " + newAspect);
            // Original keeps the height fixed, wide stretches the video to fill the view, and auto
            // zooms to cover the view with cropping. Any other value leaves the mode unchanged,
            // and a null value throws inside the try and is only logged.
            switch (newAspect) {
                case MainActivity.ASPECT_ORIGINAL:
                    mVideoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    break;
                case MainActivity.ASPECT_WIDE:
                    mVideoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                case MainActivity.ASPECT_AUTO:
                    mVideoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepareAudioTracks(){
        // Only groups whose first format is audio with both an id and a language become entries.
        // The language goes into the id field, which setAudioPid later passes as the preferred
        // language. The counter numbers accepted tracks only, so groups of video, audio and audio
        // give labels ending in 1 and 2.
        mediaTracks = new ArrayList<>();
        int audioCounter = 1;
        for(int i = 0; i < exoPlayer.getCurrentTrackGroups().length; i++){
            String mime = exoPlayer.getCurrentTrackGroups().get(i).getFormat(0).sampleMimeType;
            String language = exoPlayer.getCurrentTrackGroups().get(i).getFormat(0).language;
            String id = exoPlayer.getCurrentTrackGroups().get(i).getFormat(0).id;
            Log.d(TAG, exoPlayer.getCurrentTrackGroups().get(i).getFormat(0).toString());

            if(mime != null && mime.contains("audio") && id != null && language != null){
                AudioLanguage mediaTrack = new AudioLanguage();
                mediaTrack.id = language;
                mediaTrack.name = "Дорожка " + audioCounter;
                mediaTracks.add(mediaTrack);
                audioCounter++;
                Log.d(TAG, "Detected mediaTrack " + mediaTrack.id + "; " + mediaTrack.name);
            }
        }
    }

    @Override
    public ArrayList<AudioLanguage> getAudioTracks() {
        return mediaTracks;
    }

    @Override
    public void setAudioPid(String apid) {
        // The value is applied as a preferred audio language, matching the ids stored by
        // prepareAudioTracks.
        DefaultTrackSelector.Parameters parameters = mTrackSelector
                .getParameters()
                .buildUpon()
                .setPreferredAudioLanguage(apid)
                .build();
        mTrackSelector.setParameters(parameters);
    }

    @Override
    public String getId(){
        return "exoPlayer";
    }

}
