/*
 * Describes one stream quality option by its codecs, container, label, qn code, source, priority
 * and level, and gives static helpers for dot-separated track ids. isLuaTag tests whether the
 * first segment is "lua", and parseTrailingId reads the last segment as an integer. An optional
 * parent, set after construction, makes needsFallback possible.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.media.MediaResources;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;

public class StreamQuality {

    public String audioCodec;
    public String container;
    public String description;
    public String qn;
    private String source;
    public int priority;
    public String videoCodec;
    public int level;
    @Nullable
    private StreamQuality parent;

    @Deprecated
    public StreamQuality(String source, String id, String name, String container, String audioCodec, String videoCodec,
            int orderIndex, int scoreBase) {
        this.audioCodec = audioCodec;
        this.container = container;
        this.description = name;
        this.qn = id;
        this.source = source;
        this.priority = orderIndex;
        this.videoCodec = videoCodec;
        this.level = scoreBase;
    }

    public String getTypeTag(Context context, String format) {
        // Formats the tag from a string resource using the given format with this entry's source
        // and qn.
        return context.getResources().getString(MediaResources.ResourceIds.type_tag_value, format, this.source, this.qn);
    }

    public static boolean isLuaTag(String trackId) {
        // Splits on dots and compares the first segment; "lua.flv.16" and plain "lua" both match.
        return !TextUtils.isEmpty(trackId) && TextUtils.equals("lua", trackId.split("\\.")[0]);
    }

    /**
     * Example: "lua.flv.64" gives 64, "lua.flv" gives -1 because "flv" fails to parse, and a
     * trailing dot is dropped by split, so "a.16." gives 16.
     */
    public static int parseTrailingId(String trackId) {
        int rst = -1;
        if (!TextUtils.isEmpty(trackId)) {
            String[] splited = trackId.split("\\.");
            if (splited.length > 0) {
                String s = String.valueOf(splited[splited.length - 1]);
                try {
                    return Integer.parseInt(s);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return rst;
    }

    public boolean needsFallback(ResolveMediaResourceParams params) {
        // True only for a download with no expected type tag on an entry that has a parent.
        return parent != null && params != null && TextUtils.isEmpty(params.getExpectedTypeTag()) && params.isDownload();
    }

    public void setParent(StreamQuality parent) {
        this.parent = parent;
    }
}
