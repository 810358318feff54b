package app.player;

import android.app.Application;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;

/**
 * A module's remote settings under the names the music module calls them by: the call that loads
 * them, and the hook that takes a loaded config.
 */
public abstract class KfcConfigProvider extends ConfigLoaderImpl {

    public KfcConfigProvider(Application application, String name) {
        super(application, name);
    }

    protected abstract ApiCall<GeneralResponse<JSONObject>> loadConfigCall();

    @Override
    protected ApiCall<GeneralResponse<JSONObject>> createApiCall() {
        return loadConfigCall();
    }

    @Override
    public void applyConfig(@Nullable JSONObject json) {
        onConfigLoaded(json);
    }

    public void onConfigLoaded(@Nullable JSONObject config) {
        super.applyConfig(config);
    }
}
