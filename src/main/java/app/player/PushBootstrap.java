package app.player;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.app.preferences.PreferenceHelper;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.push.OppoConfig;
import com.bilibili.lib.push.PushCallback;
import com.bilibili.lib.push.PushChannelProvider;
import com.bilibili.lib.push.PushOptions;
import com.bilibili.lib.push.PushSdk;
import com.bilibili.lib.push.XiaomiConfig;

/**
 * The main process's push registration: the push module gets the app's options (push is on unless
 * the user turned it off in the settings; the signed-in user's id is the device's alias), the
 * callback that opens a clicked message's link, and the vendor channels' settings. The app holds
 * no account on a vendor's push platform here, so the Xiaomi and Oppo channels can't register and
 * the device's default channel takes their place.
 */
public final class PushBootstrap {

    private PushBootstrap() {
    }

    public static void initPush(Application app) {
        PushSdk.init(app, new AppChannels(app));
    }

    private static final class AppChannels extends PushChannelProvider implements PushOptions {
        private final Application app;

        AppChannels(Application app) {
            this.app = app;
        }

        @NonNull
        @Override
        public PushOptions getPushOptions() {
            return this;
        }

        @NonNull
        @Override
        public PushCallback getPushCallback() {
            return new PushClickBehavior();
        }

        @NonNull
        @Override
        public XiaomiConfig getXiaomiConfig() {
            return new XiaomiConfig(getAppId(), getAppKey());
        }

        @NonNull
        @Override
        public OppoConfig.Credentials getOppoConfig() {
            return new OppoConfig.Credentials(getAppKey(), getAppSecret());
        }

        @Override
        public boolean isEnabled() {
            return !PreferenceHelper.GeneralSettings.isPushDisabled(app);
        }

        @Nullable
        @Override
        public String getAlias(Context context) {
            long mid = BiliAccount.getInstance(context).getMid();
            return mid > 0 ? String.valueOf(mid) : null;
        }

        @Nullable
        @Override
        public String getTags(Context context) {
            return null;
        }

        @NonNull
        @Override
        public String getPackageName() {
            return app.getPackageName();
        }

        @NonNull
        @Override
        public String getRegion() {
            return "";
        }

        @NonNull
        @Override
        public String getAppId() {
            return "";
        }

        @NonNull
        @Override
        public String getAppKey() {
            return "";
        }

        @NonNull
        @Override
        public String getAppSecret() {
            return "";
        }

        @Override
        public int getChannelId() {
            return 0;
        }
    }
}
