package videodraft;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bilibili.studio.videoeditor.bean.SelectVideo;

import java.util.List;

/** The clips picked for a clip draft, kept by the draft's session key until the draft is deleted. */
public class SelectVideoCache {
    private static final String PREFS = "clip_select_video_cache";

    public static void save(Context context, List<SelectVideo> videos, String sessionKey) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(sessionKey, JSON.toJSONString(videos)).apply();
    }

    public static void remove(Context context, List<SelectVideo> videos, String sessionKey) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(sessionKey).apply();
    }
}
