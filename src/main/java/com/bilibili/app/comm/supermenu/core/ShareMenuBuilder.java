/*
 * Builds the share menu's groups from channel keys. addItem turns a known key into a ShareMenuItem
 * and files it in the inner list when ShareSupportChecker supports the channel, and in the outer
 * list otherwise. Custom items always go to the outer list. getGroups then returns either one
 * untitled group with all the items or up to two titled groups, skipping any list that is empty.
 * Static helpers map keys to items, test whether an item can be shared, and list the known channel
 * keys.
 */
package com.bilibili.app.comm.supermenu.core;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.AppResources17;

import com.bilibili.lib.sharewrapper.ShareSupportChecker;

import java.util.ArrayList;
import java.util.List;

public class ShareMenuBuilder implements MenuGroupProvider {

    /**
     * Items whose channel ShareSupportChecker supports, kept in insertion order.
     */
    private List<MenuItem2> innerItems = new ArrayList<>();
    /**
     * Items for unsupported channels, plus every custom item.
     */
    private List<MenuItem2> outerItems = new ArrayList<>();
    private Context context;
    private boolean singleGroup;

    public ShareMenuBuilder(Context context) {
        this.context = context;
    }

    /**
     * A null or empty key, or a key that createItem does not know, is dropped without error;
     * adding the same key twice gives two items.
     */
    public ShareMenuBuilder addItem(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            MenuItem2 item = createItem(context, channel);
            if (item != null) {
                if (ShareSupportChecker.isSupported(channel)) {
                    innerItems.add(item);
                } else {
                    outerItems.add(item);
                }
            }
        }
        return this;
    }

    /**
     * A null or empty array does nothing; each key goes through addItem, so order and filtering
     * match separate calls.
     */
    public ShareMenuBuilder addItems(String... channels) {
        if (channels != null && channels.length > 0) {
            for (String channel : channels) {
                addItem(channel);
            }
        }
        return this;
    }

    /**
     * Custom items skip both the support check and the key mapping, so any key is accepted, even
     * one that matches a known channel.
     */
    public ShareMenuBuilder addCustomItem(String key, @DrawableRes int iconRes, CharSequence title) {
        outerItems.add(new ShareMenuItem(context, key, iconRes, title));
        return this;
    }

    public ShareMenuBuilder setSingleGroup(boolean singleGroup) {
        this.singleGroup = singleGroup;
        return this;
    }

    /**
     * Builds new group objects on each call. In single mode the inner items come first: two inner
     * items and one custom item give one untitled group of three. Otherwise each non-empty list
     * gets its own titled group, inner before outer. A builder with only custom items therefore
     * yields one outer group, and an empty builder yields an empty list.
     */
    @Override
    public List<MenuGroup2> getGroups() {
        List<MenuGroup2> groups = new ArrayList<>();
        boolean innerEmpty = innerItems.isEmpty();
        boolean outerEmpty = outerItems.isEmpty();

        if (singleGroup) {
            List<MenuItem2> allItems = new ArrayList<>(innerItems);
            allItems.addAll(outerItems);
            if (!allItems.isEmpty()) {
                SimpleMenuGroup group = new SimpleMenuGroup(context);
                group.setItems(allItems);
                groups.add(group);
            }
        } else {
            if (!innerEmpty) {
                SimpleMenuGroup group = new SimpleMenuGroup(context, AppResources17.StringIds.super_menu_title_inner_share);
                group.setItems(innerItems);
                groups.add(group);
            }
            if (!outerEmpty) {
                SimpleMenuGroup group = new SimpleMenuGroup(context, AppResources17.StringIds.super_menu_title_outer_share);
                group.setItems(outerItems);
                groups.add(group);
            }
        }

        return groups;
    }

    /**
     * Returns null for any key the switch does not list, and addItem drops such keys. A null
     * channel makes the string switch throw NullPointerException.
     */
    @Nullable
    public static MenuItem2 createItem(Context context, String channel) {
        MenuItem2 item = null;
        switch (channel) {
            case "biliIm":
                item = new ShareMenuItem(context, channel, AppResources17.DrawableIds.bili_socialize_im, AppResources17.StringIds.bili_socialize_text__im);
                break;

            case "QQ":
                item = new ShareMenuItem(context, channel, AppResources17.DrawableIds.bili_socialize_qq_chat, AppResources17.StringIds.bili_socialize_text_qq_key);
                break;

            case "QZONE":
                item = new ShareMenuItem(context, channel, AppResources17.DrawableIds.bili_socialize_qq_zone, AppResources17.StringIds.bili_socialize_text_qq_zone_key);
                break;

            case "WEIXIN":
                item = new ShareMenuItem(context, channel, AppResources17.DrawableIds.bili_socialize_wx_chat, AppResources17.StringIds.bili_socialize_text_weixin_key);
                break;

            case "WEIXIN_MONMENT":
                item = new ShareMenuItem(context, channel, AppResources17.DrawableIds.bili_socialize_wx_moment, AppResources17.StringIds.bili_socialize_text_weixin_circle_key);
                break;

            case "SINA":
                item = new ShareMenuItem(context, channel, AppResources17.DrawableIds.bili_socialize_sina, AppResources17.StringIds.bili_socialize_text_sina_key);
                break;

            case "COPY":
                item = new ShareMenuItem(context, channel, AppResources17.DrawableIds.bili_socialize_copy, AppResources17.StringIds.bili_socialize_text_copy_url);
                break;

            case "GENERIC":
                item = new ShareMenuItem(context, channel, AppResources17.DrawableIds.bili_socialize_generic, AppResources17.StringIds.bili_socialize_text_others);
                break;

            case "biliDynamic":
                item = new ShareMenuItem(context, channel, AppResources17.DrawableIds.bili_socialize_dynamic, AppResources17.StringIds.bili_socialize_text_dynamic);
                break;
        }
        return item;
    }

    /**
     * An item is shareable when its id is non-empty and ShareSupportChecker either supports it or
     * counts it as a third-party channel, so a custom key can pass if the checker recognises it.
     */
    public static boolean isShareable(MenuItem2 item) {
        String channel = item.getId();
        return !TextUtils.isEmpty(channel) && (ShareSupportChecker.isSupported(channel) ||
                ShareSupportChecker.isThirdPartyChannel(channel));
    }

    /**
     * Every key that createItem maps, in menu order; a new array is returned on each call, so
     * callers may modify it.
     */
    public static String[] getAllChannels() {
        return new String[]{
                "biliDynamic",
                "biliIm",
                "QQ",
                "QZONE",
                "WEIXIN",
                "WEIXIN_MONMENT",
                "SINA",
                "COPY",
                "GENERIC"
        };
    }

    /**
     * The same keys as getAllChannels, in the same order, but without biliDynamic and biliIm.
     */
    public static String[] getDefaultChannels() {
        return new String[]{
                "QQ",
                "QZONE",
                "WEIXIN",
                "WEIXIN_MONMENT",
                "SINA",
                "COPY",
                "GENERIC"
        };
    }
}
