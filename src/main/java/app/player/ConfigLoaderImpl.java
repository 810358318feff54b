package app.player;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.Context;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings kept in the preferences file of the given name; prepare() reads them again from the
 * server.
 */
public abstract class ConfigLoaderImpl implements ConfigProvider {
    private static final String KEY_CONFIG = "config";
    private final SharedPreferences preferences;
    private volatile JSONObject config;

    public ConfigLoaderImpl(Application application, String name) {
        preferences = application.getSharedPreferences(name, Context.MODE_PRIVATE);
        String saved = preferences.getString(KEY_CONFIG, null);
        config = saved == null ? null : JSON.parseObject(saved);
    }

    /** Reads the settings from the server: a successful answer's data replaces them. */
    @Override
    public void prepare() {
        createApiCall().enqueue(new Callback<GeneralResponse<JSONObject>>() {
            @Override
            public void onResponse(Call<GeneralResponse<JSONObject>> call, Response<GeneralResponse<JSONObject>> response) {
                GeneralResponse<JSONObject> body = response.body();
                if (body != null && body.code == 0) {
                    applyConfig(body.data);
                }
            }

            @Override
            public void onFailure(Call<GeneralResponse<JSONObject>> call, Throwable t) {
                ErrorReporter2.report(t);
            }
        });
    }

    protected abstract ApiCall<GeneralResponse<JSONObject>> createApiCall();

    /** A null config keeps the settings there are. */
    public void applyConfig(@Nullable JSONObject json) {
        if (json != null) {
            config = json;
            preferences.edit().putString(KEY_CONFIG, json.toJSONString()).apply();
        }
    }

    @Nullable
    @Override
    public JSONObject getSection(String key) {
        JSONObject current = config;
        return current == null ? null : current.getJSONObject(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        JSONObject current = config;
        Boolean value = current == null ? null : current.getBoolean(key);
        return value == null ? defaultValue : value;
    }

    @Nullable
    @Override
    public <T> List<T> getList(String key, Class<T> type) {
        JSONObject current = config;
        String list = current == null ? null : current.getString(key);
        return list == null ? null : JSON.parseArray(list, type);
    }

    @Nullable
    @Override
    public <T> T getConfig(String key, Class<T> type) {
        JSONObject section = getSection(key);
        return section == null ? null : section.toJavaObject(type);
    }
}
