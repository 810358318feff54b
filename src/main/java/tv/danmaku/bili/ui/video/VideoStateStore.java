/*
 * Holds boolean flags in memory, grouped into one Bundle per tag. putFlag creates the tag's bundle
 * on the first write, getFlag returns the default when the tag or key is absent, and clearState
 * drops a tag's flags. The public methods are synchronized on the singleton, so the unsynchronized
 * helpers only run under that lock.
 */
package tv.danmaku.bili.ui.video;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class VideoStateStore {
    private static VideoStateStore instance;

    private Map<String, Bundle> bundles = new HashMap<>();

    private VideoStateStore() {
    }

    public static VideoStateStore getInstance() {
        if (instance == null) {
            synchronized (VideoStateStore.class) {
                if (instance == null) {
                    instance = new VideoStateStore();
                }
            }
        }
        return instance;
    }

    public synchronized void putFlag(String tag, String key, boolean value) {
        Bundle bundle = findBundle(tag, key);
        if (bundle != null) {
            bundle.putBoolean(key, value);
        }
    }

    public synchronized boolean getFlag(String tag, String key, boolean defValue) {
        Bundle bundle = getBundle(tag);
        return bundle != null ? bundle.getBoolean(key, defValue) : defValue;
    }

    public synchronized void clearState(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            bundles.remove(tag);
        }
    }

    private Bundle findBundle(String tag, String key) {
        // An empty tag or key makes the write get dropped silently.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(key)) {
            return null;
        }
        return getOrCreateBundle(tag);
    }

    private Bundle getOrCreateBundle(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        Bundle ret = bundles.get(tag);
        if (ret == null) {
            ret = new Bundle();
        }
        // Putting back an existing bundle changes nothing; a new bundle is stored so that later
        // writes and reads share it.
        bundles.put(tag, ret);

        return ret;
    }

    private Bundle getBundle(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        return bundles.get(tag);
    }
}
