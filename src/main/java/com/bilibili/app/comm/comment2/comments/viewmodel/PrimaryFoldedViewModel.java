/*
 * Backs the folded-comments entry of a comment list through observable fields for data binding.
 * updateFolder stores the latest folder data and derives the folded flag, and getFoldRule exposes
 * its rule text. commentAction and replyAction each copy the shared CommentContext into a
 * CommentRouter bundle and open the folded comment or folded reply screen. replyAction also sends
 * primaryId, so setPrimaryId must run before it fires.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableLong;
import android.os.Bundle;

import app.player.AppResources2;
import app.player.CommentRouter;
import app.player.GuardedMapper;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.model.BiliCommentFolder;

public class PrimaryFoldedViewModel extends CommentViewModel {
    /**
     * True only when the stored folder reports hasFolded and the last updateFolder call asked to
     * check the fold count.
     */
    public final ObservableBoolean folded = new ObservableBoolean();
    public final ObservableField<BiliCommentFolder> folder = new ObservableField<>();
    public final ObservableField<FoldType> foldType = new ObservableField<>();
    public final ObservableLong primaryId = new ObservableLong();

    /**
     * Copies the comment context into router arguments field by field, with the show-up flag
     * always off and float input always on, and titles the screen for folded comments.
     */
    public final GuardedMapper<Void, Void> commentAction = new GuardedMapper<>(when -> {
        // The attachment may be absent, in which case the bundle's manuscript info is null.
        final ShareContent shareContent = getCommentContext().getAttachment();

        final Bundle bundle = new CommentRouter.Builder()
                .setOid(commentContext.getThreadId())
                .setType(commentContext.getType())
                .setSubType(commentContext.getSourceType())
                .setFollowingType(commentContext.getMode())
                .setDynamicType(commentContext.getAttachType())
                .setSyncFollowing(commentContext.isTop())
                .setAssistant(commentContext.isReply())
                .setUpperId(commentContext.getTimestamp())
                .setUpperDesc(commentContext.getContent())
                .setBlocked(commentContext.isPinned())
                .setShowFloor(commentContext.isReplyable())
                .setReadOnly(commentContext.isDeletable())
                .setShowUpFlag(false)
                .setWebFullScreen(commentContext.isLikeable())
                .setFloatInput(true)
                .setDisableInput(commentContext.isHot())
                .setDisableInputDesc(commentContext.getExtra())
                .setManuscriptInfo(shareContent == null ? null : shareContent.getBundle())
                .setTitle(context.getString(AppResources2.string.comment2_folded_comment_title))
                .build();
        CommentRouter.openFoldedCommentIntent(context, bundle);
        return null;
    });

    /**
     * Builds the same arguments as commentAction plus the comment id from primaryId, with the
     * folded-reply title. primaryId is read when the action runs, so the latest setPrimaryId value
     * is used.
     */
    public final GuardedMapper<Void, Void> replyAction = new GuardedMapper<>(when -> {
        final ShareContent shareContent = getCommentContext().getAttachment();

        final Bundle bundle = new CommentRouter.Builder()
                .setCommentId(getPrimaryId())
                .setOid(commentContext.getThreadId())
                .setType(commentContext.getType())
                .setSubType(commentContext.getSourceType())
                .setFollowingType(commentContext.getMode())
                .setDynamicType(commentContext.getAttachType())
                .setSyncFollowing(commentContext.isTop())
                .setAssistant(commentContext.isReply())
                .setUpperId(commentContext.getTimestamp())
                .setUpperDesc(commentContext.getContent())
                .setBlocked(commentContext.isPinned())
                .setShowFloor(commentContext.isReplyable())
                .setReadOnly(commentContext.isDeletable())
                .setShowUpFlag(false)
                .setWebFullScreen(commentContext.isLikeable())
                .setFloatInput(true)
                .setDisableInput(commentContext.isHot())
                .setDisableInputDesc(commentContext.getExtra())
                .setManuscriptInfo(shareContent == null ? null : shareContent.getBundle())
                .setTitle(context.getString(AppResources2.string.comment2_folded_reply_title))
                .build();
        CommentRouter.openFoldedReplyIntent(context, bundle);
        return null;
    });

    public PrimaryFoldedViewModel(Context context,
                                  CommentContext commentContext,
                                  WatchDog watchDog,
                                  FoldType defaultFoldType) {
        super(context, commentContext, watchDog);
        // The caller chooses the starting fold type, while primaryId starts at 0 and folder at
        // null until they are set.
        foldType.set(defaultFoldType);
    }

    public void setPrimaryId(long id) {
        primaryId.set(id);
    }

    public long getPrimaryId() {
        return primaryId.get();
    }

    public void updateFolder(BiliCommentFolder biliCommentFolder, boolean needCheckFoldNum) {
        // A null argument keeps the previously stored folder, so a call can recompute folded
        // without new data.
        if (biliCommentFolder != null) {
            folder.set(biliCommentFolder);
        }
        final BiliCommentFolder localFolder = folder.get();
        boolean needShowFolded = localFolder != null && localFolder.hasFolded;
        // For example, a stored folder with hasFolded true and needCheckFoldNum false gives folded
        // false, and with no folder ever stored the result is false whatever the flag.
        folded.set(needShowFolded && needCheckFoldNum);
    }

    public boolean isFolded() {
        return folded.get();
    }

    public String getFoldRule() {
        final BiliCommentFolder biliCommentFolder = folder.get();
        // Returns an empty string rather than null before any folder has been stored.
        return biliCommentFolder == null ? "" : biliCommentFolder.rule;
    }

    public enum FoldType {
        COMMENT,
        REPLY
    }
}
