/*
 * The main activity hosts a DrawerLayout whose start drawer belongs to a navigation fragment, and
 * it adds the main fragments when they are missing. onCreate registers theme-registry and sign-out
 * listeners and stores the launch intent; onDestroy removes the listeners. openDrawer closes the
 * start drawer, hide opens it, and refresh toggles between the two. The back key first closes an
 * open drawer, then lets the navigation fragment's page manager consume it, and only exits on a
 * second press within two seconds.
 */
package tv.danmaku.bili;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import app.player.ApmReporter;
import app.player.Callback4;
import app.player.CallbackRegistry;
import app.player.ColorSwitchable;
import app.player.DrawerPageManager;
import app.player.EventBusProvider;
import app.player.ExitHelper;
import app.player.LoginChecker2;
import com.squareup.otto.Bus;
import app.player.NetworkMonitor;
import app.player.ShortcutManager;
import app.player.StartupTracker;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseAppCompatActivity;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.bili.report.platform.misaka.apm.api.MisakaApm;
import tv.danmaku.bili.router.RouterHelper2;
import tv.danmaku.bili.ui.main2.IntentListener;
import tv.danmaku.bili.ui.main2.MainFragment;
import tv.danmaku.bili.ui.main2.MainFragments;
import tv.danmaku.bili.ui.main2.NavigationFragmentV2;
import tv.danmaku.bili.ui.theme.ThemeManager;
import tv.danmaku.bili.ui.theme.ThemeManager2;
import tv.danmaku.bili.utils.CrashReporter;

