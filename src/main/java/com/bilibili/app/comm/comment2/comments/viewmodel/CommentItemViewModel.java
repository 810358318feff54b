/*
 * Holds the observable data-binding state for one comment and its nested replies, built from a
 * BiliComment, and exposes user actions as GuardedMapper commands. Construction runs bind, which
 * fills info, relation, state and like in a fixed order and then attaches property callbacks; the
 * copy constructor instead copies each part and attaches them again. Each reply is its own
 * CommentItemViewModel registered with this item's replyListener. A reply whose relation pending
 * flag changes asks the parent to set it again in the list, and one whose isEnabled flag turns
 * false removes itself and lowers the parent's replyCount. Delete commands show an AlertDialog
 * first, then run the request through bolts Tasks and publish results on CommentEventBus. release
 * detaches callbacks, including the one on the WatchDog that every reply also receives.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.Observable;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ObservableList;
import android.databinding.ObservableLong;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import app.player.ClipboardUtils;
import app.player.CommentErrorHandler;
import app.player.CommentRouter;
import app.player.DisplayUtils;
import app.player.FollowingRouter;
import app.player.GuardedMapper;
import app.player.Mapper;
import common.R2;
import app.player.ReplyInfoEyesReporter;
import app.player.ToastHelper;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.basemvvm.observable.ObservableEqualField;
import com.bilibili.app.comm.comment2.comments.view.CommentListFragment2;
import com.bilibili.app.comm.comment2.comments.view.webview.ViewOffsetUtils;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.VoteUtils;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.app.comm.comment2.model.BiliPendant;
import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.app.comm.emoticon.model.Emote;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.OfficialVerify;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public final class CommentItemViewModel extends CommentViewModel {
    /**
     * Recomputes isSelfFlag whenever the WatchDog's busy flag changes, so the flag follows the
     * account BiliAccount reports at that moment rather than only at bind time.
     */
    private Observable.OnPropertyChangedCallback infoCallback = new Observable.OnPropertyChangedCallback() {
        @Override public void onPropertyChanged(Observable sender, int propertyId) {
            CommentItemViewModel.this.info.isSelfFlag.set(CommentItemViewModel.this.isSelf());
        }
    };

    /**
     * Fires when relation.state.pending changes, for example after deleteDefriend marks the user
     * blocked, and tells listeners through onAdd; the parent's replyListener then sets the item
     * again at its own index so the list reports a change.
     */
    private Observable.OnPropertyChangedCallback replyCountCallback = new Observable.OnPropertyChangedCallback() {
        @Override public void onPropertyChanged(Observable sender, int propertyId) {
            CommentItemViewModel.this.notifyAdded();
        }
    };

    /**
     * Only a change of state.isEnabled to false has an effect: it notifies onRemove so the parent
     * drops this reply, while a change back to true does nothing.
     */
    private Observable.OnPropertyChangedCallback foldCallback = new Observable.OnPropertyChangedCallback() {
        @Override public void onPropertyChanged(Observable sender, int propertyId) {
            boolean removed = !((ObservableBoolean) sender).get();
            if (removed) {
                CommentItemViewModel.this.notifyRemoved();
            }
        }
    };

    /**
     * Mirrors like.state.sticky into isUpperLiked, but leaves it false when the commenter is the
     * author according to isAuthor.
     */
    private Observable.OnPropertyChangedCallback likeCallback = new Observable.OnPropertyChangedCallback() {
        @Override public void onPropertyChanged(Observable sender, int propertyId) {
            boolean liked = ((ObservableBoolean) sender).get();
            CommentItemViewModel.this.state.isUpperLiked.set(liked && !CommentItemViewModel.this.isAuthor());
        }
    };

    /**
     * Registered on every reply of this item in bindState and the copy constructor, so events from
     * a child edit this item's replies list and replyCount.
     */
    private ItemCallback<CommentItemViewModel> replyListener = new ItemCallback<CommentItemViewModel>() {
        @Override public void onAdd(CommentItemViewModel item) {
            replaceItem(item);
        }

        @Override public void onRemove(CommentItemViewModel item) {
            removeItem(item);
        }

        // Sets the same object at its index so ObservableList observers see a replace event; an
        // item no longer in the list is ignored.
        public void replaceItem(CommentItemViewModel item) {
            int index = replies.indexOf(item);
            if (index >= 0) {
                replies.set(index, item);
            }
        }

        // Runs only if the item was actually in the list, so a repeated removal neither releases
        // twice nor decrements twice; for example replyCount 3 becomes 2.
        public void removeItem(CommentItemViewModel item) {
            if (replies.remove(item)) {
                item.release();
                int replyCount = CommentItemViewModel.this.state.replyCount.get();
                CommentItemViewModel.this.state.replyCount.set(replyCount - 1);
            }
        }
    };

    /**
     * Returns true while the relation's pending flag is false; the same flag makes
     * copyMessageCommand return false.
     */
    public final GuardedMapper<Void, Boolean> isNotBlockedCommand = new GuardedMapper<>(new Mapper<Void, Boolean>() {
        @Override public Boolean map(Void request) {
            return !relation.state.pending.get();
        }
    });
    /**
     * Commenter display data, filled by bindInfo.
     */
    public final CommentInfo info = new CommentInfo();
    /**
     * Content, ids and flags of the comment, filled by bindState; bind sets its mid before
     * anything else.
     */
    public final CommentState state = new CommentState();
    /**
     * Opens a detail list only for a root comment, passing state.rpId and the thread settings from
     * commentContext to CommentListFragment2 in a toolbar activity; for a non-root item it does
     * nothing and returns null. The attachment bundle is null when getAttachment returns null.
     */
    public final GuardedMapper<Void, Void> openDetailCommand = new GuardedMapper<>(new Mapper<Void, Void>() {
        @Override public Void map(Void request) {
            if (state.isRoot.get()) {
                ShareContent attachment = getCommentContext().getAttachment();
                Bundle extras = new CommentRouter.Builder()
                        .setCommentId(state.rpId)
                        .setOid(commentContext.getThreadId())
                        .setType(commentContext.getType())
                        .setSubType(commentContext.getSourceType())
                        .setFollowingType(commentContext.getMode())
                        .setDynamicType(commentContext.getAttachType())
                        .setUpperId(commentContext.getTimestamp())
                        .setFloatInput(commentContext.isEnabled())
                        .setDisableInput(commentContext.isHot())
                        .setDisableInputDesc(commentContext.getExtra())
                        .setSyncFollowing(commentContext.isTop())
                        .setAssistant(commentContext.isReply())
                        .setBlocked(commentContext.isPinned())
                        .setShowFloor(commentContext.isReplyable())
                        .setReadOnly(commentContext.isDeletable())
                        .setShowUpFlag(commentContext.isDraft())
                        .setWebFullScreen(commentContext.isLikeable())
                        .setUpperDesc(commentContext.getContent())
                        .setFrom(commentContext.getOffset())
                        .setTitle(context.getString(R2.string.comment_detail_title))
                        .setManuscriptInfo(attachment == null ? null : attachment.getBundle())
                        .build();
                Intent intent = StubSingleFragmentWithToolbarActivity.createIntent(CommentItemViewModel.this.context, CommentListFragment2.class, extras);
                CommentItemViewModel.this.context.startActivity(intent);
            }
            return null;
        }
    });
    /**
     * Unlike openDetailCommand, runs for any item, keys the screen by state.rootId plus
     * state.dialogId, and sets no setFrom value.
     */
    public final GuardedMapper<Void, Void> openDialogueCommand = new GuardedMapper<>(new Mapper<Void, Void>() {
        @Override public Void map(Void request) {
            ShareContent attachment = getCommentContext().getAttachment();
            Bundle extras = new CommentRouter.Builder()
                    .setCommentId(state.rootId)
                    .setOid(commentContext.getThreadId())
                    .setDialogId(state.dialogId)
                    .setType(commentContext.getType())
                    .setSubType(commentContext.getSourceType())
                    .setFollowingType(commentContext.getMode())
                    .setDynamicType(commentContext.getAttachType())
                    .setUpperId(commentContext.getTimestamp())
                    .setFloatInput(commentContext.isEnabled())
                    .setDisableInput(commentContext.isHot())
                    .setDisableInputDesc(commentContext.getExtra())
                    .setSyncFollowing(commentContext.isTop())
                    .setAssistant(commentContext.isReply())
                    .setBlocked(commentContext.isPinned())
                    .setShowFloor(commentContext.isReplyable())
                    .setReadOnly(commentContext.isDeletable())
                    .setShowUpFlag(commentContext.isDraft())
                    .setWebFullScreen(commentContext.isLikeable())
                    .setUpperDesc(commentContext.getContent())
                    .setTitle(context.getString(R2.string.comment_dialogue_title))
                    .setManuscriptInfo(attachment == null ? null : attachment.getBundle())
                    .build();
            CommentRouter.openDialogueIntent(CommentItemViewModel.this.context, extras);
            return null;
        }
    });
    /**
     * Opens the commenter's space using state.mid and the current display name.
     */
    public final GuardedMapper<Void, Void> reportCommand = new GuardedMapper<>(new Mapper<Void, Void>() {
        @Override public Void map(Void aVoid) {
            long mid = state.mid;
            String name = CommentItemViewModel.this.info.name.getValue();
            FollowingRouter.openAuthorSpace(CommentItemViewModel.this.context, mid, name);
            return null;
        }
    });
    /**
     * Builds the vote page URL from state.voteId and the thread; when commentContext.isLikeable()
     * is true it opens a web page, otherwise a vote activity given the content top offset.
     */
    public final GuardedMapper<Void, Void> openUriCommand = new GuardedMapper<>(new Mapper<Void, Void>() {
        @Override public Void map(Void aVoid) {
            String buildVotePageUrl = VoteUtils.buildVoteUrl(state.voteId, commentContext.getThreadId(), commentContext.getAttachType());
            Uri voteUrl = Uri.parse(buildVotePageUrl);
            if (commentContext.isLikeable()) {
                FollowingRouter.openWebPage(context, voteUrl);
            } else {
                CommentRouter.openVoteActivity(context, voteUrl, ViewOffsetUtils.getContentTopOffset(context));
            }
            return null;
        }
    });
    /**
     * Works from the label fields set in bindState: a non-empty label text is reported as a
     * special reply click and a non-empty label URL is opened, each step skipped on its own when
     * its value is empty.
     */
    public final GuardedMapper<Void, Void> copyTextCommand = new GuardedMapper<>(new Mapper<Void, Void>() {
        @Override public Void map(Void aVoid) {
            String url = state.labelUrl.get();
            String text = state.labelText.get();
            if (!TextUtils.isEmpty(text)) {
                ReplyInfoEyesReporter.reportSpecialReplyClick(text);
            }
            if (!TextUtils.isEmpty(url)) {
                FollowingRouter.openUriResolver(context, url);
            }
            return null;
        }
    });
    /**
     * Copy comment content to clipboard, return true, if done. Or, return false, if ignored
     */
    public final GuardedMapper<Void, Boolean> copyMessageCommand = new GuardedMapper<>(new Mapper<Void, Boolean>() {
        // Example: voteId 7, voteTitle "Best song", and a message whose vote marker
        // VoteUtils.extractVoteId reads as 7; the first match of the vote pattern becomes "Best
        // song". If the extracted id differs, or the title or message is empty, the raw message is
        // copied. Matcher.quoteReplacement keeps any $ or backslash in the title literal.
        @Override public Boolean map(Void aVoid) {
            boolean blocked = relation.state.pending.get();
            if (blocked) {
                return false;
            }
            String message = state.message.get();
            String voteTitle = state.voteTitle.get();
            String copyText = message;
            boolean needPickVote = state.voteId > 0 && !TextUtils.isEmpty(voteTitle) && !TextUtils.isEmpty(message);
            if (needPickVote) {
                long voteId = VoteUtils.extractVoteId(message);
                if (voteId == state.voteId) {
                    String pattern = VoteUtils.getVotePatternSource();
                    copyText = message.replaceFirst(pattern, Matcher.quoteReplacement(voteTitle));
                }
            }
            Context appContext = CommentItemViewModel.this.context.getApplicationContext();
            ClipboardUtils.copyToClipboard(appContext, copyText);
            return true;
        }
    });
    /**
     * Wraps requestDeleteDefriend, so its Task is null while a request is already running.
     */
    public final GuardedMapper<Void, Task<JSONObject>> deleteDefriendRequest = new GuardedMapper<>(new Mapper<Void, Task<JSONObject>>() {
        @Override public Task<JSONObject> map(Void request) {
            return requestDeleteDefriend();
        }
    });
    /**
     * Offers delete-and-blacken on the neutral button or plain delete on the positive button;
     * nothing runs until the user taps one.
     */
    public final GuardedMapper<Void, Void> deleteAndBlockCommand = new GuardedMapper<>(new Mapper<Void, Void>() {
        @Override public Void map(Void data) {
            showDeleteDialog(R2.string.delete_confirm_msg, R2.string.delete_and_blacken, R2.string.action_delete, R2.string.br_cancel, new Runnable() {
                @Override public void run() {
                    deleteDefriend();
                }
            }, new Runnable() {
                @Override public void run() {
                    deleteComment();
                }
            });
            return null;
        }
    });
    /**
     * Single confirmation step before a plain delete.
     */
    public final GuardedMapper<Void, Void> deleteCommand = new GuardedMapper<>(new Mapper<Void, Void>() {
        @Override public Void map(Void data) {
            showConfirmDialog(R2.string.delete_confirm_msg, R2.string.br_confirm, R2.string.br_cancel, new Runnable() {
                @Override public void run() {
                    deleteComment();
                }
            });
            return null;
        }
    });
    /**
     * Like, dislike and delete actions for this comment, created in bindThumb or copied.
     */
    public CommentActionViewModel like;
    /**
     * Follow and block state of the commenter; its pending flag drives isNotBlockedCommand,
     * copyMessageCommand and replyCountCallback.
     */
    public FollowViewModel relation;
    /**
     * Direct replies only; each one holds its own replies in turn.
     */
    public final ObservableList<CommentItemViewModel> replies = new ObservableArrayList<>();
    public CommentItemViewModel parent;
    /**
     * Created by addListener on first use; null until then.
     */
    private List<ItemCallback<CommentItemViewModel>> listeners;
    /**
     * True while a delete-and-blacken request is in flight; both API callbacks clear it.
     */
    private boolean loading;

    /**
     * Builds everything from the server model; bind reads comment directly, so it must not be
     * null.
     */
    public CommentItemViewModel(Context context, CommentContext commentContext, WatchDog watchDog, BiliComment comment) {
        super(context, commentContext, watchDog);
        bind(comment);
    }

    /**
     * Deep copy: like and relation are copied, then like is pointed at this copy's isEnabled and
     * isTop so it tracks this item's flags, not the source's. Replies are copied recursively and
     * each gets this copy's replyListener. Listeners registered on model are not carried over.
     */
    public CommentItemViewModel(CommentItemViewModel model) {
        super(model.getContext(), model.getCommentContext(), model.getWatchDog());
        info.copyFrom(model.info);
        state.copyFrom(model.state);
        like = model.like.copy();
        relation = model.relation.copy();
        like.setPinSource(state.isEnabled);
        like.setTopSource(state.isTop);
        List<CommentItemViewModel> copies = new ArrayList<>();
        for (CommentItemViewModel r : model.replies) {
            CommentItemViewModel c = r.copy();
            c.addListener(replyListener);
            copies.add(c);
        }
        replies.addAll(copies);
        attachCallbacks();
    }

    /**
     * Returns copy() rather than Object.clone, so the result is the same deep copy.
     */
    @Override public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Ignores null and a callback already registered, so each listener is notified once per event.
     */
    public void addListener(ItemCallback<CommentItemViewModel> callback) {
        if (callback != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (!listeners.contains(callback)) {
                listeners.add(callback);
            }
        }
    }

    /**
     * Does nothing when no list exists yet or callback is null.
     */
    public void removeListener(ItemCallback<CommentItemViewModel> callback) {
        if (listeners != null && callback != null) {
            listeners.remove(callback);
        }
    }

    /**
     * Searches direct replies only, matching state.rpId; returns null for a non-positive id, an
     * empty list or no match.
     */
    public CommentItemViewModel findReply(long replyId) {
        if (replyId > 0 && !replies.isEmpty()) {
            for (CommentItemViewModel reply : replies) {
                if (reply.state.rpId == replyId) {
                    return reply;
                }
            }
        }
        return null;
    }

    /**
     * Copies the update onto every direct reply whose commenter mid matches; this item's own
     * relation and deeper replies are left alone.
     */
    public void updateRelation(FollowViewModel update) {
        if (!replies.isEmpty()) {
            for (CommentItemViewModel reply : replies) {
                if (reply.state.mid == update.getMid()) {
                    reply.relation.copyStateFrom(update);
                }
            }
        }
    }

    /**
     * Detaches infoCallback, replyCountCallback and foldCallback, then releases each reply
     * recursively before clearing the list and the listeners.
     */
    public void release() {
        getWatchDog().busy.removeOnPropertyChangedCallback(infoCallback);
        relation.state.pending.removeOnPropertyChangedCallback(replyCountCallback);
        state.isEnabled.removeOnPropertyChangedCallback(foldCallback);
        for (CommentItemViewModel reply : replies) {
            reply.release();
        }
        replies.clear();
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Package-private setter for state.isSelected.
     */
    void setSelected(boolean selected) {
        state.isSelected.set(selected);
    }

    /**
     * Order matters: mid is stored first because isAuthor and isSelf in bindInfo read it;
     * bindThumb follows bindState because it reads isTop, message and isUpperLiked;
     * attachCallbacks runs last because it needs relation and like to exist.
     */
    private void bind(BiliComment comment) {
        this.state.mid = comment.mMid;
        bindInfo(comment);
        bindRelation(comment);
        bindState(comment);
        bindThumb(comment);

        attachCallbacks();
    }

    private void bindInfo(BiliComment comment) {
        BiliComment.Member member = comment.mMember;

        this.info.name.set(comment.getNickName());
        this.info.avatar.set(comment.getFace());
        BiliPendant pendant = comment.getPendant();
        if (pendant != null) {
            this.info.pendant.set(pendant.image);
        }

        OfficialVerify officialVerify = comment.getOfficialVerify();
        if (officialVerify != null) {
            // Type 0 sets the personal flag and 1 the organisation flag; any other type, or no
            // verify data, leaves both false.
            this.info.isPersonalVerify.set(officialVerify.type == 0);
            this.info.isOrgVerify.set(officialVerify.type == 1);
        }

        this.info.isAssistant.set(comment.isUserAssistant());
        this.info.isAuthorFlag.set(isAuthor());
        this.info.isSelfFlag.set(isSelf());
        this.info.isFans.set(comment.isUserFans());
        if (member != null && member.mFansDetail != null) {
            this.info.medalName.set(member.mFansDetail.medalName);
            this.info.medalLevel.set(member.mFansDetail.mFansLevel);
        }
        if (member != null && member.vipInfo != null) {
            this.info.isYearVip.set(member.vipInfo.isEffectiveYearVip());
            // The little-VIP flag needs an effective VIP whose themeType is 1.
            this.info.isLittleVip.set(member.vipInfo.isEffectiveVip() && member.vipInfo.themeType == 1);
            this.info.labelPath.set(member.vipInfo.hasLabelPath() ? member.vipInfo.label.path : null);
        }
        this.info.level.set(comment.getCurrentLevel());
    }

    private void bindRelation(BiliComment comment) {
        boolean followed = comment.isFollowed();
        boolean blacken = comment.isBlocked();

        // Built fresh on each bind from the commenter's mid, this reply id and the followed and
        // blocked flags.
        this.relation = new FollowViewModel(context, commentContext, getWatchDog(), comment.mMid, comment.mRpId, followed, blacken);
    }

    private void bindState(BiliComment comment) {
        state.rpId = comment.mRpId;
        state.dialogId = comment.mDialog;
        state.parentId = comment.mParentId;
        state.rootId = comment.mRootId;
        state.isRoot.set(comment.isRoot());
        state.isReplyRoot.set(comment.isReplyRoot());
        state.floor.set(comment.mFloor);
        state.pubTime.set(comment.mPubTimeMs * 1000L);
        state.isTop.set(comment.isTop());
        state.showFollow.set(comment.mShowFollow);
        state.isOpTop.set(comment.isOpTop());
        state.message.set(comment.getMsg());
        state.replyCount.set(comment.mReplyCount);
        state.hasReply.set(comment.mReplyCount > 0);
        // The plain folded field takes hasFolded while the observable isFolded takes isFolded;
        // both are false when mFolder is null.
        state.folded = comment.mFolder != null && comment.mFolder.hasFolded;
        state.isFolded.set(comment.mFolder != null && comment.mFolder.isFolded);

        Map<String, Emote> emotes = comment.getEmote();
        if (emotes != null && !emotes.isEmpty()) {
            state.emotes.putAll(emotes);
        }

        // Old replies are cleared before rebuilding; each child goes through the full constructor,
        // so nested replies are bound recursively and get their own callbacks.
        replies.clear();
        List<BiliComment> comments = comment.mReply;
        if (comments != null && !comments.isEmpty()) {
            for (int i = 0, size = comments.size(); i < size; i++) {
                BiliComment child = comments.get(i);
                CommentItemViewModel r = new CommentItemViewModel(getContext(), getCommentContext(), getWatchDog(), child);
                r.addListener(replyListener);
                replies.add(r);
            }
        }

        List<BiliComment.Member> members = comment.mContent != null ? comment.mContent.mMembers : null;
        if (members != null && !members.isEmpty()) {
            for (BiliComment.Member member : members) {
                // Maps each mentioned nickname to its mid; a repeated nickname keeps the last mid.
                state.mentions.put(member.mNick, member.mMid);
            }
        }

        List<String> topicNames = comment.mContent != null ? comment.mContent.topics : null;
        if (topicNames != null && !topicNames.isEmpty()) {
            for (String topicName : topicNames) {
                TopicItem item = new TopicItem();
                item.content = topicName;
                state.topics.add(item);
            }
        }
        state.isUpperReplied.set(comment.isUpperReplied());
        state.isUpperLiked.set(comment.isUpperLiked());

        // voteId stays 0 without a vote, which stops copyMessageCommand from rewriting the copied
        // text.
        BiliComment.Vote vote = comment.mContent != null ? comment.mContent.mVote : null;
        if (vote != null) {
            state.voteId = vote.id;
            state.voteTitle.set(vote.title);
            state.voteCount.set(vote.cnt);
        }

        BiliComment.Label label = comment.mLabel;
        if (label != null) {
            state.labelText.set(label.text);
            state.labelIcon.set(label.icon);
            state.labelUrl.set(label.jumpUrl);
            // Colours are chosen for the theme active at bind time; a preferred colour that fails
            // to parse is replaced by the fixed string.
            if (DisplayUtils.isNightTheme(getContext())) {
                state.labelColor.set(pickColor(label.textColorNight, "#BB5B76"));
                state.labelBgColor.set(pickColor(label.bgColorNight, "#1B1B1B"));
            } else {
                state.labelColor.set(pickColor(label.textColor, "#f8f8ff"));
                state.labelBgColor.set(pickColor(label.bgColor, "#"));
            }
        }
    }

    /**
     * Returns preferred only when Color.parseColor accepts it: "#FF0000" is kept, while an empty
     * value or "red1" yields fallback. The fallback itself is not parsed.
     */
    private String pickColor(String preferred, String fallback) {
        if (!TextUtils.isEmpty(preferred)) {
            try {
                Color.parseColor(preferred);
                return preferred;
            } catch (IllegalArgumentException e) {
                // no-op
            }
        }
        return fallback;
    }

    /**
     * Runs after bindState and bindInfo because it copies isTop, isEnabled, the message, the name
     * and isUpperLiked into the action model.
     */
    private void bindThumb(BiliComment comment) {
        this.like = new CommentActionViewModel(context, commentContext, getWatchDog(), comment.mRpId);
        this.like.setCount(comment.mRatingCount);
        // isParised 1 means liked and 2 disliked; any other value leaves both false.
        this.like.setLiked(comment.isParised == 1);
        this.like.setDisliked(comment.isParised == 2);
        // Set when the comment belongs to a dialog, that is mDialog above 0.
        this.like.setFlagged(comment.mDialog > 0);
        this.like.setTopSource(state.isTop);
        this.like.setPinSource(state.isEnabled);
        this.like.setReportReason(info.name.getValue());
        this.like.setReportDetail(state.message.get());
        this.like.setSticky(state.isUpperLiked.get());
    }

    public CommentItemViewModel copy() {
        return new CommentItemViewModel(this);
    }

    /**
     * Registers infoCallback on the WatchDog that replies also receive, so release is needed
     * before this item is dropped.
     */
    private void attachCallbacks() {
        getWatchDog().busy.addOnPropertyChangedCallback(infoCallback);
        this.relation.state.pending.addOnPropertyChangedCallback(replyCountCallback);
        this.state.isEnabled.addOnPropertyChangedCallback(foldCallback);
        this.like.state.sticky.addOnPropertyChangedCallback(likeCallback);
    }

    /**
     * Returns null instead of starting a second call while loading is set; otherwise the Task
     * completes with the server JSON or fails with the error, and loading is cleared on both
     * paths.
     */
    @Nullable private Task<JSONObject> requestDeleteDefriend() {
        if (loading) {
            return null;
        }
        loading = true;
        final TaskCompletionSource<JSONObject> tcs1 = new TaskCompletionSource<>();
        ApiCallback<JSONObject> proxy = new ApiCallback<JSONObject>() {
            @Override
            public void onDataSuccess(@Nullable JSONObject data) {
                loading = false;
                tcs1.setResult(data);
            }

            @Override
            public void onError(Throwable error) {
                loading = false;
                tcs1.setError((Exception) error);
            }

            @Override
            public boolean isCancel() {
                // The request counts as cancelled once the WatchDog is disabled.
                return !getWatchDog().isEnabled();
            }
        };
        String accessKey = BiliAccount.getInstance(context).getAccessKey();
        // Sends the current account's access key, the thread and type from commentContext, and
        // this reply id.
        CommentApi.deleteAndBlacken2(accessKey, commentContext.getThreadId(), commentContext.getType(), state.rpId, proxy);
        return tcs1.getTask();
    }

    /**
     * Reports the delete choice, then runs like.delete. On success it shows a toast and posts
     * event_action with the like model; on failure it shows the error. A null Task means nothing
     * else happens.
     */
    private void deleteComment() {
        ReplyInfoEyesReporter.reportDeleteState("delete");
        Task task = like.delete.execute(null);
        if (task != null) {
            task.continueWith(result -> {
                Exception error = result.getError();
                if (error == null) {
                    final int message = R2.string.delete_success;
                    ToastHelper.showShort(context, message);
                    CommentEventBus.getInstance().onEvent(like.getCommentContext(), "event_action", like);
                } else {
                    CommentErrorHandler.showError(context, error);
                }
                return null;
            });
        }
    }

    private void deleteDefriend() {
        ReplyInfoEyesReporter.reportDeleteState("delete_defriend");
        // Null when a request is already running, in which case nothing is shown.
        Task<JSONObject> task = deleteDefriendRequest.execute(null);
        if (task != null) {
            task.continueWith(result -> {
                Exception error = result.getError();
                JSONObject data = result.getResult();
                if (error == null) {
                    // The response decides what changed: deleted and blocked are handled
                    // independently, and an empty toast falls back to the default message.
                    final boolean deleted = data.getBoolean("deleted");
                    final boolean blacken = data.getBoolean("blocked");
                    String toast = data.getString("toast");
                    if (TextUtils.isEmpty(toast)) {
                        ToastHelper.showShort(context, R2.string.operation_msg_default);
                    } else {
                        ToastHelper.showShort(context, toast);
                    }
                    if (deleted) {
                        like.state.setPinned(false);
                        CommentEventBus.getInstance().onEvent(getCommentContext(), "event_action", like);
                    }
                    if (blacken) {
                        // Marks the commenter blocked and unfollowed locally before broadcasting
                        // the relation; setting pending also fires this item's replyCountCallback.
                        relation.state.pending.set(true);
                        relation.state.followed.set(false);
                        CommentEventBus.getInstance().onEvent(getCommentContext(), "event_relation", relation);
                    }
                } else {
                    CommentErrorHandler.showError(context, error);
                }
                return null;
            });
        }
    }

    /**
     * Shows only when context is an AppCompatActivity; otherwise no dialog appears and
     * confirmRunnable never runs. Cancel is reported as a delete-state event.
     */
    private void showConfirmDialog(@StringRes int message, @StringRes int continueRes, @StringRes int cancelRes, final Runnable confirmRunnable) {
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(continueRes, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    confirmRunnable.run();
                }
            }).setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    ReplyInfoEyesReporter.reportDeleteState("cancel");
                }
            }).create().show();
        }
    }

    private void showDeleteDialog(@StringRes int message,
                                  @StringRes int deleteAndBlacken,
                                  @StringRes int deleteSelf,
                                  @StringRes int cancelRes,
                                  final Runnable deleteAndBlackenRunnable,
                                  final Runnable deleteRunnable) {
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            // The neutral button runs delete-and-blacken, the positive button plain delete, and
            // the negative button only reports cancel; as in showConfirmDialog, a context that is
            // not an AppCompatActivity shows nothing.
            new AlertDialog.Builder(activity, R2.style.DeleteDialog).setMessage(message).setNeutralButton(deleteAndBlacken, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    deleteAndBlackenRunnable.run();
                }
            }).setPositiveButton(deleteSelf, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    deleteRunnable.run();
                }
            }).setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    ReplyInfoEyesReporter.reportDeleteState("cancel");
                }
            }).create().show();
        }
    }

    /**
     * The list is iterated through a copy, so listeners may change it from inside onRemove.
     */
    private void notifyRemoved() {
        // Called from foldCallback when isEnabled turns false.
        if (listeners != null) {
            for (ItemCallback<CommentItemViewModel> listener : new ArrayList<>(listeners)) {
                listener.onRemove(this);
            }
        }
    }

    /**
     * Same snapshot iteration as notifyRemoved; called from replyCountCallback.
     */
    private void notifyAdded() {
        if (listeners != null) {
            for (ItemCallback<CommentItemViewModel> listener : new ArrayList<>(listeners)) {
                listener.onAdd(this);
            }
        }
    }

    /**
     * True when the commenter's mid equals the value commentContext.getTimestamp() returns;
     * state.mid must already be set.
     */
    private boolean isAuthor() {
        return commentContext.getTimestamp() == this.state.mid;
    }

    /**
     * Compares with the signed-in account's mid at call time, so the result can change when the
     * account changes; infoCallback runs it again.
     */
    private boolean isSelf() {
        return BiliAccount.getInstance(context).getMid() == this.state.mid;
    }

    /**
     * One topic name from the comment content; bindState fills content only.
     */
    public static class TopicItem {
        public String content;
        public String extra;
    }


    /**
     * Observable commenter data for the row views; copyFrom copies each field except expanded.
     */
    public static class CommentInfo {
        public final ObservableEqualField<String> name = new ObservableEqualField<>();
        public final ObservableEqualField<String> avatar = new ObservableEqualField<>();
        public final ObservableEqualField<String> pendant = new ObservableEqualField<>();
        public final ObservableEqualField<String> labelPath = new ObservableEqualField<>();
        public final ObservableBoolean isPersonalVerify = new ObservableBoolean();
        public final ObservableBoolean isOrgVerify = new ObservableBoolean();
        public final ObservableBoolean isAssistant = new ObservableBoolean();
        public final ObservableBoolean isAuthorFlag = new ObservableBoolean();
        public final ObservableBoolean isSelfFlag = new ObservableBoolean();
        public final ObservableBoolean isFans = new ObservableBoolean();
        public final ObservableEqualField<String> medalName = new ObservableEqualField<>();
        public final ObservableInt medalLevel = new ObservableInt();
        public final ObservableBoolean isYearVip = new ObservableBoolean();
        public final ObservableInt level = new ObservableInt();
        public final ObservableBoolean isLittleVip = new ObservableBoolean();
        /**
         * Not set by bindInfo and not copied, so it starts false in every new or copied item.
         */
        public final ObservableBoolean expanded = new ObservableBoolean();

        public void copyFrom(CommentInfo other) {
            name.set(other.name.getValue());
            avatar.set(other.avatar.getValue());
            pendant.set(other.pendant.getValue());
            labelPath.set(other.labelPath.getValue());
            isPersonalVerify.set(other.isPersonalVerify.get());
            isOrgVerify.set(other.isOrgVerify.get());
            isAssistant.set(other.isAssistant.get());
            isAuthorFlag.set(other.isAuthorFlag.get());
            isSelfFlag.set(other.isSelfFlag.get());
            isFans.set(other.isFans.get());
            medalName.set(other.medalName.getValue());
            medalLevel.set(other.medalLevel.get());
            isYearVip.set(other.isYearVip.get());
            level.set(other.level.get());
            isLittleVip.set(other.isLittleVip.get());
        }
    }

    /**
     * The plain long and boolean fields are not observable, so changing them after binding
     * notifies no view.
     */
    public static class CommentState {
        public final ObservableBoolean isRoot = new ObservableBoolean();
        public final ObservableBoolean isReplyRoot = new ObservableBoolean();
        public final ObservableInt floor = new ObservableInt();
        public final ObservableLong pubTime = new ObservableLong();
        public final ObservableBoolean isTop = new ObservableBoolean();
        public final ObservableBoolean isOpTop = new ObservableBoolean();
        public final ObservableBoolean showFollow = new ObservableBoolean();
        public final ObservableBoolean isSelected = new ObservableBoolean();
        public final ObservableField<String> message = new ObservableField<>();
        public final ObservableInt replyCount = new ObservableInt();
        public final ObservableBoolean hasReply = new ObservableBoolean();
        public final ObservableBoolean isFolded = new ObservableBoolean();
        public final ObservableBoolean hasNewReply = new ObservableBoolean();
        /**
         * Starts true; foldCallback reacts when it becomes false.
         */
        public final ObservableBoolean isEnabled = new ObservableBoolean(true);
        /**
         * Nickname to mid for the users mentioned in the message.
         */
        public final Map<String, Long> mentions = new HashMap<>();
        public final List<TopicItem> topics = new ArrayList<>();
        public final ObservableBoolean isUpperLiked = new ObservableBoolean();
        public final ObservableBoolean isUpperReplied = new ObservableBoolean();
        public final ObservableField<String> voteTitle = new ObservableField<>();
        public final ObservableLong voteCount = new ObservableLong();
        public final ObservableField<String> labelText = new ObservableField<>();
        public final ObservableField<String> labelColor = new ObservableField<>();
        public final ObservableField<String> labelBgColor = new ObservableField<>();
        public final ObservableField<String> labelUrl = new ObservableField<>();
        public final ObservableField<String> labelIcon = new ObservableField<>();
        public final Map<String, Emote> emotes = new HashMap<>();
        public long mid;
        public long rpId;
        public long parentId;
        public long rootId;
        public long dialogId;
        public boolean folded;
        public long voteId;

        /**
         * Observables are set rather than replaced, so bindings on this instance stay attached.
         * mentions and emotes are merged into the current maps with putAll, while topics is
         * cleared first and then holds the same TopicItem objects as other; hasNewReply is not
         * copied.
         */
        public void copyFrom(CommentState other) {
            mid = other.mid;
            rpId = other.rpId;
            parentId = other.parentId;
            rootId = other.rootId;
            dialogId = other.dialogId;
            folded = other.folded;
            voteId = other.voteId;
            voteTitle.set(other.voteTitle.get());
            voteCount.set(other.voteCount.get());

            isRoot.set(other.isRoot.get());
            isReplyRoot.set(other.isReplyRoot.get());
            floor.set(other.floor.get());
            pubTime.set(other.pubTime.get());
            isTop.set(other.isTop.get());
            isOpTop.set(other.isOpTop.get());
            isEnabled.set(other.isEnabled.get());
            showFollow.set(other.showFollow.get());
            message.set(other.message.get());
            replyCount.set(other.replyCount.get());
            hasReply.set(other.hasReply.get());
            isUpperLiked.set(other.isUpperLiked.get());
            isUpperReplied.set(other.isUpperReplied.get());
            isSelected.set(other.isSelected.get());
            mentions.putAll(other.mentions);
            topics.clear();
            topics.addAll(other.topics);
            labelText.set(other.labelText.get());
            labelColor.set(other.labelColor.get());
            labelBgColor.set(other.labelBgColor.get());
            labelUrl.set(other.labelUrl.get());
            labelIcon.set(other.labelIcon.get());
            emotes.putAll(other.emotes);
            isFolded.set(other.isFolded.get());
        }
    }
}
