/*
 * Sets up the live module when the router initializes it. It first attaches the live router to the
 * application, then wires app-wide services for the live player. initLiveModules installs the
 * environment, the Bugly-backed logger, the network monitor, a theme provider, a login launcher
 * and image URLs; being public static, it can also run outside this handler. The log uploader, the
 * account-change listener, the level manager, the resource cache helper and a delayed task start
 * only in the main process.
 */
package app.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bilibili.bililive.videoliveplayer.ui.utils.LogConfigProvider;
import com.bilibili.norraria.videoliveplayer.ui.widget.RecordEntranceWindow;
import com.bilibili.norraria.videoliveplayer.utils.LivePreResourceCacheHelper;
import com.bilibili.lib.router.LegacyRouteHandler;
import com.bilibili.lib.router.Router;

import tv.danmaku.android.log.BLog;

public class LiveInitializer extends LegacyRouteHandler {

    @Override
    public void onInitialize(@NonNull final Context context, @Nullable String version) {

        // The context must be an Application instance; this cast and the one below throw
        // ClassCastException otherwise.
        Router.getInstance("live").attach((Application) context);

        initLiveModules((Application) context);

        if (ProcessUtils.isMainProcess()) {
            new LiveLogUploader().postUploadingIfNeed2(context);
            new LogLevelHelper().listenAccountChange();
            LevelManager.INSTANCE.startSetLevel(LogConfigProvider.getLevelInfoLog());
            LivePreResourceCacheHelper.INSTANCE.start();
            // Defers the "live_log" task by 5000 ms, so it runs after initialization has returned.
            HandlerFactory.postDelayed(0, () -> TaskHolder.runTask("live_log"), 5000L);
        }
    }

    public static void initLiveModules(final Application application) {
        AppEnvironment.init(application, null, false, R.drawable.ic_notify_msg, "live");
        // From here on, messages sent through LogFacade go to CrashReportLogger and so to Bugly.
        LogFacade.setLogger(new CrashReportLogger());
        // A failure to start the network monitor is only logged, so the theme, login and image
        // setup below still run.
        try {
            NetworkMonitor.getInstance().init(application);
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
        ThemeManager.setThemeProvider(new ThemeProvider() {
            @Override
            public int getPrimaryColor() {
                return ThemeUtils.getColor(application, R.color.theme_color_primary);
            }

            @Override
            public int getAccentColor() {
                return ThemeUtils.getColor(application, R.color.theme_color_primary);
            }

            @Override
            public int getTextColor() {
                return ThemeUtils.getColor(application, R.color.white);
            }

            @Override
            public Drawable getBackgroundDrawable() {
                return DensityUtils3.getDrawable(application, R.drawable.ic_clip_back_white);
            }

            @Override
            public int getStyleId() {
                return ThemeUtils.getColor(application, R.color.theme_color_secondary);
            }

            @Override
            public boolean isNightMode() {
                return isNightThemeSelected();
            }

            @Override
            public boolean isTintEnabled() {
                return isTintThemeSelected();
            }

            // Preferences are read on every call, so a theme change takes effect without
            // registering a new provider; with no stored value the default 2 matches neither 1
            // here nor 8 in isTintThemeSelected, so both report false.
            public boolean isNightThemeSelected() {
                if (application != null) {
                    SharedPreferences defaultPrefs = application.getSharedPreferences("bili_preference", Context.MODE_PRIVATE);
                    int theme = defaultPrefs.getInt("theme_entries_current_key", 2);
                    if (theme == 1) {
                        return true;
                    }
                }
                return false;
            }

            public boolean isTintThemeSelected() {
                if (application != null) {
                    SharedPreferences defaultPrefs = application.getSharedPreferences("bili_preference", Context.MODE_PRIVATE);
                    int theme = defaultPrefs.getInt("theme_entries_current_key", 2);
                    if (theme == 8) {
                        return true;
                    }
                }
                return false;
            }

        });
        AccountLoginHelper.setLauncher(new LoginNavigator() {
            @Override
            public void startLoginFromActivity(Activity activity, int requestCode) {
                // A null or finishing activity gets no login screen, and the caller receives no
                // result and no error.
                if (activity != null && !activity.isFinishing()) {
                    LiveRoomRoutes.openLogin(activity, requestCode);
                }
            }

            @Override
            public void startLoginFromFragment(Fragment fragment, int requestCode) {
                // A fragment with no activity, or whose activity is finishing, gets no login
                // screen, so the caller receives no result.
                if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                    return;
                }
                LiveRoomRoutes.openLoginForResult(fragment, requestCode);
            }
        });
        ImageUrls2.initImageUrls(application);
        RecordEntranceWindow.setEntranceCallback(new RecordEntranceWindow.EntranceCallback() {
        });

    }
}
