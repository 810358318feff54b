package app.player;

import java.util.Map;

/**
 * What the player reports of one playback: the event, and the video, quality, network and
 * buffering facts that a PlayerEvent carries.
 */
public final class PlayerEventData {
    public boolean urgent;
    public String eventId;
    public Map<String, String> extras;
    public int priority;
    public String videoId;
    public String partId;
    public int progress;
    public int duration;
    public String playMode;
    public String resolution;
    public String codec;
    public String cdn;
    public int bufferCount;
    public int bufferTime;
    public int seekCount;
    public int errorCode;
    public int dropFrames;
    public String errorMessage;
    public String network;
    public String device;
    public int width;
    public int height;
}
