/*
 * Chooses, reuses or replaces the badge view for a BadgeInfo and a scene. show hides the current
 * view when there is nothing to display, and rebinds it when its class already matches the badge
 * type. Otherwise it hides the current view and builds a new one whose position strategy depends
 * on the scene. A new view gets its strategy first, then show attaches it to the container, then
 * bind positions it. bind before show would find no anchor in the strategy and do nothing.
 */
package com.bilibili.lib.homepage.widget.badge;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import app.player.BadgeInfo;

import tv.danmaku.android.log.BLog;

public class BadgeManager {

    /**
     * Scenes 0 and 1 select tab or menu placement for every type; scene 2 works only for mole
     * badges.
     */
    private int scene;
    private static final String TAG = "BadgeManager";

    public BadgeManager(int scene) {
        this.scene = scene;
    }

    // badge type: 0 none, 1 mole, 2 number, 3 picture
    public void show(@Nullable BadgeView currentView, View anchorView,
                     ViewGroup container,
                     @Nullable BadgeInfo badge,
                     int offset) {

        BLog.dfmt(TAG, "will show badge: %s", badge);
        // A number badge whose count is zero or less is treated like no badge at all.
        if (badge == null || badge.type == 0 ||
                (badge.type == 2 && badge.number <= 0)) {
            BLog.d(TAG, "detach when show cause badge null or NONE.");
            hide(currentView);
            return;
        }

        // A type outside 1 to 3 leaves currentView in place and creates nothing below.
        if (currentView != null) {
            if (badge.type == 1) {
                if (currentView instanceof MoleBadgeView) {
                    currentView.bind(badge, offset);
                    return;
                } else {
                    BLog.dfmt(TAG, "detach when show. current(%s) need(%s).",
                            currentView.getClass().getSimpleName(), "MoleBadgeView");
                    // hide releases the old view's strategy, which removes that view from its
                    // parent before a replacement is added.
                    currentView.hide();
                }
            } else if (badge.type == 2) {
                if (currentView instanceof NumberBadgeView) {
                    currentView.bind(badge, offset);
                    return;
                } else {
                    BLog.dfmt(TAG, "detach when show. current(%s) need(%s).",
                            currentView.getClass().getSimpleName(), "NumberBadgeView");
                    currentView.hide();
                }
            } else if (badge.type == 3) {
                if (currentView instanceof ImageBadgeView) {
                    currentView.bind(badge, offset);
                    return;
                } else {
                    BLog.dfmt(TAG, "detach when show. current(%s) need(%s).",
                            currentView.getClass().getSimpleName(), "ImageBadgeView");
                    currentView.hide();
                }
            }
        }

        BadgeView view = null;
        if (badge.type == 1) {
            BLog.d(TAG, "create MoleBadgeView");
            MoleBadgeView moleBadgeView = new MoleBadgeView(container.getContext());
            view = moleBadgeView;
            // Scene 2 moles use TabPositionStrategy and a 6 dp dot instead of the default 8 dp.
            if (scene == 2) {
                moleBadgeView.setStrategy(new TabPositionStrategy());
                moleBadgeView.setSize(6);
            } else {
                moleBadgeView.setStrategy(createStrategy());
            }
        } else if (badge.type == 2) {
            BLog.d(TAG, "create NumberBadgeView");
            view = new NumberBadgeView(container.getContext());
            view.setStrategy(createStrategy());
        } else if (badge.type == 3) {
            BLog.d(TAG, "create ImageBadgeView");
            view = new ImageBadgeView(container.getContext());
            view.setStrategy(createStrategy());
        }

        if (view != null) {
            view.show(anchorView, container);
            view.bind(badge, offset);
        }
    }

    public void show(@Nullable BadgeView currentView, View anchorView,
                     ViewGroup container,
                     @Nullable BadgeInfo badge) {
        show(currentView, anchorView, container, badge, 0);

    }


    public void hide(@Nullable BadgeView currentView) {
        if (currentView != null) {
            currentView.hide();
        }
    }

    private PositionStrategy createStrategy() {
        PositionStrategy strategy;
        if (scene == 0) {
            strategy = new TabBadgePositionStrategy();
        } else if (scene == 1) {
            strategy = new MenuPositionStrategy();
        } else {
            // Any scene other than 0 or 1 lands here, so a number or picture badge in scene 2
            // throws.
            throw new IllegalArgumentException("wrong scene type.");
        }
        return strategy;
    }

}
