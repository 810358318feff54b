/*
 * Source of danmaku input: it keeps a list of source strings, opens input streams for a context,
 * params and duration (the result may be null), and parses single streams.
 */
package tv.danmaku.videoplayer.core.danmaku;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.InputStream;
import java.util.List;

public interface DanmakuDataSource {

    @Nullable
    List<InputStream> loadStreams(Context context, IDanmakuParams params, long durationMs);

    void setSources(String... sources);

    void parseStream(InputStream is);
}
