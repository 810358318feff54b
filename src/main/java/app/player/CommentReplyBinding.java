/*
 * Declares the binding for a reply row, with the same kinds of views as the comment row plus a
 * FollowButton, a constraint Guideline and a third lazily inflated section in extraHolder3. It
 * holds two models with the simple name CommentItemViewModel, one from this package in comment and
 * one from the comment viewmodel package in viewModel, each set through its own abstract setter.
 * The constructor receives every view once and stores it in a public final field.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Guideline;
import android.support.v4.widget.Space;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.comm.comment2.widget.CommentNameLayout;
import com.bilibili.app.comm.comment2.widget.CommentSpanTextView;
import com.bilibili.app.comm.comment2.widget.FixedPopupAnchor;
import com.bilibili.app.comm.comment2.widget.PendantAvatarLayout;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.relation.widget.FollowButton;

import tv.danmaku.bili.widget.AutoNightImageLayout;
import tv.danmaku.bili.widget.ForegroundConstraintLayout;

public abstract class CommentReplyBinding extends ViewDataBinding {


    /**
     * Local CommentItemViewModel, a different class from the type of viewModel below.
     */
    protected CommentItemViewModel comment;

    protected com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel viewModel;

    /**
     * The parameter order differs from the comment row; here iconView is a plain ImageView and
     * badgeView a TintImageView, so code shared between the two bindings must not assume matching
     * types for same-named fields.
     */
    protected CommentReplyBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TintTextView nameView, TintTextView timeView, TintTextView likeView, PendantAvatarLayout avatarLayout, TintTextView replyCountView, TextView levelView, FollowButton followButton, Guideline guideline, ViewStubProxy extraHolder, TextView titleView, TextView subtitleView, ImageView iconView, FixedPopupAnchor popupAnchor, CommentSpanTextView contentView, TextView dateView, CommentNameLayout nameLayout, ViewStubProxy extraHolder2, Space spacer, ViewStubProxy extraHolder3, TextView pinView, TintTextView tagView, AutoNightImageLayout frameLayout, TintTextView actionView, ForegroundConstraintLayout rootLayout, TintImageView badgeView, TintTextView countView, TintTextView footerView) {
        super(bindingComponent, root, localFieldCount);
        this.nameView = nameView;
        this.timeView = timeView;
        this.likeView = likeView;
        this.avatarLayout = avatarLayout;
        this.replyCountView = replyCountView;
        this.levelView = levelView;
        this.followButton = followButton;
        this.guideline = guideline;
        this.extraHolder = extraHolder;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.iconView = iconView;
        this.popupAnchor = popupAnchor;
        this.contentView = contentView;
        this.dateView = dateView;
        this.nameLayout = nameLayout;
        this.extraHolder2 = extraHolder2;
        this.spacer = spacer;
        this.extraHolder3 = extraHolder3;
        this.pinView = pinView;
        this.tagView = tagView;
        this.frameLayout = frameLayout;
        this.actionView = actionView;
        this.rootLayout = rootLayout;
        this.badgeView = badgeView;
        this.countView = countView;
        this.footerView = footerView;
    }
    @NonNull
    public final TintTextView nameView;
    @NonNull
    public final TintTextView timeView;
    @NonNull
    public final TintTextView likeView;
    @NonNull
    public final PendantAvatarLayout avatarLayout;
    @NonNull
    public final TintTextView replyCountView;
    @NonNull
    public final TextView levelView;
    /**
     * FollowButton exists only in this binding, not in the comment row binding.
     */
    @NonNull
    public final FollowButton followButton;
    /**
     * A Guideline is a ConstraintLayout helper that is never drawn; it only positions the views
     * constrained to it.
     */
    @NonNull
    public final Guideline guideline;
    /**
     * extraHolder, extraHolder2 and extraHolder3 wrap ViewStubs whose contents exist only after
     * inflation; check ViewStubProxy.isInflated before using their views.
     */
    @NonNull
    public final ViewStubProxy extraHolder;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final FixedPopupAnchor popupAnchor;
    /**
     * Same widget type that CommentSpanBindingImpl fills through updateSpannableText.
     */
    @NonNull
    public final CommentSpanTextView contentView;
    @NonNull
    public final TextView dateView;
    @NonNull
    public final CommentNameLayout nameLayout;
    @NonNull
    public final ViewStubProxy extraHolder2;
    @NonNull
    public final Space spacer;
    @NonNull
    public final ViewStubProxy extraHolder3;
    @NonNull
    public final TextView pinView;
    @NonNull
    public final TintTextView tagView;
    @NonNull
    public final AutoNightImageLayout frameLayout;
    @NonNull
    public final TintTextView actionView;
    @NonNull
    public final ForegroundConstraintLayout rootLayout;
    @NonNull
    public final TintImageView badgeView;
    @NonNull
    public final TintTextView countView;
    @NonNull
    public final TintTextView footerView;
    public abstract void setComment(@Nullable CommentItemViewModel comment);

    public abstract void setViewModel(@Nullable com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel viewModel);
}
