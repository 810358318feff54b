/*
 * Abstract base for a full comment row binding. It only stores nineteen view references, one of
 * them a ViewStubProxy, supplied by a subclass constructor. It declares two setters: one for the
 * app.player CommentItemViewModel kept in subViewModel, and one for the comment2 package's
 * CommentItemViewModel kept in viewModel. No binding logic lives here; a concrete subclass decides
 * which views are bound and when.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewStubProxy;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.comm.comment2.widget.CommentNameLayout;
import com.bilibili.app.comm.comment2.widget.CommentSpanTextView;
import com.bilibili.app.comm.comment2.widget.FixedPopupAnchor;
import com.bilibili.app.comm.comment2.widget.PendantAvatarLayout;
import com.bilibili.magicasakura.widgets.TintTextView;

import tv.danmaku.bili.widget.AutoNightImageLayout;

public abstract class CommentItemBinding4 extends ViewDataBinding {
    @NonNull
    public final TintTextView actionText;
    @NonNull
    public final AutoNightImageLayout badgeLayout;
    @NonNull
    public final TintTextView replyCount;
    @NonNull
    public final TintTextView likeCount;
    @NonNull
    public final TintTextView dislikeCount;
    @NonNull
    public final TintTextView timeText;
    @NonNull
    public final PendantAvatarLayout avatarLayout;
    @NonNull
    public final TintTextView nameText;
    @NonNull
    public final TextView levelText;
    /**
     * ViewStubProxy wraps a ViewStub, so the badge view exists only after the stub is inflated;
     * check its inflated state before touching that view.
     */
    @NonNull
    public final ViewStubProxy vipBadge;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final ImageView ratingIcon;
    @NonNull
    public final FixedPopupAnchor popupAnchor;
    @NonNull
    public final CommentSpanTextView contentText;
    @NonNull
    public final TextView tagText;
    @NonNull
    public final CommentNameLayout nameLayout;
    @NonNull
    public final Space spacer;
    @NonNull
    public final TextView footerText;
    /**
     * The unqualified type resolves to app.player.CommentItemViewModel because this file imports
     * no other class of that name; it differs from the fully qualified type on the next field.
     */
    protected CommentItemViewModel subViewModel;
    protected com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel viewModel;

    /**
     * Parameter order differs from field order: timeText and badgeLayout come last. Callers must
     * follow this order exactly, because many parameters share the TintTextView or TextView type
     * and a swap still compiles.
     */
    protected CommentItemBinding4(DataBindingComponent bindingComponent, View root, int localFieldCount
            , TintTextView actionText, TintTextView replyCount, TintTextView likeCount, TintTextView dislikeCount
            , PendantAvatarLayout avatarLayout, TintTextView nameText, TextView levelText, ViewStubProxy vipBadge
            , TextView titleText, TextView subtitleText, ImageView ratingIcon, FixedPopupAnchor popupAnchor
            , CommentSpanTextView contentText, TextView tagText, CommentNameLayout nameLayout, Space spacer
            , TextView footerText, TintTextView timeText, AutoNightImageLayout badgeLayout
    ) {
        // localFieldCount tells the base class how many observable slots the subclass will
        // register.
        super(bindingComponent, root, localFieldCount);
        this.actionText = actionText;
        this.badgeLayout = badgeLayout;
        this.replyCount = replyCount;
        this.likeCount = likeCount;
        this.dislikeCount = dislikeCount;
        this.timeText = timeText;
        this.avatarLayout = avatarLayout;
        this.nameText = nameText;
        this.levelText = levelText;
        this.vipBadge = vipBadge;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.ratingIcon = ratingIcon;
        this.popupAnchor = popupAnchor;
        this.contentText = contentText;
        this.tagText = tagText;
        this.nameLayout = nameLayout;
        this.spacer = spacer;
        this.footerText = footerText;
    }

    public abstract void setCommentItem(@Nullable CommentItemViewModel commentItem);

    public abstract void setViewModel(@Nullable com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel viewModel);

}
