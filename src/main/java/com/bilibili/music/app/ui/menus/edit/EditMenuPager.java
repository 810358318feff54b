/*
 * Routing descriptor for EditMenuFragment. getBundle packs folder and shortCut under fixed keys.
 * bind and restoreInstance write those keys back onto the fragment's folder and returnResult
 * fields, and saveInstance uses the same keys, so a saved state round-trips. A URI can set only
 * the shortCut flag.
 */
package com.bilibili.music.app.ui.menus.edit;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.Pager;

import com.bilibili.music.app.domain.favorite.FavoriteFolder;

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
public class EditMenuPager implements Pager<EditMenuFragment> {
    public static final String FOLDER = "folder";
    public static final String SHORT_CUT = "shortCut";
    @Nullable
    public FavoriteFolder folder;
    public boolean shortCut;

    /**
     * Needed by restoreInstance, which creates an empty pager only to call bind.
     */
    public EditMenuPager() {
    }

    public EditMenuPager(@Nullable FavoriteFolder folder, boolean shortCut) {
        this.folder = folder;
        this.shortCut = shortCut;
    }

    public static void saveInstance(@NonNull EditMenuFragment editMenuFragment, @NonNull Bundle bundle) {
        bundle.putParcelable(FOLDER, editMenuFragment.folder);
        // The SHORT_CUT key carries the fragment's returnResult flag, not a field named shortCut.
        bundle.putBoolean(SHORT_CUT, editMenuFragment.returnResult);
    }

    public static void restoreInstance(@NonNull EditMenuFragment editMenuFragment, @NonNull Bundle bundle) {
        new EditMenuPager().bind(editMenuFragment, bundle);
    }

    @Override
    public void bind(@NonNull EditMenuFragment editMenuFragment, @NonNull Bundle bundle) {
        editMenuFragment.folder = bundle.getParcelable(FOLDER);
        editMenuFragment.returnResult = bundle.getBoolean(SHORT_CUT);
    }

    @Override
    public void bind(@NonNull EditMenuFragment editMenuFragment, @NonNull Uri uri) {
        String param = uri.getQueryParameter(SHORT_CUT);
        // A missing parameter leaves returnResult unchanged. Boolean.valueOf is true only for
        // "true" (ignoring case), so any other text sets it to false. The folder is never read
        // from a URI.
        if (param != null) {
            editMenuFragment.returnResult = Boolean.valueOf(param);
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(FOLDER, folder);
        bundle.putBoolean(SHORT_CUT, shortCut);
        return bundle;
    }

    @Override
    public String getName() {
        return EditMenuFragment.class.getName();
    }

    @Override
    public boolean needLogin() {
        return false;
    }
}
