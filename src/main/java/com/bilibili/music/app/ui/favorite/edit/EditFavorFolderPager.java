/*
 * Carries the four arguments of the folder-editing screen and copies them into
 * EditFavoriteFragment's package-visible fields. A caller builds it with values, and getBundle
 * packs them under the public key constants. On the receiving side, bind fills the fragment from a
 * Bundle or from a Uri's query, and saveInstance and restoreInstance reuse the same keys for a
 * round trip. getName names the target fragment class, and needLogin requires a signed-in user.
 */
package com.bilibili.music.app.ui.favorite.edit;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.Pager;

@Keep
public class EditFavorFolderPager implements Pager<EditFavoriteFragment> {

    /**
     * These keys are shared by getBundle, both bind methods and saveInstance, so changing one
     * changes every path together.
     */
    public static final String COLLECTION_ID = "collectionId";
    public static final String TITLE = "title";
    public static final String IS_OPEN = "isOpen";
    public static final String IS_DEFAULT = "isDefault";

    public long collectionId;
    public String title;
    public int isOpen;
    public int isDefault;

    public EditFavorFolderPager(long collectionId, String title,int isOpen,int isDefault) {
        this.collectionId = collectionId;
        this.title = title;
        this.isOpen=isOpen;
        this.isDefault=isDefault;
    }

    /**
     * The no-arg form lets restoreInstance reach bind without any field values.
     */
    public EditFavorFolderPager() {

    }

    public static void saveInstance(@NonNull EditFavoriteFragment fragment, @NonNull Bundle inState) {
        inState.putLong(COLLECTION_ID, fragment.collectionId);
        inState.putString(TITLE, fragment.title);
        inState.putInt(IS_OPEN, fragment.isOpen);
        inState.putInt(IS_DEFAULT, fragment.isDefault);
    }

    public static void restoreInstance(@NonNull EditFavoriteFragment fragment, @NonNull Bundle savedState) {
        new EditFavorFolderPager().bind(fragment, savedState);
    }

    @Override
    public void bind(@NonNull EditFavoriteFragment fragment, @NonNull Bundle savedState) {
        // A missing key leaves 0 for the numbers and null for the title, since those are the
        // defaults of Bundle's getters.
        fragment.collectionId = savedState.getLong(COLLECTION_ID);
        fragment.title = savedState.getString(TITLE);
        fragment.isOpen = savedState.getInt(IS_OPEN);
        fragment.isDefault = savedState.getInt(IS_DEFAULT);
    }

    @Override
    public void bind(@NonNull EditFavoriteFragment fragment, @NonNull Uri uri) {
        String collectionId = uri.getQueryParameter(COLLECTION_ID);
        // Each parameter is applied only when present, so absent ones keep the fragment's current
        // value. A non-numeric value makes Long.valueOf or Integer.valueOf throw
        // NumberFormatException.
        if (collectionId != null) fragment.collectionId = Long.valueOf(collectionId);

        String title = uri.getQueryParameter(TITLE);
        if (title != null) fragment.title = title;

        String isOpen = uri.getQueryParameter(IS_OPEN);
        if (isOpen != null) fragment.isOpen = Integer.valueOf(isOpen);

        String isDefault = uri.getQueryParameter(IS_DEFAULT);
        if (isDefault != null) fragment.isDefault = Integer.valueOf(isDefault);
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong(COLLECTION_ID, this.collectionId);
        bundle.putString(TITLE, this.title);
        bundle.putInt(IS_OPEN, this.isOpen);
        bundle.putInt(IS_DEFAULT, this.isDefault);
        return bundle;
    }

    @Override
    public String getName() {
        return "com.bilibili.music.app.ui.favorite.edit.EditFavoriteFragment";
    }

    @Override
    public boolean needLogin() {
        return true;
    }


}