public class MainActivityV2
        extends BaseAppCompatActivity
        implements DrawerLayout.DrawerListener, Callback4, ColorSwitchable, EventBusProvider, ThemeManager2.ThemeListener {
    /**
     * The otto Bus returned through getBus for EventBusProvider.
     */
    private final Bus logger = new Bus("MainActivity");
    private DrawerLayout drawerLayout;
    /**
     * Time in ms of the last back press that only showed the quit toast; it stays 0 until the
     * first such press.
     */
    private long lastBackPressTime;
    private LoginChecker2 activityResultHandler;
    /**
     * The intent that handlePendingRoute inspects. It is set in onCreate and onNewIntent and
     * cleared on every onResume.
     */
    private Intent pendingIntent;
    private CallbackRegistry.Listener themeListener = new CallbackRegistry.Listener() {
        // On each registry event, reapplies the status bar color, window background, task
        // description and theme, then adds or removes the shade view depending on whether the
        // night theme is active.
        @Override
        public void onEvent() {
            applyThemeColor();
            ThemeManager.setWindowBackground(MainActivityV2.this);
            ThemeManager.applyTaskDescription(MainActivityV2.this);
            ThemeUtils.updateTheme(MainActivityV2.this);
            if (ThemeManager.isNightTheme(MainActivityV2.this)) {
                addShadeView();
            } else {
                removeShadeView();
            }
        }
    };
    private com.bilibili.lib.account.subscribe.AccountListener signOutListener = new com.bilibili.lib.account.subscribe.AccountListener() {
        @Override
        public void onChange(Topic topic) {
            // The listener is subscribed only to SIGN_OUT, and it cycles the theme when that topic
            // arrives.
            if (topic == Topic.SIGN_OUT) {
                ThemeManager.cycleTheme(MainActivityV2.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("performance", "MainActivityV2 onCreate start");
        StartupTracer.startInitTrace();
        super.onCreate(savedInstanceState);
        // Created before anything else in setup so that onActivityResult can always delegate to
        // it.
        activityResultHandler = new LoginChecker2(this);
        setContentView(R.layout.bili_app_activity_main_v2);
        // Registered here and unregistered in onDestroy.
        CallbackRegistry.getInstance().register(themeListener);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        drawerLayout.addDrawerListener(this);
        // Adds the main fragments only when they are not already added, so re-creation does not
        // add them twice.
        initFragments();
        BiliAccount.getInstance(this).subscribe(signOutListener, Topic.SIGN_OUT);
        pendingIntent = getIntent();
        ApmReporter.reportDeviceInfo();
        // report apm event
        if (savedInstanceState == null) {
            reportLaunch();
        }
        StartupTracker.scheduleCdnTest();
        Log.e("performance", "MainActivityV2 onCreate end");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyThemeColor();
        // The listener is set before checkTheme, so the invalid, fake-file and checked callbacks
        // reach this activity until onDestroy clears it.
        ThemeManager2.getInstance(this).setListener(this);
        ThemeManager2.getInstance(this).checkTheme();
        // On a fresh start with no online network, the start drawer is opened.
        if (savedInstanceState == null) {
            if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                hide();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The returned value is not used.
        CrashReporter.getConfigInt(getApplicationContext(), -1);
        handlePendingRoute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so the next onResume can check its route.
        pendingIntent = intent;
        if (intent != null) {
            String tab = intent.getStringExtra("tab_name");
            // Only intents that name a tab reset the navigation fragment to its default page, pass
            // the intent to fragments and close the drawer.
            if (!TextUtils.isEmpty(tab)) {
                NavigationFragmentV2 navigationFragment = findNavigationFragment();
                if (navigationFragment != null) {
                    navigationFragment.openDefaultPage();
                }
                if (drawerLayout != null) {
                    // With a drawer present, the dispatch and close run 50 ms later through the
                    // drawer's message queue instead of immediately.
                    drawerLayout.postDelayed(() -> {
                        dispatchIntentToFragments(intent);
                        openDrawer();
                    }, 50L);
                } else {
                    dispatchIntentToFragments(intent);
                    openDrawer();
                }
            }
            // Shortcuts are updated for any non-null intent, whether or not it names a tab.
            ShortcutManager.getInstance().updateShortcuts(this);
        }
    }

    /**
     * Only fragments that implement IntentListener receive the intent.
     */
    private void dispatchIntentToFragments(Intent intent) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof IntentListener) {
                    ((IntentListener) fragment).handleIntent(intent);
                }
            }
        }
    }

    private void handlePendingRoute() {
        if (pendingIntent != null) {
            String route = pendingIntent.getStringExtra("route_uri_actual");
            // A case-insensitive match of this route opens the start drawer; any other route, or
            // none, does nothing.
            if ("bilibili://user_center".equalsIgnoreCase(route)) {
                hide();
            }
        }
        // Cleared on every path, so a later resume does not act on the same intent again.
        pendingIntent = null;
    }

    @Override
    public Bus getBus() {
        return logger;
    }

    @Override
    public void onDrawerSlide(@NotNull View drawerView, float slideOffset) {
    }

    /**
     * Tells the navigation fragment it is visible whenever the drawer finishes opening.
     */
    @Override
    public void onDrawerOpened(@NotNull View drawerView) {
        NavigationFragmentV2 navigationFragment = findNavigationFragment();
        if (navigationFragment != null) {
            navigationFragment.onShown();
        }
    }

    @Override
    public void onDrawerClosed(@NotNull View drawerView) {
        // MainFragment is notified before the navigation fragment's onHidden.
        notifyNavigationFragment();
        NavigationFragmentV2 navigationFragment = findNavigationFragment();
        if (navigationFragment != null) {
            navigationFragment.onHidden();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onThemeInvalid() {
        // An invalid theme is handled by cycling to another one.
        ThemeManager.cycleTheme(MainActivityV2.this);
    }

    @Override
    public void onThemeFileFake() {
        // A fake theme file shows a long toast and then finishes the activity.
        ToastHelper.showLong(getApplicationContext(),
                R.string.message_theme_fake_file);
        finish();
    }

    @Override
    public void onThemeChecked() {
    }

    /**
     * Closes the start drawer; back and menu handling use this to dismiss it. Nothing happens
     * before the layout is found.
     */
    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public void hide() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Toggles the drawer. If it is open, openDrawer closes it; if it is closed, hide opens it.
     */
    @Override
    public void refresh() {
        if (isDrawerOpen()) {
            openDrawer();
        } else {
            hide();
        }
    }

    /**
     * Calls MainFragment.onNavigationHidden only when a page manager exists, the manager reports
     * the main page as shown, and the fragment under the tag built for MainFragment is a
     * MainFragment.
     */
    public void notifyNavigationFragment() {
        DrawerPageManager controller = getNavigationState();
        if (controller == null)
            return;
        if (!controller.isMainPageShown())
            return;
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(DrawerPageManager.buildTag(MainFragment.class));
            if (fragment != null && fragment instanceof MainFragment) {
                ((MainFragment) fragment).onNavigationHidden();
            }
        }
    }

    /**
     * The drawer's account info has loaded: the main page's toolbar avatar and badges follow it.
     */
    public void onMineLoaded() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(DrawerPageManager.buildTag(MainFragment.class));
        if (fragment instanceof MainFragment) {
            ((MainFragment) fragment).updateToolbarAvatar();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the login checker first, before the relation-limit check below.
        activityResultHandler.onActivityResult(requestCode, resultCode, data);
        // The global Router entry must exist and be an Integer, since it is unboxed here. On a
        // match, the account refresh is passed to bolts.Task.callInBackground.
        int limitCode = (Integer) Router.getGlobal().get("action://relation/limit-request-code");
        if (requestCode == limitCode) {
            // The account refresh runs off the calling thread, and the returned task is not kept.
            bolts.Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    BiliAccount.getInstance(getApplicationContext()).refreshAccountInfo();
                    return null;
                }
            });
        }
    }

    private void initFragments() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // commitAllowingStateLoss lets the add go through even after state has been saved, and an
        // empty transaction is never committed.
        if (!MainFragments.isAdded(manager)) {
            MainFragments.add(transaction, new MainFragments());
        }
        if (!transaction.isEmpty()) {
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onNavigate() {
        RouterHelper2.startPage(this);
    }

    public LoginChecker2 getActivityResultHandler() {
        return activityResultHandler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            refresh();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        //if drawer is opened then close it
        if (isDrawerOpen()) {
            // Here openDrawer closes the open drawer, and the press goes no further.
            openDrawer();
            return;
        }

        DrawerPageManager controller = getNavigationState();
        // If the page manager consumes the press, the exit logic is skipped.
        if (controller != null && controller.handleBackPressed())
            return;

        // Example: a first press at t=10000 records the time and shows the toast. A press at
        // t=11500 is 1500 ms later, under 2000, so ExitHelper.onExit runs before the default back
        // handling. A press at t=12500 instead shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            ExitHelper.onExit(this, true);
            super.onBackPressed();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastHelper.showShort(this, R.string.quit_double_click);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the listener set in onPostCreate and removes the two listeners registered in
        // onCreate, before the base class is destroyed.
        ThemeManager2.getInstance(this).setListener((ThemeManager2.ThemeListener) null);
        BiliAccount.getInstance(this).unsubscribe(signOutListener, Topic.SIGN_OUT);
        CallbackRegistry
                .getInstance()
                .unregister(themeListener);
        super.onDestroy();
    }

    @Nullable
    private NavigationFragmentV2 findNavigationFragment() {
        // The tag is the navigation fragment's fully qualified class name. The result is null when
        // no fragment holds that tag.
        return (NavigationFragmentV2) getSupportFragmentManager()
                .findFragmentByTag("tv.danmaku.bili.ui.main2.NavigationFragmentV2");
    }

    @Nullable
    private DrawerPageManager getNavigationState() {
        NavigationFragmentV2 nav = findNavigationFragment();
        // Returns null when the navigation fragment is absent; every caller checks for this.
        return nav == null ? null : nav.getPageManager();
    }

    @Override
    public void setStatusBarColor(int color) {
        // Ignored until onCreate has found the drawer layout.
        if (drawerLayout != null) {
            StatusBarUtils.setColor(this, drawerLayout, color);
        }
    }

    private void applyThemeColor() {
        // Uses the theme's colorPrimary. It is called from onPostCreate and theme events, after
        // onCreate has set drawerLayout.
        StatusBarUtils.setColor(this, drawerLayout, ThemeUtils.getThemeAttrColor(this, R.attr.colorPrimary));
    }

    public boolean isAttached() {
        return super.isStopped();
    }

    public void reportLaunch() {
        // Sends a one-entry map with event "1" to MisakaApm.reportSampled under id 100015, along
        // with a function that always returns true.
        final String eventCode = "1";
        HashMap<String, String> info = new HashMap<>();
        info.put("event", eventCode);

        MisakaApm.reportSampled(100015l, info, false, 1, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return true;
            }
        });
    }
}
