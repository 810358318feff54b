package com.bilibili.bplus.im.communication;

import android.content.Context;

import app.player.BadgeInfo;
import app.player.ChatManager;
import app.player.ContextInitializer;
import app.player.UriDispatcher;

import com.bilibili.lib.homepage.startdust.menu.AnimatorParamProvider;
import com.bilibili.lib.homepage.startdust.menu.BadgeProvider;
import com.bilibili.lib.router.Router;

/**
 * The messages entry of the home page's top menu (action://link/home/menu): its badge is the
 * number of unread messages, kept up to date as messages come and are read; choosing it opens the
 * message center.
 */
public class IMMenuItem implements BadgeProvider {
    private static final String MENU_URI = "action://link/home/menu";

    private final Context context;

    public IMMenuItem(Context context) {
        this.context = context;
    }

    /** The badge of this many unread messages: their number, or none. */
    public static BadgeInfo getMenuBadge(int unreadCount) {
        return unreadCount > 0 ? BadgeInfo.create(unreadCount, BadgeInfo.TYPE_NUMBER) : BadgeInfo.EMPTY;
    }

    @Override
    public ContextInitializer getBadge() {
        return new ContextInitializer() {
            @Override
            public void initialize(Context context) {
                ChatManager.getInstance().setListener(new ChatManager.ConversationListener() {
                    @Override
                    public void onCountChanged(int count) {
                        UriDispatcher.getInstance().dispatch(MENU_URI, getMenuBadge(count));
                    }
                });
                ChatManager.getInstance().notifyListener();
            }
        };
    }

    @Override
    public void consumeBadge() {
        Router.getGlobal().withContext(context).open("activity://link/im-home");
    }

    @Override
    public AnimatorParamProvider getAnimatorProvider() {
        return null;
    }
}
