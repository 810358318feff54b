/*
 * Describes how to open VipCenterFragment and carries its UserInfo between caller, fragment and
 * saved state under the single key M_USER. getBundle serializes mUser into the opening arguments,
 * saveInstance writes the fragment's userInfo into saved state, and restoreInstance reads it back
 * through bind using a fresh pager. Opening requires login, and binding from a URI does nothing.
 */
package com.bilibili.music.app.ui.business;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.Pager;

import com.bilibili.music.app.domain.mine.UserInfo;

@Keep
public class MonthCardCenterPager implements Pager<VipCenterFragment> {
    public static final String M_USER = "mUser";

    public UserInfo mUser;

    public MonthCardCenterPager(UserInfo mUser) {
        this.mUser = mUser;
    }

    public MonthCardCenterPager() {
    }

    public static void saveInstance(@NonNull VipCenterFragment fragment, @NonNull Bundle savedInstanceState) {
        savedInstanceState.putSerializable(M_USER, fragment.userInfo);
    }

    public static void restoreInstance(@NonNull VipCenterFragment fragment, @NonNull Bundle savedInstanceState) {
        new MonthCardCenterPager().bind(fragment, savedInstanceState);
    }

    @Override
    public void bind(@NonNull VipCenterFragment fragment, @NonNull Bundle savedInstanceState) {
        // A bundle without the key leaves userInfo null, which makes the fragment fetch user info
        // in onViewCreated.
        fragment.userInfo = (UserInfo) savedInstanceState.getSerializable(M_USER);
    }

    @Override
    public void bind(@NonNull VipCenterFragment fragment, @NonNull Uri uri) {

    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(M_USER, mUser);
        return bundle;
    }

    @Override
    public boolean needLogin() {
        return true;
    }

    @Override
    public String getName() {
        return "com.bilibili.music.app.ui.business.VipCenterFragment";
    }
}
