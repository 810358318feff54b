package app.player;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.biliplayer.basic.context.PlayerParams;

/**
 * What one player context hands to the next (PlayerContext2.buildSnapshot): its video view host,
 * params, director and state, and the values its adapters put in collectSharingParams and read
 * back in onAttached. List players keep one as their playlist state.
 */
public class PlaybackSelection {
    public PageInfo position;
    public PlayerParams params;
    public VideoPlayDirector director;
    public int playerState;
    /** The selection may be taken over by a new player context. */
    public boolean available;
    /** A list player keeps playing while its state is retained. */
    public boolean retained;
    public Object item;
    public Object extra;
    public int index;

    private final Map<String, Object> sharedParams = new HashMap<>();

    public Object get(String key) {
        return sharedParams.get(key);
    }

    public void set(String key, Object value) {
        sharedParams.put(key, value);
    }
}
