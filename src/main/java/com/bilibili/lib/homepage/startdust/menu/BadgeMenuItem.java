/*
 * Base for toolbar menu items whose action view shows a badge delivered through UriDispatcher.
 * onCreateMenu validates the configuration and registers a listener under config.badgeId. It then
 * adds a MenuActionView item with the configured title and icon, starts an optional Lottie
 * animation, and passes the context to the subclass's ContextInitializer. Incoming badge events
 * are stored and drawn on that action view, and onPrepareMenu unregisters the listener. The menu
 * captured in onCreateMenu is shared by showBadge2 and resetBadge, and both do nothing until it is
 * set.
 */
package com.bilibili.lib.homepage.startdust.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import app.player.BadgeInfo;
import app.player.ContextInitializer;
import app.player.UriDispatcher;

import com.bilibili.lib.homepage.widget.MenuActionView;

import tv.danmaku.android.log.BLog;

public abstract class BadgeMenuItem extends BaseMenuItem {
    protected Config2 config;
    private Context context;
    @Nullable
    private Menu menu;
    @Nullable
    private BadgeInfo badge;

    public BadgeMenuItem(@NonNull Context context, @NonNull Config2 config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateMenu(menu, menuInflater);
        // Stored so that later badge events and resets can reach this item's action view.
        this.menu = menu;
        ContextInitializer contextInitializer = getBadgeDrawable();
        AnimatorParamProvider animatorParamProvider = getAnimatorProvider();
        // Both checks run before registering, so an invalid configuration throws without leaving a
        // listener in the dispatcher.
        if(contextInitializer == null) {
            throw new IllegalArgumentException("the result of forBadgeServer() must be NoNull.");
        }
        if (TextUtils.isEmpty(config.badgeId)) {
            throw new IllegalArgumentException("the id of badge server must be NoNull.");
        }
        UriDispatcher.getInstance().register(config.badgeId, badgeListener);
        MenuActionView view = new MenuActionView(context);
        view.setTitle(config.title);
        view.setIcon(config.iconUrl, config.icon);
        // The id comes from getItemId, the same id showBadge2 later uses to find this item; the
        // action view is always shown in the bar.
        MenuItem item = menu.add(Menu.NONE, getItemId(), Menu.NONE, config.title);
        item.setActionView(view);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (animatorParamProvider != null) {
            view.startLottieAnimator(animatorParamProvider.getAnimatorParam());
        }

        // Called last, once the item and its action view are already in the menu.
        contextInitializer.initialize(context);
    }

    @Override
    @CallSuper
    public void onPrepareMenu(Menu menu) {
        super.onPrepareMenu(menu);
        // Uses the same emptiness check as onCreateMenu, so an empty id skips the dispatcher
        // entirely.
        if (!TextUtils.isEmpty(config.badgeId)) {
            UriDispatcher.getInstance().unregister(config.badgeId, badgeListener);
        }
    }

    /**
     * Caches the latest badge, which may be null, and draws it on the action view immediately.
     */
    private UriDispatcher.UriListener badgeListener = new UriDispatcher.UriListener() {
        @Override
        public void onUriEvent(String s, @Nullable BadgeInfo badgeInfo) {
            badge = badgeInfo;
            BLog.dfmt(getLogTag(), "receive badge: %s", badge);
            showBadge2(badge);
        }
    };

    /**
     * By default there is no animation; subclasses return a provider to make onCreateMenu start
     * one.
     */
    @Nullable
    public AnimatorParamProvider getAnimatorProvider() {
        return null;
    }

    /**
     * Looks up the item by getItemId in the stored menu. If the menu or the item is missing,
     * nothing is drawn, but an action view of any other type throws.
     */
    protected void showBadge2(@Nullable BadgeInfo badgeInfo) {
        if(menu != null) {
            MenuItem item = menu.findItem(getItemId());
            if(item != null) {
                View actionView = item.getActionView();
                if(actionView instanceof MenuActionView) {
                    ((MenuActionView) actionView).showBadge(badgeInfo);
                } else {
                    throw new IllegalArgumentException("the action view must be MenuBadgeActionView");
                }
            }
        }
    }

    /**
     * Takes the item directly instead of looking it up, yet still does nothing unless onCreateMenu
     * has stored a menu first.
     */
    protected void resetBadge(@Nullable MenuItem item) {
        if(menu != null) {
            if(item != null){
                View actionView = item.getActionView();
                if(actionView instanceof MenuActionView) {
                    ((MenuActionView) actionView).resetView();
                } else {
                    throw new IllegalArgumentException("the action view must be MenuBadgeActionView");
                }
            }
        }
    }

    protected abstract String getLogTag();

    /**
     * Must be non-null by the time onCreateMenu runs, or that method throws.
     */
    @Nullable
    public abstract ContextInitializer getBadgeDrawable();

    public static final class Config2 {
        @Nullable
        public Drawable icon;
        public @Nullable
        String iconUrl;
        /**
         * Keys the dispatcher registration and, in DynamicMenuItem, the menu item id; onCreateMenu
         * requires it to be non-empty.
         */
        @Nullable
        public String badgeId;
        public int badgeNumber;
        public int badgeType;
        @Nullable
        public String title;
        public @Nullable
        String lottieJson;
        public @Nullable
        String animatorIcon;
        @Nullable
        public String badge;
        @Nullable
        public String reportId;
        @Nullable
        public String reportName;
        public int reportType;
        @Nullable
        public String reportPosition;
    }
}
