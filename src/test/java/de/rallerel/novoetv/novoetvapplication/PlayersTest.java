/*
 * Exercises both players behind the bridge: MooviExoPlayer on exoView and MooviMediaPlayer on
 * MooviVideoView. Each test goes from setPlayer through play, track choice, pause, resume, seek,
 * errors and aspect. Player events reach the page as "javascript:Device..." URLs, which
 * RecordingWebView keeps in order. Tests wait for those URLs and check their sequence with
 * assertInOrder. The ExoPlayer tests stream from StubServer. The media player tests run over
 * DeviceMediaPlayer, with the movie and the surface supplied by mediaView. RealVideoView keeps
 * VideoView's own code in place, so that the MediaPlayer is actually driven.
 */
package de.rallerel.novoetv.novoetvapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.VideoView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import de.rallerel.novoetv.novoetvapplication.players.MooviExoPlayer;
import de.rallerel.novoetv.novoetvapplication.players.MooviExoPlayerEventListener;
import de.rallerel.novoetv.novoetvapplication.players.MooviMediaPlayer;
import stubs.StubServer;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RecordingWebView.class, PlayersTest.DeviceMediaPlayer.class, PlayersTest.RealVideoView.class})
public class PlayersTest {

    // HLS master playlist that the ExoPlayer tests play through StubServer.
    private static final String STREAM = "http://api.middleware.example:8502/hls/master.m3u8";
    // Data source that mediaView registers with ShadowMediaPlayer for the media player tests.
    private static final String MOVIE = "http://api.middleware.example:8502/vod/movie.mp4";
    private StubServer mStub;
    private MainActivity mActivity;
    private MooviJavaInterface mBridge;
    // The recorder's own list, not a copy. It grows as the app calls the page, and clearing it
    // clears the recorder.
    private List<String> mUrls;

    /* The device's media stack under MooviVideoView: a 160x90 video with one video and two audio tracks */
    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static, so a test can read which index the player chose. -1 means no track has been
         * selected yet.
         */
        static int selectedTrack = -1;

