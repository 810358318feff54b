/*
 * Holds the settings row shown above a comment list: whether the entry, admin and deletion-log
 * controls are visible, plus the keyword, sort mode, list type and the set of modes the server
 * supports. Two inputs feed it. A config object, through applyConfig, decides entry visibility and
 * the stored admin and deletion-log flags. A cursor, through applyCursor, sets the type, modes and
 * sort mode once, and the keyword every time. Each input ends with refreshVisibility, which works
 * out the admin and deletion-log flags from sort mode, type and supported modes.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.support.annotation.NonNull;

import app.player.CommentRouter;
import app.player.GuardedMapper;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.model.BiliCommentConfig;
import com.bilibili.app.comm.comment2.model.BiliCommentCursor;

public final class CommentConfigViewModel extends CommentViewModel {
    public final ObservableBoolean entryVisible = new ObservableBoolean();
    public final ObservableBoolean delLogVisible = new ObservableBoolean();
    public final ObservableBoolean adminVisible = new ObservableBoolean();
    public final ObservableField<String> keyword = new ObservableField<>();
    public final ObservableInt sortMode = new ObservableInt();

    /**
     * Stays null until the first cursor is applied, and applyCursor reads null as "not yet
     * initialised". If a cursor carries a null supportMode, the next cursor initialises again.
     */
    public int[] modes;

    /**
     * Kept as it was when a config has no entry. Only the delete-history route in refreshAction
     * reads it.
     */
    private boolean showAdmin = true;
    private boolean showDelLog = false;

    public final ObservableInt type = new ObservableInt();

    /**
     * This is the same observable instance as the owning list's total count, so both view models
     * see the same number.
     */
    public final ObservableInt totalCount;

    public CommentConfigViewModel(Context context, CommentContext content,
                                  CommentViewModel.WatchDog watchDog, ObservableInt totalCount) {
        this(context, content, watchDog, totalCount, null);
    }

    public CommentConfigViewModel(Context context, CommentContext content,
                                  CommentViewModel.WatchDog watchDog, ObservableInt totalCount, BiliCommentConfig config) {
        super(context, content, watchDog);
        this.totalCount = totalCount;
        this.sortMode.set(0);
        applyConfig(config);
    }

    /**
     * A null config, or one whose entry flag is false, hides the entry and clears the deletion-log
     * flag but leaves showAdmin untouched. Visibility is recomputed at the end either way.
     */
    private void applyConfig(BiliCommentConfig config) {
        boolean entry = config != null && config.isShowEntry();
        if (entry) {
            entryVisible.set(true);
            showAdmin = config.isShowAdmin();
            showDelLog = config.mShowDelLog;
        } else {
            entryVisible.set(false);
            showDelLog = false;
        }
        refreshVisibility();
    }

    public void setModes(int[] modes) {
        this.modes = modes;
    }

    public int[] getModes() {
        return modes;
    }

    /**
     * Returns false when modes is null or empty. Otherwise it does a linear scan for an exact
     * match.
     */
    public boolean supportsMode(int mode) {
        boolean supported = false;
        int[] types = getModes();
        if (types == null || types.length == 0) return supported;
        for (int type : types) {
            if (type == mode) return true;
        }
        return supported;
    }

    /**
     * Example: modes {2, 3}, sort mode 1 and type 3 make manage mode true, so admin is shown and
     * the deletion log is hidden. With type 1, manage mode is false and hasBothModes makes
     * canManage true, so the deletion log is shown and admin is hidden.
     */
    public void refreshVisibility() {
        boolean isManage = isManageMode();
        boolean canManage = canManage();
        // These locals shadow the fields of the same name, so this method writes only the
        // observables and never changes the stored flags.
        boolean showDelLog = canManage && !isManage;
        boolean showAdmin = isManage;
        adminVisible.set(showAdmin);
        delLogVisible.set(showDelLog);
    }

    public void setType(int type) {
        this.type.set(type);
    }

    public int getType() {
        return type.get();
    }

    public void setKeyword(String keyword) {
        this.keyword.set(keyword);
    }

    public void setSortMode(int mode) {
        this.sortMode.set(mode);
    }

    public int getSortMode() {
        return sortMode.get();
    }


    private boolean canManage() {
        return isShowDelLog() || hasBothModes();
    }

    /**
     * True only when sort mode is 1, both modes 2 and 3 are supported, and the current type is 2
     * or 3.
     */
    private boolean isManageMode() {
        return getSortMode() == 1 &&
                hasBothModes() && (getType() == 3 ||
                getType() == 2);
    }

    public boolean isShowDelLog() {
        return showDelLog;
    }

    public boolean hasBothModes() {
        return supportsMode(3) &&
                supportsMode(2);
    }

    public boolean isNormalType() {
        int type = getType();
        return type == 1 ||
                type == 0;
    }

    public void addTypeListener(@NonNull Observable.OnPropertyChangedCallback callback) {
        type.addOnPropertyChangedCallback(callback);
    }

    public void removeTypeListener(@NonNull Observable.OnPropertyChangedCallback callback) {
        type.removeOnPropertyChangedCallback(callback);
    }

    final void setConfig(BiliCommentConfig config) {
        applyConfig(config);
    }

    /**
     * Type, modes and sort mode are taken from the cursor only while modes is still null. Later
     * cursors update just the keyword and visibility.
     */
    final void applyCursor(BiliCommentCursor cursor, Observable.OnPropertyChangedCallback callback) {
        if (cursor != null) {
            if (getModes() == null) {
                // The callback is detached around setType so that the type change made here does
                // not reach it. It is reattached straight after.
                removeTypeListener(callback);
                setType(cursor.mode);
                addTypeListener(callback);
                setModes(cursor.supportMode);
                // Sort mode is copied only for types other than 0 and 1. Otherwise it keeps its
                // current value, 0 by default.
                if (!isNormalType()) {
                    setSortMode(cursor.showType);
                }
            }
            setKeyword(cursor.name);
            refreshVisibility();
        }
    }

    /**
     * Opens the delete-history screen for the current thread, type and content, passing the stored
     * showAdmin flag.
     */
    public final GuardedMapper<Void, Void> refreshAction = new GuardedMapper<Void, Void>(v -> {
        CommentRouter.openDeleteHistory(context, commentContext.getThreadId(), commentContext.getType(), commentContext.getContent(),showAdmin);
        return null;
    });
}
