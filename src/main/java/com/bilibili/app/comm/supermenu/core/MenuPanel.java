/*
 * The common surface of MenuDialog and MenuView: callers set the title, scene, spmid, groups and
 * listeners, then show, dismiss or cancel the panel. Its annotation restricts it to library scope.
 */
package com.bilibili.app.comm.supermenu.core;

import android.support.annotation.RestrictTo;

import app.player.OnMenuItemClickListener;
import app.player.OnMenuVisibilityChangeListener;

import com.bilibili.lib.sharewrapper.ShareCallbacks;

import java.util.List;

import static android.support.annotation.RestrictTo.Scope.LIBRARY;

@RestrictTo(LIBRARY)
public interface MenuPanel {

    boolean isShowing();

    void show();

    void dismiss();

    void cancel();

    void setPrimaryTitle(String title);

    void setScene(String scene);

    void setSpmid(String spmid);

    void setMenus(List<MenuGroup2> menus);

    void setOnMenuItemClickListener(OnMenuItemClickListener clickListener);

    void setOnMenuVisibilityChangeListener(OnMenuVisibilityChangeListener visibilityListener);

    void setShareCallBack(ShareCallbacks.ShareCallback shareCallback);
}
