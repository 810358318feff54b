package app.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Router;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Teenagers mode as the rest of the app asks about it. While the mode is on, each module (a
 * name: "live", "music", "game", "share"...) is open or closed by the mode's rules (state 1 open,
 * 0 closed; a module the rules don't name is closed); while it is off, every module is open. The
 * many "is ... restricted" names all ask the same: is the mode on and the module closed. Listeners
 * hear the mode change and the app coming to and leaving the foreground (a listener added for a
 * module hears a mode change only when the mode closes or reopens that module).
 */
public final class TeenagerModeManager {
    static final String PAGE_URI = "bilibili://user_center/teenagersmode";
    static final String INTERCEPT_URI = "bilibili://main/teenagersmode/intercept-page";
    private static final TeenagerModeManager INSTANCE = new TeenagerModeManager();

    /** Listener -> its module, or null for one that hears every change. */
    private final Map<ForegroundListener, String> listeners = new LinkedHashMap<>();
    private Context context;

    private TeenagerModeManager() {
    }

    public static TeenagerModeManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    /** Drops the context that init gave, when it is this one. */
    public void unbind(Context context) {
        if (this.context == context) {
            this.context = null;
        }
    }

    private Context context() {
        return context != null ? context : BiliContext.getApplication();
    }

    public boolean isEnabled() {
        Context ctx = context();
        return ctx != null && TeenagersModePrefs.isEnabled(ctx);
    }

    public boolean isTeenagersMode() {
        return isEnabled();
    }

    /** The module's state: the rules' value while the mode is on (0 when unnamed), 1 while it is off. */
    public int getModuleState(String module) {
        return isEnabled() ? TeenagersModePrefs.Config.getInt(module, 0) : 1;
    }

    public int getTabState(String tab) {
        return getModuleState(tab);
    }

    public int getStatus(String key) {
        return getModuleState(key);
    }

    public int getInt(String key) {
        return getModuleState(key);
    }

    public int getIntConfig(String key) {
        return getModuleState(key);
    }

    /** Whether the mode's rules name the module. */
    public boolean containsModule(String module) {
        return TeenagersModePrefs.Config.contains(module);
    }

    public boolean hasKey(String key) {
        return containsModule(key);
    }

    /** Whether the mode is on and closes the module. */
    public boolean isRestricted(String module) {
        return getModuleState(module) == 0;
    }

    public boolean isEnabled(String module) {
        return isRestricted(module);
    }

    public boolean isEnabledFor(String module) {
        return isRestricted(module);
    }

    public boolean isLimited(String module) {
        return isRestricted(module);
    }

    public boolean isBlocked(String module) {
        return isRestricted(module);
    }

    public boolean isForbidden(String module) {
        return isRestricted(module);
    }

    public boolean isModuleLimited(String module) {
        return isRestricted(module);
    }

    public boolean isPageLimited(String module) {
        return isRestricted(module);
    }

    public boolean isModuleHidden(String module) {
        return isRestricted(module);
    }

    public boolean isModuleEnabled(String module) {
        return isRestricted(module);
    }

    public boolean isModeEnabled(String module) {
        return isRestricted(module);
    }

    public boolean isFeatureEnabled(String module) {
        return isRestricted(module);
    }

    public boolean isTeenagerMode(String module) {
        return isRestricted(module);
    }

    public boolean isTeenagerModeEnabled(String module) {
        return isRestricted(module);
    }

    public boolean shouldIntercept(String module) {
        return isRestricted(module);
    }

    /** Marks the app's requests as made in the mode. */
    public void applyParams(Map<String, String> params) {
        params.put("teenagers_mode", isEnabled() ? "1" : "0");
    }

    /** Whether the address is one of the mode's own pages. */
    public boolean isTeenagersUrl(String url) {
        return url != null && (url.startsWith(PAGE_URI) || url.startsWith("bilibili://main/teenagersmode"));
    }

