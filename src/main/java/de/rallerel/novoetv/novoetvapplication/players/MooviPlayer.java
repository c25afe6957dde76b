/*
 * Contract implemented by both the ExoPlayer-based and the MediaPlayer-based players, so either
 * can be driven through the same calls.
 */
package de.rallerel.novoetv.novoetvapplication.players;

import de.rallerel.novoetv.novoetvapplication.AudioLanguage;

import java.util.ArrayList;

public interface MooviPlayer {
    public void release();
    public void init();
    public void play(String URI);
    public void stop();
    public void pause();
    public void resume();
    public void setPosition(int newPositionInSec);
    /**
     * Both implementations return whole seconds, truncated.
     */
    public int getCurrentPosition();
    public void setVideoAspect(String newAspect);
    public ArrayList<AudioLanguage> getAudioTracks();
    public void setAudioPid(String apid);
    public String getId();
}
