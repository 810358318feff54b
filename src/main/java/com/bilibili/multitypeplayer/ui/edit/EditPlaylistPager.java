/*
 * Carries the four arguments of a PlaylistEditFragment (title, attr, edit type and playlist id)
 * between the fragment's fields, a Bundle and URI query parameters. A caller builds an instance
 * with values and getBundle packs them under the four key constants. The two bind overloads copy a
 * Bundle or a URI back onto the fragment. saveInstance and restoreInstance form a pair that writes
 * and reads the same keys, so every method here depends on those constants staying identical.
 */
package com.bilibili.multitypeplayer.ui.edit;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.Pager;

@Keep
public class EditPlaylistPager implements Pager<PlaylistEditFragment> {
    /**
     * getBundle, saveInstance and both bind overloads all use these keys, so renaming one breaks
     * the round trip between them.
     */
    public static final String M_TITLE = "mTitle";
    public static final String M_ATTR = "mAttr";
    public static final String M_EDIT_TYPE = "mEditType";
    public static final String PLAYLIST_ID = "playlistId";

    public String mTitle;
    public int mAttr;
    public int mEditType;
    public long playlistId;

    /**
     * restoreInstance uses this constructor only to reach bind, so the fields keep their default
     * values.
     */
    public EditPlaylistPager() {
    }

    public EditPlaylistPager(
            String mTitle,
            int mAttr,
            int mEditType,
            long playlistId
    ) {
        this.mTitle = mTitle;
        this.mAttr = mAttr;
        this.mEditType = mEditType;
        this.playlistId = playlistId;
    }

    /**
     * Writes the fragment's current fields, not this pager's fields, in the same layout that
     * restoreInstance reads back.
     */
    public static void saveInstance(@NonNull PlaylistEditFragment obj, @NonNull Bundle bundle) {
        bundle.putString(M_TITLE, obj.title);
        bundle.putInt(M_ATTR, obj.attr);
        bundle.putInt(M_EDIT_TYPE, obj.mode);
        bundle.putLong(PLAYLIST_ID, obj.playlistId);
    }

    public static void restoreInstance(@NonNull PlaylistEditFragment obj, @NonNull Bundle bundle) {
        new EditPlaylistPager().bind(obj, bundle);
    }

    @Override
    public void bind(@NonNull PlaylistEditFragment obj, @NonNull Bundle bundle) {
        obj.title = bundle.getString(M_TITLE);
        obj.attr = bundle.getInt(M_ATTR);
        obj.mode = bundle.getInt(M_EDIT_TYPE);
        obj.playlistId = bundle.getLong(PLAYLIST_ID);
    }

    @Override
    public void bind(@NonNull PlaylistEditFragment obj, @NonNull Uri uri) {
        String mTitleStr = uri.getQueryParameter(M_TITLE);
        if (mTitleStr != null) {
            obj.title = mTitleStr;
        }
        String mAttrStr = uri.getQueryParameter(M_ATTR);
        if (mAttrStr != null) {
            obj.attr = Integer.valueOf(mAttrStr);
        }
        String mEditTypeStr = uri.getQueryParameter(M_EDIT_TYPE);
        if (mEditTypeStr != null) {
            obj.mode = Integer.valueOf(mEditTypeStr);
        }
        String playlistIdStr = uri.getQueryParameter(PLAYLIST_ID);
        if (playlistIdStr != null) {
            obj.playlistId = Long.valueOf(playlistIdStr);
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(M_TITLE, mTitle);
        bundle.putInt(M_ATTR, mAttr);
        bundle.putInt(M_EDIT_TYPE, mEditType);
        bundle.putLong(PLAYLIST_ID, playlistId);
        return bundle;
    }

    @Override
    public String getName() {
        // This literal matches PlaylistEditFragment's fully qualified name in this package, so it
        // must be edited by hand if the class moves.
        return "com.bilibili.multitypeplayer.ui.edit.PlaylistEditFragment";
    }

    @Override
    public boolean needLogin() {
        return false;
    }
}
