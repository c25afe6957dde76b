/*
 * Wraps the platform video view so that the MediaPlayer handed to the prepared listener is kept,
 * which lets audio tracks be listed and switched later. After the default measurement, the view
 * size is adjusted by the stored aspect mode. prepareTracksInfo and selectTrack use the kept
 * player, so they need a prepared listener to have fired first.
 */
package de.rallerel.novoetv.novoetvapplication;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import java.util.ArrayList;

/* VideoView that keeps its MediaPlayer for the audio tracks and sizes the picture by MainActivity's ASPECT_* values */
public class MooviVideoView extends VideoView {

    private String TAG = "MOOVI videoView";
    private MediaPlayer mMediaPlayer = null;
    private ArrayList<AudioLanguage> mediaTracks = new ArrayList<>();
    private String mAspect = MainActivity.ASPECT_ORIGINAL;

    public MooviVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        // A null listener is passed through as null, so no player is captured in that case.
        super.setOnPreparedListener(l == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                l.onPrepared(mp);
            }
        });
    }

    public void setAspectRatio(String aspect) {
        Log.d(TAG, "setAspectRatio " + aspect);
        mAspect = aspect;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call sizes the view to the video's own ratio; the width and height read below
        // are the space the parent offers.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MainActivity.ASPECT_WIDE.equals(mAspect)) {
            setMeasuredDimension(width, height);
        } else if (MainActivity.ASPECT_AUTO.equals(mAspect) && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            // The larger ratio makes the picture fill the offered area while keeping its ratio,
            // cropping one side. For example, 800x600 in 1920x1080 gives ratios 2.4 and 1.8, so
            // the view becomes 1920x1440.
            float scale = Math.max((float) width / getMeasuredWidth(), (float) height / getMeasuredHeight());
            setMeasuredDimension(Math.round(getMeasuredWidth() * scale), Math.round(getMeasuredHeight() * scale));
        }
    }

    public void prepareTracksInfo() {
        // A new list means repeated calls do not add duplicates.
        mediaTracks = new ArrayList<>();
        MediaPlayer.TrackInfo[] tracks = mMediaPlayer.getTrackInfo();
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                AudioLanguage track = new AudioLanguage();
                // The id is the position in the full track list, not among audio tracks only,
                // which is the index selectTrack passes to the player. For example, video at 0 and
                // audio at 1 and 2 give ids "1" and "2".
                track.id = Integer.toString(i);
                track.name = tracks[i].getLanguage();
                mediaTracks.add(track);
                Log.d(TAG, "audio track " + track.id + "; " + track.name);
            }
        }
    }

    public ArrayList<AudioLanguage> getMediaTracks() {
        return mediaTracks;
    }

    public void selectTrack(int index) {
        mMediaPlayer.selectTrack(index);
    }
}
