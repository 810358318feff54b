package app.player;

import com.bilibili.upper.api.bean.VideoItem;

/** Events of the upper pages on UpperEventBus. */
public final class BusEvent {

    private BusEvent() {
    }

    /** A manuscript's menu acted on it; source is where the menu was opened. */
    public static class UpdatedEvent {
        public final VideoItem video;
        public final int source;

        public UpdatedEvent(VideoItem video, int source) {
            this.video = video;
            this.source = source;
        }
    }
}
