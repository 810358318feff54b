/*
 * Presents a single comment notice as observables and offers close and jump commands. bindNotice
 * fills the id, link and content and decides visibility once. setNotice lets code in the package
 * rebind to another notice, or clear it with null. Closing records the id in NoticePrefs and hides
 * the notice, and jumping routes the link through CommentRouter. Each command logs a tracker event
 * only when it acts.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableLong;
import android.text.TextUtils;

import app.player.CommentRouter;
import app.player.GuardedMapper;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.view.CommentReportTracker;
import com.bilibili.app.comm.comment2.model.BiliCommentNotice;

public final class NoticeViewModel extends CommentViewModel {

    public final ObservableLong noticeId;
    public final ObservableField<String> link;
    public final ObservableField<String> content;
    public final ObservableBoolean visible;

    public final GuardedMapper<Void, Boolean> closeCommand;
    public final GuardedMapper<Void, Boolean> jumpCommand;

    public NoticeViewModel(Context context, CommentContext commentContext, WatchDog watchDog) {
        // Starts with no notice: id 0 and hidden, so both commands return false until setNotice
        // supplies one.
        this(context, commentContext, watchDog,  null);
    }

    public NoticeViewModel(Context context, CommentContext commentContext,
                           WatchDog watchDog, BiliCommentNotice notice) {
        super(context, commentContext, watchDog);
        this.noticeId = new ObservableLong();
        this.link = new ObservableField<>();
        this.content = new ObservableField<>();
        this.visible = new ObservableBoolean();

        this.closeCommand = new GuardedMapper<>(v -> {
            // An id of zero or less means nothing is bound, so nothing is saved and the command
            // returns false.
            if (noticeId.get() <= 0) {
                return false;
            }
            NoticePrefs.saveClosedNotice(NoticeViewModel.this.context, noticeId.get());
            visible.set(false);
            CommentReportTracker.report(
                    CommentReportTracker.ReportSimpleEvent.create("reply_noticeclose_click"));
            return true;
        });

        this.jumpCommand = new GuardedMapper<>(v -> {
            final String targetLink = link.get();
            // A null or empty link makes the command a no-op that returns false.
            if (TextUtils.isEmpty(targetLink)) {
                return false;
            }

            CommentRouter.jumpWithInterceptor(NoticeViewModel.this.context,
                    commentContext.getType(), commentContext.getSourceType(),
                    targetLink, "scene_notice");
            CommentReportTracker.report(CommentReportTracker.ReportSimpleEvent.create("reply_notice_click"));
            return true;
        });

        // Called last because it writes the observables created above.
        bindNotice(notice);
    }

    private void bindNotice(BiliCommentNotice notice) {
        if (notice != null) {
            this.noticeId.set(notice.id);
            this.link.set(notice.link);
            this.content.set(notice.content);
            // Shown only when NoticePrefs allows this id and the content is non-empty. The link
            // plays no part, and visibility is not rechecked until the next bind.
            this.visible.set(NoticePrefs.shouldShowNotice(context, notice.id) && !TextUtils.isEmpty(notice.content));
        } else {
            this.noticeId.set(0);
            this.link.set(null);
            this.content.set(null);
            this.visible.set(false);
        }
    }

    void setNotice(BiliCommentNotice notice) {
        bindNotice(notice);
    }
}