    /** Opens the mode's page (turn on or off, change the password). */
    public void enter(Context context) {
        open(context, PAGE_URI);
    }

    public void openTeenagerPage(Context context) {
        enter(context);
    }

    public void startForResult(Activity activity, int requestCode) {
        Router.global().with(activity).forResult(requestCode).open(PAGE_URI);
    }

    /** Opens the page that tells the user this part of the app is closed in the mode. */
    public void openInterceptPage(Context context) {
        open(context, INTERCEPT_URI);
    }

    public void redirectToInterceptPage(Context context) {
        openInterceptPage(context);
    }

    public void intercept(Context context) {
        openInterceptPage(context);
    }

    public void showLock(Context context) {
        openInterceptPage(context);
    }

    public void showRestriction(Context context) {
        openInterceptPage(context);
    }

    public void showLimitDialog(Context context) {
        openInterceptPage(context);
    }

    public void showBlockDialog(Context context) {
        openInterceptPage(context);
    }

    private static void open(Context context, String uri) {
        Router.RouteBuilder route = Router.global().with(context);
        if (!(context instanceof Activity)) {
            route.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        route.open(uri);
    }

    public synchronized void addListener(ForegroundListener listener) {
        listeners.put(listener, null);
    }

    public synchronized void addListener(ForegroundListener listener, String module) {
        listeners.put(listener, module);
    }

    public void register(ForegroundListener listener, String module) {
        addListener(listener, module);
    }

    public synchronized void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    public void unregister(ForegroundListener listener) {
        removeListener(listener);
    }

    /** Turns the mode on or off and tells the listeners whose module the change touches. */
    public void setEnabled(Context context, boolean enabled) {
        Map<ForegroundListener, String> told;
        synchronized (this) {
            told = new LinkedHashMap<>(listeners);
        }
        TeenagersModePrefs.setEnabled(context, enabled);
        for (Map.Entry<ForegroundListener, String> entry : told.entrySet()) {
            String module = entry.getValue();
            if (module == null || TeenagersModePrefs.Config.getInt(module, 0) == 0) {
                ForegroundListener listener = entry.getKey();
                listener.onModeChanged(enabled);
                listener.onStateChanged(enabled, enabled);
                listener.onForegroundChanged(enabled);
                listener.onForeground(enabled);
            }
        }
    }

    /** Tells every listener that the app came to (true) or left (false) the foreground. */
    public void setForeground(boolean foreground) {
        Map<ForegroundListener, String> told;
        synchronized (this) {
            told = new LinkedHashMap<>(listeners);
        }
        for (ForegroundListener listener : told.keySet()) {
            listener.onForegroundChanged(foreground, false);
            listener.onStartChanged(foreground);
            listener.onBackgroundChanged(!foreground);
            if (foreground) {
                listener.onForeground(true, false);
            } else {
                listener.onBackground(true);
            }
        }
    }

    /**
     * Hears teenagers mode and the app's foreground. A mode change comes as onModeChanged(on),
     * onStateChanged(on, on), onForegroundChanged(on) and onForeground(on); the foreground as
     * onForegroundChanged(inFront, false), onStartChanged(inFront), onBackgroundChanged(!inFront)
     * and onForeground(true, false) or onBackground(true). Each does nothing unless overridden.
     */
    public interface ForegroundListener {
        default void onModeChanged(boolean enabled) {
        }

        default void onStateChanged(boolean enabled, boolean modeOn) {
        }

        default void onForegroundChanged(boolean enabled) {
        }

        default void onForeground(boolean enabled) {
        }

        default void onForegroundChanged(boolean foreground, boolean canceled) {
        }

        default void onStartChanged(boolean started) {
        }

        default void onBackgroundChanged(boolean background) {
        }

        default void onForeground(boolean foreground, boolean changed) {
        }

        default void onBackground(boolean background) {
        }
    }
}
