/*
 * Backs a manuscript link row: a title, a view label that falls back to a string resource when
 * empty, and a visibility flag. The row is visible only when the comment context is following and
 * the row is disabled; this is recomputed at construction and on each setEnabled call. A click
 * reports the event. It then routes by title when one is set, and otherwise hands off to the
 * RouteDispatcher given at construction.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.text.TextUtils;

import app.player.AppResources2;
import app.player.CommentRouter;
import app.player.GuardedMapper;
import app.player.ReplyInfoEyesReporter;
import app.player.RouteDispatcher;

import com.bilibili.app.comm.comment2.CommentContext;

public class ManuscriptViewModel extends CommentViewModel {
    public final ObservableField<String> titleText = new ObservableField<>();
    public final ObservableField<String> viewLabel = new ObservableField<>();
    public final ObservableBoolean visible = new ObservableBoolean();
    public final ObservableBoolean enabled = new ObservableBoolean(true);

    private RouteDispatcher callback;

    public ManuscriptViewModel(Context context, CommentContext content,
                               CommentViewModel.WatchDog watchDog, String title, String label,
                               RouteDispatcher callback) {
        super(context, content, watchDog);
        init(title, label, callback);
    }

    /**
     * An empty or null label is replaced by the view-manuscript string. Visibility is computed
     * once here, with enabled still at its default of true.
     */
    private void init(String title, String view, RouteDispatcher callback) {
        this.callback = callback;
        titleText.set(title);
        viewLabel.set(TextUtils.isEmpty(view) ?
                getContext().getString(AppResources2.StringResources.comment2_view_manuscript) : view);
        updateVisibility();
    }


    /**
     * Returns true on both paths, including when no dispatcher was supplied.
     */
    public final GuardedMapper<Void, Boolean> clickAction = new GuardedMapper<Void, Boolean>(v -> {
        ReplyInfoEyesReporter.reportEnterPageClick();
        // A non-empty title routes through the interceptor with the context's type and source type
        // and the "scene_detail" scene.
        if (!TextUtils.isEmpty(titleText.get())) {
            CommentRouter.jumpWithInterceptor(getContext(), getCommentContext().getType(), getCommentContext().getSourceType(), titleText.get(), "scene_detail");
            return true;
        } else {
            if (callback != null) {
                callback.dispatch(getContext());
            }
            return true;
        }
    });

    /**
     * Reads the following flag only when called. Changes to the context show up after the next
     * setEnabled.
     */
    private void updateVisibility() {
        if (commentContext.isFollowing() && !enabled.get()) {
            visible.set(true);
        } else {
            visible.set(false);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
        updateVisibility();
    }
}
