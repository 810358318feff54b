/*
 * Abstract binding base for a comment item layout: it stores the views a subclass constructor
 * resolves and exposes two variable slots, a CommentItemViewModel and a CommentViewModel, that
 * subclasses set through the abstract setters. The view fields are final and assigned only in the
 * constructor, so they refer to the same view objects for the binding's whole life.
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

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentViewModel;
import com.bilibili.app.comm.comment2.widget.CommentExpandableTextView;
import com.bilibili.app.comm.comment2.widget.CommentNameLayout;
import com.bilibili.app.comm.comment2.widget.FixedPopupAnchor;
import com.bilibili.app.comm.comment2.widget.PendantAvatarLayout;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.relation.widget.FollowButton;

import tv.danmaku.bili.widget.AutoNightImageLayout;
import tv.danmaku.bili.widget.ForegroundConstraintLayout;

/**
 * Carries no binding logic of its own; a subclass decides which fields it reads and how views are
 * refreshed when either slot changes.
 */
public abstract class CommentItemBindingBase extends ViewDataBinding {

    /**
     * List-level model; may be null, as its setter's parameter is nullable.
     */
    protected CommentViewModel commentViewModel;
    /**
     * Per-item model; may also be null.
     */
    protected CommentItemViewModel commentItem;
    @NonNull
    public final TintTextView likeText;
    @NonNull
    public final TintTextView replyText;
    @NonNull
    public final TintTextView shareText;
    @NonNull
    public final PendantAvatarLayout avatarLayout;
    @NonNull
    public final TintTextView timeText;
    @NonNull
    public final TextView headerText;
    @NonNull
    public final FollowButton followButton;
    /**
     * A constraint guideline only positions sibling views and draws nothing itself.
     */
    @NonNull
    public final Guideline guideline;
    /**
     * ViewStubProxy wraps a ViewStub; the view it stands for exists only after the stub is
     * inflated, so code must check that before reaching into it.
     */
    @NonNull
    public final ViewStubProxy stubTop;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final FixedPopupAnchor popupAnchor;
    @NonNull
    public final CommentExpandableTextView contentText;
    @NonNull
    public final TextView tagText;
    @NonNull
    public final CommentNameLayout nameLayout;
    /**
     * The same deferred-inflation rule as stubTop holds for this stub and for stubFooter.
     */
    @NonNull
    public final ViewStubProxy stubBottom;
    /**
     * Space reserves room in the layout and draws nothing.
     */
    @NonNull
    public final Space divider;
    @NonNull
    public final ViewStubProxy stubFooter;
    @NonNull
    public final TextView countText;
    @NonNull
    public final TintTextView moreText;
    @NonNull
    public final AutoNightImageLayout imageLayout;
    @NonNull
    public final TintTextView actionText;
    @NonNull
    public final ForegroundConstraintLayout cardLayout;
    @NonNull
    public final TintImageView iconImage;
    @NonNull
    public final TintTextView badgeText;
    @NonNull
    public final TintTextView hintText;

    /**
     * Parameters arrive in the order subclasses pass views after casting their mapped bindings
     * array, so inserting one shifts every later argument at each call site.
     */
    protected CommentItemBindingBase(DataBindingComponent bindingComponent,
                                     View root, int localFieldCount,
                                     TintTextView likeText,
                                     TintTextView replyText,
                                     TintTextView shareText,
                                     PendantAvatarLayout avatarLayout,
                                     TintTextView timeText,
                                     TextView headerText,
                                     FollowButton followButton,
                                     Guideline guideline,
                                     ViewStubProxy stubTop,
                                     TextView titleText,
                                     TextView subtitleText,
                                     ImageView avatarImage,
                                     FixedPopupAnchor popupAnchor,
                                     CommentExpandableTextView contentText,
                                     TextView tagText,
                                     CommentNameLayout nameLayout,
                                     ViewStubProxy stubBottom,
                                     Space divider,
                                     ViewStubProxy stubFooter,
                                     TextView countText,
                                     TintTextView moreText,
                                     AutoNightImageLayout imageLayout,
                                     TintTextView actionText,
                                     ForegroundConstraintLayout cardLayout,
                                     TintImageView iconImage,
                                     TintTextView badgeText,
                                     TintTextView hintText) {
        // ViewDataBinding's constructor must run first; localFieldCount sets how many observables
        // the subclass can register.
        super(bindingComponent, root, localFieldCount);
        this.likeText = likeText;
        this.replyText = replyText;
        this.shareText = shareText;
        this.avatarLayout = avatarLayout;
        this.timeText = timeText;
        this.headerText = headerText;
        this.followButton = followButton;
        this.guideline = guideline;
        this.stubTop = stubTop;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.avatarImage = avatarImage;
        this.popupAnchor = popupAnchor;
        this.contentText = contentText;
        this.tagText = tagText;
        this.nameLayout = nameLayout;
        this.stubBottom = stubBottom;
        this.divider = divider;
        this.stubFooter = stubFooter;
        this.countText = countText;
        this.moreText = moreText;
        this.imageLayout = imageLayout;
        this.actionText = actionText;
        this.cardLayout = cardLayout;
        this.iconImage = iconImage;
        this.badgeText = badgeText;
        this.hintText = hintText;
    }

    /**
     * The parameter is nullable, so an implementation has to cope with a null item.
     */
    public abstract void setCommentItem(@Nullable CommentItemViewModel commentItem);

    /**
     * Same nullability rule for the list-level model.
     */
    public abstract void setCommentViewModel(@Nullable CommentViewModel commentViewModel);
}
