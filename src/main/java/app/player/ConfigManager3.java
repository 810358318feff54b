package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * The app's services as the update prompt's library sees them: the start (ApiParamsInitializer)
 * hands in the bridge; until then no user counts as a free-data user.
 */
public final class ConfigManager3 {
    /** The bridge the start handed in (null before it). */
    public static ServiceBridgeCallback delegate;

    private ConfigManager3() {
    }

    public static void setCallback(@Nullable ServiceBridgeCallback bridge) {
        delegate = bridge;
    }

    public static int getInt(String key, int defaultValue) {
        return delegate == null ? defaultValue : delegate.getInt(key, defaultValue);
    }

    /** Whether the user's mobile data is a free-data card's, so a download costs no data. */
    public static boolean isFreeDataUser(Context context) {
        return delegate != null && delegate.isCardOrder(context);
    }

    /** What the library asks of the app: config, request parameters, signing, reports, JSON. */
    public interface ServiceBridgeCallback {
        @Nullable
        Boolean getBoolean(String key);

        String getChannel();

        int getBuildNumber();

        Map<String, String> getPlatformParams();

        Map<String, String> getHeaderParams();

        boolean isCardOrder(Context context);

        @Nullable
        String transformUrl(Context context, String originUrl);

        int getInt(String key, int defaultValue);

        String signQuery(Map<String, String> params);

        void report(boolean immediate, String taskId, String... values);

        @Nullable
        <T> T parseObject(String text, Class<T> clazz);

        String toJson(Object any);
    }
}
