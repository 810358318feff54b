package tv.danmaku.videoplayer.core.danmaku;

import java.util.HashMap;
import java.util.Map;

/**
 * The smart-block (recommend) state of each video the player has shown, by cid, for the app's
 * run: a video's first state is fresh, so the settings panel seeds it from the danmaku document,
 * and later panels show what the user left.
 */
public class DanmakuRecommendStore {

    private static final DanmakuRecommendStore INSTANCE = new DanmakuRecommendStore();

    private final Map<Long, RecommendState> states = new HashMap<>();

    public static DanmakuRecommendStore get() {
        return INSTANCE;
    }

    public synchronized RecommendState getRecommend(long cid) {
        RecommendState state = states.get(cid);
        if (state == null) {
            state = new RecommendState();
            states.put(cid, state);
        }
        return state;
    }

    public static class RecommendState {
        public boolean fresh = true;
        public int level;
        public String text;
        public boolean enabled;
    }
}
