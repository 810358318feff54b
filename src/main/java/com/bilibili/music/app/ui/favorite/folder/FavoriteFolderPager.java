/*
 * Carries the two fragment flags, `editMode` and `finishWhenBack`. They arrive either from the
 * constructor through `getBundle`, from a Bundle through `bind`, or from URI query parameters.
 * `saveInstance` and `restoreInstance` write and read the same keys, so the flags survive
 * recreation. `getName` names the fragment class to open, and no login is required.
 */
package com.bilibili.music.app.ui.favorite.folder;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.Pager;

@Keep
public class FavoriteFolderPager implements Pager<FavoriteFolderFragment> {

    public static final String EDIT_MODE = "editMode";
    public static final String FINISH_WHEN_BACK = "finishWhenBack";

    public boolean editMode;
    public boolean finishWhenBack;

    public FavoriteFolderPager(boolean editMode, boolean finishWhenBack) {
        this.editMode = editMode;
        this.finishWhenBack = finishWhenBack;
    }

    /**
     * No-arg form used by `restoreInstance` and leaving both flags false.
     */
    public FavoriteFolderPager() {}

    public static void saveInstance(@NonNull FavoriteFolderFragment fragment, @NonNull Bundle out) {
        out.putBoolean(EDIT_MODE, fragment.editMode);
        out.putBoolean(FINISH_WHEN_BACK, fragment.finishWhenBack);
    }

    public static void restoreInstance(@NonNull FavoriteFolderFragment fragment,
                                       @NonNull Bundle savedInstanceState) {
       new FavoriteFolderPager().bind(fragment, savedInstanceState);
    }

    @Override
    public void bind(@NonNull FavoriteFolderFragment fragment, @NonNull Bundle bundle) {
        // A missing key reads as false.
        fragment.editMode = bundle.getBoolean(EDIT_MODE);
        fragment.finishWhenBack = bundle.getBoolean(FINISH_WHEN_BACK);
    }

    @Override
    public void bind(@NonNull FavoriteFolderFragment fragment, @NonNull Uri uri) {
        // An absent parameter leaves the field unchanged. `Boolean.valueOf` yields true only for
        // "true" in any letter case, so any other value gives false.
        String editMode = uri.getQueryParameter(EDIT_MODE);
        if (editMode != null) {
            fragment.editMode = Boolean.valueOf(editMode);
        }
        String finishWhenBack = uri.getQueryParameter(FINISH_WHEN_BACK);
        if (finishWhenBack != null) {
            fragment.finishWhenBack = Boolean.valueOf(finishWhenBack);
        }
    }

    @Override
    public boolean needLogin(){
        return false;
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EDIT_MODE, editMode);
        bundle.putBoolean(FINISH_WHEN_BACK, finishWhenBack);
        return bundle;
    }


    @Override
    public String getName() {
        return "com.bilibili.music.app.ui.favorite.folder.FavoriteFolderFragment";
    }
}
