/*
 * Declares the binding for a full comment row: avatar, name, level, time, content, likes, reply
 * count, badges, tags and several lazily inflated sections. It carries two models under the same
 * simple name: comment is the CommentItemViewModel of this package and viewModel the one from the
 * comment viewmodel package, each with its own abstract setter. A subclass hands every view to the
 * constructor once, and the fields are final and public so callers reach views directly.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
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
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

import tv.danmaku.bili.widget.AutoNightImageLayout;
import tv.danmaku.bili.widget.ForegroundConstraintLayout;

public abstract class CommentItemBinding extends ViewDataBinding {


    /**
     * Resolves to app.player.CommentItemViewModel, a different class from the type of viewModel
     * despite the shared simple name, so the two are not interchangeable.
     */
    protected CommentItemViewModel comment;

    /**
     * Fully qualified because the simple name already refers to the local class.
     */
    protected com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel viewModel;

    /**
     * Arguments arrive in a fixed order that a subclass must follow; several neighbours share a
     * type, such as TintTextView for nameView, timeView and likeView, so a swapped argument
     * compiles yet binds the wrong view.
     */
    protected CommentItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TintTextView nameView, TintTextView timeView, TintTextView likeView, PendantAvatarLayout avatarLayout, TintTextView replyCountView, TextView levelView, ViewStubProxy moreView, TextView titleView, TextView subtitleView, ImageView badgeView, FixedPopupAnchor popupAnchor, CommentSpanTextView contentView, TextView dateView, CommentNameLayout nameLayout, ViewStubProxy extraHolder, Space spacer, ViewStubProxy extraHolder2, TextView pinView, TintTextView tagView, AutoNightImageLayout frameLayout, TintTextView actionView, ForegroundConstraintLayout rootLayout, TintImageView iconView, TintTextView countView, TintTextView footerView) {
        super(bindingComponent, root, localFieldCount);
        this.nameView = nameView;
        this.timeView = timeView;
        this.likeView = likeView;
        this.avatarLayout = avatarLayout;
        this.replyCountView = replyCountView;
        this.levelView = levelView;
        this.moreView = moreView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.badgeView = badgeView;
        this.popupAnchor = popupAnchor;
        this.contentView = contentView;
        this.dateView = dateView;
        this.nameLayout = nameLayout;
        this.extraHolder = extraHolder;
        this.spacer = spacer;
        this.extraHolder2 = extraHolder2;
        this.pinView = pinView;
        this.tagView = tagView;
        this.frameLayout = frameLayout;
        this.actionView = actionView;
        this.rootLayout = rootLayout;
        this.iconView = iconView;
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
     * moreView, extraHolder and extraHolder2 wrap ViewStubs; the views inside exist only after the
     * stub is inflated, so check ViewStubProxy.isInflated before reaching into them.
     */
    @NonNull
    public final ViewStubProxy moreView;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final ImageView badgeView;
    @NonNull
    public final FixedPopupAnchor popupAnchor;
    @NonNull
    public final CommentSpanTextView contentView;
    @NonNull
    public final TextView dateView;
    @NonNull
    public final CommentNameLayout nameLayout;
    @NonNull
    public final ViewStubProxy extraHolder;
    /**
     * Support-library Space, which takes room in the layout but draws nothing.
     */
    @NonNull
    public final Space spacer;
    @NonNull
    public final ViewStubProxy extraHolder2;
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
    public final TintImageView iconView;
    @NonNull
    public final TintTextView countView;
    @NonNull
    public final TintTextView footerView;
    public abstract void setComment(@Nullable CommentItemViewModel comment);

    public abstract void setViewModel(@Nullable com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel viewModel);
}
