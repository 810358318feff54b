/*
 * Gives actions a narrow view of one download entry: its id, its type tag and its preferred
 * quality.
 */
package com.bilibili.videodownloader.action;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

public final class ActionEntryHolder {

    /**
     * Null until setEntry is called, and every getter dereferences it, so a getter called first
     * throws a NullPointerException.
     */
    @Nullable private VideoDownloadEntry entry;

    public void setEntry(@NonNull VideoDownloadEntry entry) {
        this.entry = entry;
    }

    public String getEntryId() {
        return entry.getEntryId();
    }

    public String getTypeTag() {
        // Turns a null or empty tag into an empty string, so callers never receive null here.
        return !TextUtils.isEmpty(entry.mTypeTag) ? entry.mTypeTag : "";
    }

    public int getPreferredQuality() {
        return entry.mPreferredVideoQuality;
    }
}
