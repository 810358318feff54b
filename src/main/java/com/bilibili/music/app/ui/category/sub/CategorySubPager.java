/*
 * Carries a category id into CategorySubPageFragment. It writes cateId into a Bundle under the key
 * "cateId", and binds that key back onto the fragment from either a Bundle or a Uri query
 * parameter.
 */
package com.bilibili.music.app.ui.category.sub;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.Pager;

@Keep
public class CategorySubPager implements Pager<CategorySubPageFragment> {

    public static final String CATE_ID = "cateId";
    public int cateId;

    public CategorySubPager(int cateId) {
        this.cateId = cateId;
    }

    public CategorySubPager() {
    }

    public static void saveInstance(@NonNull CategorySubPageFragment fragment, @NonNull Bundle savedInstanceState) {
        savedInstanceState.putInt(CATE_ID, fragment.cateId);
    }

    /**
     * The no-argument instance exists only to run bind on the saved Bundle.
     */
    public static void restoreInstance(@NonNull CategorySubPageFragment fragment, @NonNull Bundle savedInstanceState) {
        new CategorySubPager().bind(fragment, savedInstanceState);
    }

    @Override
    public void bind(@NonNull CategorySubPageFragment fragment, @NonNull Bundle bundle) {
        // Bundle.getInt yields 0 when the key is absent.
        fragment.cateId = bundle.getInt(CATE_ID);
    }

    @Override
    public void bind(@NonNull CategorySubPageFragment fragment, @NonNull Uri uri) {
        // A missing parameter leaves the fragment's cateId unchanged. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        String cateId = uri.getQueryParameter(CATE_ID);
        if (cateId != null) {
            fragment.cateId = Integer.valueOf(cateId);
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle args = new Bundle();
        args.putInt(CATE_ID, cateId);
        return args;
    }

    @Override
    public String getName() {
        return CategorySubPageFragment.class.getName();
    }

    @Override
    public boolean needLogin() {
        return false;
    }
}