        /**
         * Builds a TrackInfo by reflection, through its (type, format) constructor.
         */
        private static MediaPlayer.TrackInfo track(int type, MediaFormat format) {
            return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                    ClassParameter.from(int.class, type), ClassParameter.from(MediaFormat.class, format));
        }

        /**
         * A mono 44100 Hz audio format whose language tag is the name getAudioTracks reports.
         */
        private static MediaFormat audio(String language) {
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
            format.setString(MediaFormat.KEY_LANGUAGE, language);
            return format;
        }

        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() {
            // Index 0 is the video track, so the two audio tracks sit at indices 1 and 2. Those
            // are the indices getAudioTracks reports and setAudioPid passes to selectTrack.
            return new MediaPlayer.TrackInfo[] {
                    track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, MediaFormat.createVideoFormat("video/avc", 160, 90)),
                    track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, audio("rus")),
                    track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, audio("eng"))};
        }

        @Implementation
        protected void selectTrack(int index) {
            selectedTrack = index;
        }

        @Implementation
        protected int getVideoWidth() {
            // 160x90 is a 16:9 size. The measured sizes in the aspect test are derived from it.
            return 160;
        }

        @Implementation
        protected int getVideoHeight() {
            return 90;
        }
    }

    /* VideoView's own code over the MediaPlayer: Robolectric's ShadowVideoView would leave the MediaPlayer out */
    @Implements(VideoView.class)
    public static class RealVideoView extends ShadowSurfaceView {
    }

    @Before
    public void setUp() throws Exception {
        mStub = StubServer.start();
        mActivity = AppHost.launch().get();
        mBridge = AppHost.bridge(mActivity);
        // Kept as a field, so tests can wait on it and assertInOrder can scan it.
        mUrls = AppHost.recorder(mActivity).urls;
    }

    @After
    public void tearDown() {
        AppHost.finish();
        mStub.stop();
    }

    private void assertInOrder(String... events) {
        // Each event is searched for from where the previous match ended. at++ then steps past the
        // match, so a repeated event such as onBufferingBegin() needs two separate URLs.
        int at = 0;
        for (String event : events) {
            while (at < mUrls.size() && !mUrls.get(at).startsWith("javascript:Device." + event)) {
                at++;
            }
            // at < size means the event was found in order. Otherwise the message shows the whole
            // URL list.
            assertTrue(event + " missing or out of order in " + mUrls, at++ < mUrls.size());
        }
    }

    private SimpleExoPlayer exoPlayer() {
        // The SimpleExoPlayer attached to exoView, so a test can read its track selector and play
        // state.
        return (SimpleExoPlayer) ((PlayerView) mActivity.findViewById(R.id.exoView)).getPlayer();
    }

    /* The host's part: the device gives the VideoView its surface, and knows the movie */
    private MooviVideoView mediaView(int duration) {
        MooviVideoView view = mActivity.findViewById(R.id.mediaView);
        // Duration 4000 ms (the value the tests pass) with a preparation delay of 100 ms, keyed by
        // the same data source the player builds for MOVIE.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mActivity, Uri.parse(MOVIE), null), info);
        // VideoView waits for a surface. Calling surfaceCreated on each registered callback gives
        // it one.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return view;
    }

    private void assertNotice(String text) {
        assertEquals(text, mActivity.mVideoNotificator.getText().toString());
        assertEquals(View.VISIBLE, mActivity.mVideoNotificator.getVisibility());
    }

    @Test
    public void setPlayerSwitchesPlayersAndViews() {
        mBridge.setPlayer("none");
        // "none" leaves the player notice hidden.
        assertEquals(View.GONE, mActivity.mVideoNotificator.getVisibility());
        mBridge.setPlayer("exoPlayer");
        assertTrue(mActivity.mPlayer instanceof MooviExoPlayer);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.exoView).getVisibility());
        // The notice shows the name of the chosen player.
        assertNotice("exoPlayer");

        mBridge.setPlayer("mediaPlayer");
        assertTrue(mActivity.mPlayer instanceof MooviMediaPlayer);
        assertNotice("mediaPlayer");
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.exoView).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.mediaView).getVisibility());
        Object player = mActivity.mPlayer;
        // Choosing the same name again keeps the existing player instance.
        mBridge.setPlayer("mediaPlayer");
        assertSame(player, mActivity.mPlayer);
    }

    @Test
    public void exoPlayerPlaysHlsWithItsAudioTracks() throws Exception {
        mBridge.setPlayer("exoPlayer");
        mBridge.play(STREAM);
        AppHost.waitFor(() -> mUrls.contains("javascript:Device.onPlayingBegin()"), 10000);
        // Both HLS audio tracks are listed, with the language code as the index.
        assertEquals("[{\"index\":\"ru\",\"language\":\"Дорожка 1\"},{\"index\":\"en\",\"language\":\"Дорожка 2\"}]",
                mBridge.getAudioTracks());
        // Choosing a track by code sets the selector's preferred audio language.
        mBridge.setAudioPid("en");
        DefaultTrackSelector selector = (DefaultTrackSelector) exoPlayer().getTrackSelector();
        assertEquals("en", selector.getParameters().preferredAudioLanguages.get(0));

        mBridge.pause();
        assertFalse(exoPlayer().getPlayWhenReady());
        mBridge.resume();
        // After the resume the stream plays to its end. The seek that follows brings another round
        // of buffering and then seek completion.
        AppHost.waitFor(() -> mUrls.contains("javascript:Device.onVideoEnded()"), 10000);
        mBridge.setPosition(1);
        AppHost.waitFor(() -> mUrls.contains("javascript:Device.onSeekCompleated()"), 5000);
        // Buffering and the info change come before playback begins, and after the seek another
        // buffering comes before completion.
        assertInOrder("onBufferingBegin()", "onInfoChanged()", "onPlayingBegin()", "onVideoEnded()",
                "onBufferingBegin()", "onSeekCompleated()");
    }

    @Test
    public void exoPlayerReportsSourceErrors() throws Exception {
        mBridge.setPlayer("exoPlayer");
        mBridge.play("http://api.middleware.example:8502/hls/missing.m3u8");
        // A playlist the server does not have ends in onVideoError, with a message that starts
        // "ExoPlayer.".
        AppHost.waitFor(() -> mUrls.stream().anyMatch(url -> url.startsWith("javascript:Device.onVideoError('ExoPlayer.")), 10000);

        MooviExoPlayerEventListener listener = new MooviExoPlayerEventListener(mActivity);
        // Earlier URLs are dropped, so only the errors fed in below count.
        mUrls.clear();
        // Behind-live-window source errors and unexpected errors are not reported to the page. A
        // plain IOException source error is.
        listener.onPlayerError(ExoPlaybackException.createForSource(new BehindLiveWindowException()));
        listener.onPlayerError(ExoPlaybackException.createForUnexpected(new RuntimeException("renderer")));
        assertFalse(mUrls.stream().anyMatch(url -> url.startsWith("javascript:Device.onVideoError")));
        listener.onPlayerError(ExoPlaybackException.createForSource(new IOException("gone")));
        assertTrue(mUrls.get(mUrls.size() - 1).startsWith("javascript:Device.onVideoError('ExoPlayer."));
    }

    @Test
    public void exoLoadTimeoutEndsWhenBufferingStops() {
        mBridge.setPlayer("exoPlayer");
        mBridge.play(STREAM);
        // Read by reflection from the current player, as the listener holds the loading timeout.
        MooviExoPlayerEventListener listener = ReflectionHelpers.getField(mActivity.mPlayer, "mMooviExoPlayerEventListener");
        // play starts a loading timeout, pause clears it, resume starts it again, and switching
        // player clears it.
        assertNotNull(listener.loadingTimeout);
        mBridge.pause();
        assertNull(listener.loadingTimeout);
        mBridge.resume();
        assertNotNull(listener.loadingTimeout);
        mBridge.setPlayer("mediaPlayer");
        assertNull(listener.loadingTimeout);
    }

    @Test
    public void mediaPlayerPlaysWithItsAudioTracks() throws Exception {
        mBridge.setPlayer("mediaPlayer");
        MooviVideoView view = mediaView(4000);
        // Info 701 is MediaPlayer.MEDIA_INFO_BUFFERING_START, scheduled 500 ms into playback.
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(mActivity, Uri.parse(MOVIE), null))
                .scheduleInfoAtOffset(500, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        mBridge.play(MOVIE);
        AppHost.waitFor(() -> mUrls.contains("javascript:Device.onPlayingBegin()"), 5000);
        // The log line for that info comes directly before onInfoChanged.
        int info = mUrls.indexOf("javascript:Logger.log('Media player info changed: 701, 0')");
        assertEquals("javascript:Device.onInfoChanged()", mUrls.get(info + 1));
        // Track positions from DeviceMediaPlayer become the indices, and the format languages are
        // reported as they are.
        assertEquals("[{\"index\":\"1\",\"language\":\"rus\"},{\"index\":\"2\",\"language\":\"eng\"}]",
                mBridge.getAudioTracks());
        mBridge.setAudioPid("2");
        // setAudioPid("2") selects track index 2, the "eng" audio.
        assertEquals(2, DeviceMediaPlayer.selectedTrack);

        mBridge.pause();
        assertFalse(view.isPlaying());
        mBridge.resume();
        assertTrue(view.isPlaying());
        // Only URLs after the resume count, so onTimeChanged must come from the renewed playback.
        int resumed = mUrls.size();
        AppHost.waitFor(() -> mUrls.subList(resumed, mUrls.size()).stream()
                .anyMatch(url -> url.startsWith("javascript:Device.onTimeChanged(")), 3000);
        mBridge.setPosition(1);
        // After the seek, the 4000 ms movie plays on to its end.
        AppHost.waitFor(() -> mUrls.contains("javascript:Device.onVideoEnded()"), 5000);
        assertInOrder("onBufferingBegin()", "onInfoChanged()", "onTimeChanged(", "onPlayingBegin()",
                "onBufferingBegin()", "onSeekCompleated()", "onVideoEnded()");
    }

    @Test
    public void mediaPlayerReportsStreamErrors() throws Exception {
        mBridge.setPlayer("mediaPlayer");
        mediaView(4000);
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(mActivity, Uri.parse(MOVIE), null))
                .scheduleErrorAtOffset(500, -1004, -110);
        mBridge.play(MOVIE);
        AppHost.waitFor(() -> mUrls.contains("javascript:Device.onVideoError('-1004, -110')"), 5000);
    }

    @Test
    public void aspectChangesTheResizeModeOrTheVideoSize() throws Exception {
        mBridge.setPlayer("exoPlayer");
        PlayerView exoView = mActivity.findViewById(R.id.exoView);
        // For ExoPlayer, wide maps to FILL, original to FIXED_HEIGHT and auto to ZOOM.
        // currentAspect keeps the last value set.
        mBridge.setAspect("wide");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, exoView.getResizeMode());
        assertEquals("wide", MainActivity.currentAspect);
        mBridge.setAspect("original");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, exoView.getResizeMode());
        mBridge.setAspect("auto");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, exoView.getResizeMode());

        mBridge.setPlayer("mediaPlayer");
        MooviVideoView view = mediaView(4000);
        mBridge.play(MOVIE);
        // Waits for onInfoChanged, by which point the player knows the 160x90 video size that
        // measuring needs.
        AppHost.waitFor(() -> mUrls.contains("javascript:Device.onInfoChanged()"), 5000);
        int spec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY);
        // original keeps 16:9 within 1000 width: 1000 × 90 / 160 = 562.5, so 562. wide fills the
        // 1000x1000 spec. auto keeps the height and grows wider than the spec.
        String[][] sizes = {{"original", "1000x562"}, {"wide", "1000x1000"}, {"auto", "1779x1000"}};
        for (String[] size : sizes) {
            mBridge.setAspect(size[0]);
            view.measure(spec, spec);
            // The aspect name is the failure message, so a mismatch shows which case broke.
            assertEquals(size[0], size[1], view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
        }
    }
}
