package app.player;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.bili.proc.ActivityLifecycleDispatcher;

/**
 * Page views of fragments: a tab of a ViewPager, a fragment shown or hidden, or a page named by its
 * caller. Each is shown and hidden through PageStatManager, as PageLifecycleTracker does for
 * activities; while its activity is paused, a shown page is hidden and comes back on resume.
 * Callers name the visibility call several ways; each does the same. A page that covers the
 * tracked ones (a drawer page) turns tracking off while it shows, and reports its own views. When
 * the app comes back from the background a new visit starts: listeners hear onReset.
 */
public final class ForegroundMonitor2 {
    private static final ForegroundMonitor2 INSTANCE = new ForegroundMonitor2();

    /** Fragment -> the page it shows now, with the name and params its caller gave, if any. */
    private final Map<Fragment, Page> pages = new WeakHashMap<>();
    private final List<ObservableScrollListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    /** Off while a page that its caller reports covers the tracked ones. */
    private boolean tracking = true;
    private boolean wentBackground;

    private ForegroundMonitor2() {
    }

    public static ForegroundMonitor2 getInstance() {
        return INSTANCE;
    }

    public static ForegroundMonitor2 get() {
        return INSTANCE;
    }

    public synchronized void init(Application app) {
        if (application == app) {
            return;
        }
        application = app;
        wentBackground = false;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                setActivityShown(activity, true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                setActivityShown(activity, false);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        ActivityLifecycleDispatcher.addActivityListener(visits);
    }

    /** The process's started activities, as the dispatcher counts them: none left is the background. */
    private final ActivityLifecycleDispatcher.ActivityCountListener visits = new ActivityLifecycleDispatcher.ActivityCountListener() {
        @Override
        public void onStartedCountChanged(Activity activity, int originCount, int destCount) {
            if (destCount == 0) {
                wentBackground = true;
            } else if (originCount == 0 && wentBackground) {
                wentBackground = false;
                for (ObservableScrollListener listener : listeners) {
                    listener.onReset();
                }
            }
        }

        @Override
        public void onCreatedCountChanged(Activity activity, int originCount, int destCount) {
        }
    };

    public void attach(Application app) {
        init(app);
    }

    /** The fragment's page shows or hides: its caller's name if it gave one, else its own. */
    public synchronized void onVisibilityChanged(Fragment fragment, boolean visible) {
        Page page = pages.get(fragment);
        if (page == null) {
            if (!(fragment instanceof TrackablePage) || !((TrackablePage) fragment).isTrackable()) {
                return;
            }
            TrackablePage trackable = (TrackablePage) fragment;
            page = new Page(trackable.getPageName(), trackable.getPageParams());
            pages.put(fragment, page);
        }
        page.visible = visible;
        page.show(fragment, visible && tracking);
    }

    /** Names the fragment's page; it is shown now if the fragment is on screen. */
    public synchronized void registerPage(Fragment fragment, String pageName, Bundle params) {
        Page old = pages.get(fragment);
        if (old != null && old.shown) {
            old.show(fragment, false);
        }
        Page page = new Page(pageName, params);
        pages.put(fragment, page);
        page.visible = fragment.isResumed() && fragment.getUserVisibleHint() && !fragment.isHidden();
        page.show(fragment, page.visible && tracking);
    }

    /** Names the fragment's page and shows it now. */
    public synchronized void trackPage(Fragment fragment, String pageName, Bundle params) {
        registerPage(fragment, pageName, params);
        onVisibilityChanged(fragment, true);
    }

    public void reportPageShow(Fragment fragment, String pageName, Bundle params) {
        trackPage(fragment, pageName, params);
    }

    public void setFragmentVisible(Fragment fragment, boolean visible) {
        onVisibilityChanged(fragment, visible);
    }

    public void setPageVisible(Fragment fragment, boolean visible) {
        onVisibilityChanged(fragment, visible);
    }

    public void onPageVisibilityChanged(Fragment fragment, boolean visible) {
        onVisibilityChanged(fragment, visible);
    }

    public void onFragmentVisibleChanged(Fragment fragment, boolean visible) {
        onVisibilityChanged(fragment, visible);
    }

    public void onUserVisibleHintChanged(Fragment fragment, boolean visible) {
        onVisibilityChanged(fragment, visible);
    }

    public void dispatchVisibility(Fragment fragment, boolean visible) {
        onVisibilityChanged(fragment, visible);
    }

    public void track(Fragment fragment, boolean visible) {
        onVisibilityChanged(fragment, visible);
    }

    public void setVisible(Fragment fragment, boolean visible) {
        onVisibilityChanged(fragment, visible);
    }

    /** The pager's selected tab is shown, the others hidden, as the user swipes. */
    public void track(final ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The adapter marks the new primary fragment when the pager lays the page out.
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        track(pager, pager.isShown());
                    }
                });
            }
        });
    }

    public void register(ViewPager pager) {
        track(pager);
    }

    /** The pager itself shows or hides: so does its selected tab. */
    public void track(ViewPager pager, boolean visible) {
        if (!(pager.getContext() instanceof FragmentActivity)) {
            return;
        }
        FragmentManager manager = ((FragmentActivity) pager.getContext()).getSupportFragmentManager();
        trackTabs(manager, pager, visible);
    }

    public void setTracking(ViewPager pager, boolean visible) {
        track(pager, visible);
    }

    public void setVisible(ViewPager pager, boolean visible) {
        track(pager, visible);
    }

    private void trackTabs(FragmentManager manager, ViewPager pager, boolean visible) {
        List<Fragment> fragments = manager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment == null) {
                continue;
            }
            View view = fragment.getView();
            if (view != null && view.getParent() == pager) {
                onVisibilityChanged(fragment, visible && fragment.getUserVisibleHint());
            } else if (fragment.isAdded()) {
                trackTabs(fragment.getChildFragmentManager(), pager, visible);
            }
        }
    }

    private synchronized void setActivityShown(Activity activity, boolean shown) {
        for (Map.Entry<Fragment, Page> entry : pages.entrySet()) {
            Page page = entry.getValue();
            if (page.visible && entry.getKey().getActivity() == activity) {
                page.show(entry.getKey(), shown && tracking);
            }
        }
    }

    /** Tracked pages hide while off, and those still visible on a resumed screen show again when on. */
    public synchronized void setTracking(boolean tracking) {
        this.tracking = tracking;
        for (Map.Entry<Fragment, Page> entry : pages.entrySet()) {
            Page page = entry.getValue();
            if (page.visible) {
                page.show(entry.getKey(), tracking && entry.getKey().isResumed());
            }
        }
    }

    /** The caller's own page is in front of the tracked ones, or leaves. */
    public void setForeground(boolean foreground) {
        setTracking(!foreground);
    }

    /**
     * A page view that its caller reports itself, under its key: shown (startType 0 a new visit,
     * 1 a return to it) or ended.
     */
    public void reportPv(String eventId, String key, int startType, Bundle extras, boolean show) {
        if (show) {
            PageStatManager.getInstance().onPageShow(key, eventId, extras, startType);
        } else {
            PageStatManager.getInstance().onPageHide(key);
        }
    }

    public void addListener(ObservableScrollListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ObservableScrollListener listener) {
        listeners.remove(listener);
    }

    /** Hears when a new visit of the app starts, after it was in the background. */
    public interface ObservableScrollListener {
        void onReset();
    }

    /** A page that its caller starts and stops by hand (a player's play time). */
    public static void startTracking(TrackablePage page, Map<String, String> params) {
        Bundle bundle = page.getPageParams() == null ? new Bundle() : new Bundle(page.getPageParams());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        PageStatManager.getInstance().onPageShow(keyOf(page), page.getPageName(), bundle, 0);
    }

    public static void stopTracking(TrackablePage page) {
        PageStatManager.getInstance().onPageHide(keyOf(page));
    }

    /** A page view whose times the caller measures itself: the start, then the end with its duration. */
    public static void reportPageStart(String eventId, long duration, String time, Map<String, String> params) {
        reportPageEvent("start", eventId, duration, time, params);
    }

    public static void reportPageEnd(String eventId, long duration, String time, Map<String, String> params) {
        reportPageEvent("end", eventId, duration, time, params);
    }

    private static void reportPageEvent(String state, String eventId, long duration, String time,
                                        Map<String, String> params) {
        Map<String, String> extras = new HashMap<>(params);
        extras.put("state", state);
        extras.put("duration", String.valueOf(duration));
        extras.put("time", time);
        EventReporter2.report(false, eventId, extras);
    }

    private static String keyOf(Object owner) {
        return owner.getClass().getName() + System.identityHashCode(owner);
    }

    private static final class Page {
        final String name;
        final Bundle params;
        /** What its caller last said. */
        boolean visible;
        /** Whether PageStatManager holds it as shown. */
        boolean shown;

        Page(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        void show(Fragment fragment, boolean show) {
            if (TextUtils.isEmpty(name) || show == shown) {
                return;
            }
            shown = show;
            if (show) {
                PageStatManager.getInstance().onPageShow(keyOf(fragment), name, params, 0);
            } else {
                PageStatManager.getInstance().onPageHide(keyOf(fragment));
            }
        }
    }
}
