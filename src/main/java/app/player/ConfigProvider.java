package app.player;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * A business module's remote settings: named sections of one JSON object.
 */
public interface ConfigProvider {
    void prepare();

    @Nullable
    JSONObject getSection(String key);

    boolean getBoolean(String key, boolean defaultValue);

    @Nullable
    <T> List<T> getList(String key, Class<T> type);

    /** The named section as an object of the given type; null when there is none. */
    @Nullable
    <T> T getConfig(String key, Class<T> type);
}
