package tv.danmaku.videoplayer.core.danmaku;

import android.content.Context;
import android.os.Parcelable;

import java.util.Collection;
import java.util.SortedMap;

import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

/**
 * What a danmaku document's parsing hands on: the events it reports while it reads, and the filter
 * that the user's blocked keywords make, which travels with the danmaku params.
 */
public final class DanmakuParser {

    private DanmakuParser() {
    }

    /** Hears a parse event by name, such as "danmaku_parse_real_finish". */
    public interface EventCallback {
        void onEvent(String event, Object... args);
    }

    /** The document's listener. */
    public interface Listener extends EventCallback {
    }

    /** A listener that records the events for reports. */
    public interface Tracer extends Listener {
    }

    /** Drops the danmakus that the user's keywords block, and keeps them by time. */
    public interface Filter extends Parcelable {
        void loadKeywords(Context context);

        boolean shouldFilter(Danmaku item);

        SortedMap<Long, Collection<Danmaku>> getDanmakuMap();
    }
}
