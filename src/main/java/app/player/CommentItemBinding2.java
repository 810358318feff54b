/*
 * Keeps one comment row's views in step with two bound objects: a viewModel that supplies author
 * info and like state, and a comment that supplies texts, visibility flags and click handlers. The
 * two setters and the change handlers only record what changed as bits in a shared dirty word,
 * under the binding's lock, and ask for a rebind. executeBindings then takes a snapshot of those
 * bits and re-reads only the fields whose bits are set. It moves each observable listener onto the
 * current field and writes only the affected views, then passes on to any inflated stub layouts.
 * Slot numbers given to updateRegistration must match the cases in onFieldChange, and each read
 * mask must match its write mask.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableBoolean;
import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableField;
import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableInt;
import com.bilibili.app.comm.comment2.basemvvm.observable.ObservableEqualField;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentActionViewModel;
import com.bilibili.app.comm.comment2.widget.CommentNameLayout;
import com.bilibili.app.comm.comment2.widget.CommentSpanTextView;
import com.bilibili.app.comm.comment2.widget.FixedPopupAnchor;
import com.bilibili.app.comm.comment2.widget.PendantAvatarLayout;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

import tv.danmaku.bili.widget.AutoNightImageLayout;
import tv.danmaku.bili.widget.ForegroundConstraintLayout;

/**
 * Binds one comment row. User info and like state come from the list's CommentItemViewModel. Texts,
 * toggles and click handlers come from a CommentItemViewModel. Dirty bits held in two longs decide
 * which views executeBindings rewrites.
 */
public class CommentItemBinding2 extends CommentItemBinding {

    /**
     * No included sub-layouts are mapped, so mapBindings gets null for this argument.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to binding-array slots for views that mapBindings locates by id rather than by
     * tag; the private constructor casts these same slots, so an id and its slot must change
     * together.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 20 to 25 are filled from this table, and slots 23, 24 and 25 hold ViewStub
        // instances that the constructor wraps in ViewStubProxy.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(AppResources2.Id.name_layout, 20);
        sViewsWithIds.put(AppResources2.Id.vote_image, 21);
        sViewsWithIds.put(AppResources2.Id.space, 22);
        sViewsWithIds.put(AppResources2.Id.stub_bubble, 23);
        sViewsWithIds.put(AppResources2.Id.high_light, 24);
        sViewsWithIds.put(AppResources2.Id.secondary, 25);
    }

    // views
    @NonNull
    private final ForegroundConstraintLayout rootView;
    /**
     * Bits 0–29 mark a PROPERTY_DEFAULT change on observable slots 0–29, bit 30 a new viewModel,
     * bit 31 a new comment, bits 32–46 a PROPERTY_FLAG change on fifteen of the slots, and bit 47
     * a full invalidation. It starts as -1, with every bit set, until the constructor's
     * invalidateAll narrows it to bit 47.
     */
    private long dirtyFlagsLow = -1L;
    /**
     * The shown setters and change handlers never set this word; outside executeBindings it is
     * only cleared, but hasPendingBindings still checks it.
     */
    private long dirtyFlagsHigh = -1L;

    /**
     * mapBindings walks the inflated tree under root and fills a 26-entry array. It places views
     * found by binding tag and by sViewsWithIds, then hands the array to the private constructor.
     */
    public CommentItemBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }

    /**
     * The 30 passed to the superclass is the number of observable slots, matching cases 0–29 in
     * onFieldChange. Each array entry is cast to the type the superclass expects, so a layout
     * whose view at some slot has another type fails here with ClassCastException.
     */
    private CommentItemBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 30
                , (TintTextView) bindings[15]
                , (TintTextView) bindings[16]
                , (TintTextView) bindings[17]
                , (PendantAvatarLayout) bindings[1]
                , (TintTextView) bindings[2]
                , (TextView) bindings[7]
                , new ViewStubProxy((ViewStub) bindings[24])
                , (TextView) bindings[14]
                , (TextView) bindings[8]
                , (ImageView) bindings[5]
                , (FixedPopupAnchor) bindings[18]
                , (CommentSpanTextView) bindings[9]
                , (TextView) bindings[3]
                , (CommentNameLayout) bindings[20]
                , new ViewStubProxy((ViewStub) bindings[25])
                , (Space) bindings[22]
                , new ViewStubProxy((ViewStub) bindings[23])
                , (TextView) bindings[6]
                , (TintTextView) bindings[19]
                , (AutoNightImageLayout) bindings[4]
                , (TintTextView) bindings[11]
                , (ForegroundConstraintLayout) bindings[10]
                , (TintImageView) bindings[21]
                , (TintTextView) bindings[13]
                , (TintTextView) bindings[12]);
        // Clears the marker tags by which mapBindings located each view, leaving the tag free on
        // the bound views.
        this.nameView.setTag(null);
        this.timeView.setTag(null);
        this.likeView.setTag(null);
        this.avatarLayout.setTag(null);
        this.replyCountView.setTag(null);
        this.levelView.setTag(null);
        // Each ViewStubProxy is linked to this binding before anything can inflate it, so the
        // stub's own binding can be attached to this one when it inflates and later driven from
        // executeBindings.
        this.moreView.setContainingBinding(this);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.badgeView.setTag(null);
        // Slot 0 is the layout's root view, which receives the reply click and the copy
        // long-click.
        this.rootView = (ForegroundConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        this.popupAnchor.setTag(null);
        this.contentView.setTag(null);
        // Unlike its neighbours, dateView gets the literal tag "primary" instead of null, so any
        // lookup by that tag still finds it.
        this.dateView.setTag("primary");
        this.extraHolder.setContainingBinding(this);
        this.extraHolder2.setContainingBinding(this);
        this.pinView.setTag(null);
        this.tagView.setTag(null);
        this.frameLayout.setTag(null);
        this.actionView.setTag(null);
        this.rootLayout.setTag(null);
        this.countView.setTag(null);
        this.footerView.setTag(null);
        // Ties this binding to the root view so it can be recovered from the view; this must come
        // after every view field is set.
        setRootTag(root);
        // Runs last, once all fields are assigned, because it schedules the first executeBindings
        // pass over these views.
        invalidateAll();
    }

    /**
     * Sets only bit 47, and every mask tested in executeBindings contains bit 47 (0x800000000000),
     * so the next pass re-reads every source and rewrites every view.
     */
    @Override
    public void invalidateAll() {
        // The low word is replaced rather than OR-ed, because bit 47 already covers any bits that
        // were pending.
        synchronized (this) {
            dirtyFlagsLow = 0x800000000000L;
            dirtyFlagsHigh = 0x0L;
        }
        // Asks for a rebind without running executeBindings directly.
        requestRebind();
    }

    /**
     * Routes a variable id to its typed setter. The cast is unchecked, so an object of the wrong
     * type throws ClassCastException instead of being ignored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // PROPERTY_TEXT selects the viewModel, typed as the CommentItemViewModel from the comment2
        // viewmodel package.
        if (PropertyIds.PROPERTY_TEXT == variableId) {
            setViewModel((com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel) variable);
            return true;
        }
        // PROPERTY_DATA selects the comment, typed as the CommentItemViewModel from this package.
        if (PropertyIds.PROPERTY_DATA == variableId) {
            setComment((CommentItemViewModel) variable);
            return true;
        }
        // Returning false tells the caller that this binding has no variable with that id.
        return false;
    }

    /**
     * Reports pending work whenever any bit is set in either dirty word, read under the same lock
     * the writers use. Bindings of inflated stubs are not consulted.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlagsLow != 0) {
                return true;
            }
            if (dirtyFlagsHigh != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The field is assigned outside the lock and bit 30 (0x40000000) is set inside it. Bit 30
     * appears in the masks for author info and like state but in no comment-text mask. A new
     * viewModel therefore re-reads avatar, pendant, verify, label image and the like and dislike
     * tints, and leaves the comment texts alone.
     */
    @Override
    public void setViewModel(@Nullable com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel VM) {
        this.viewModel = VM;
        synchronized (this) {
            dirtyFlagsLow |= 0x40000000L;
        }
        // Notifies anything observing this binding's viewModel property, then schedules
        // executeBindings.
        notifyPropertyChanged(PropertyIds.PROPERTY_TEXT);
        super.requestRebind();
    }

    /**
     * Sets bit 31 (0x80000000). Every comment-side read mask includes bit 31, as does the verify
     * mask, so a new comment refreshes every comment-derived view and rewires every click handler
     * on the next pass.
     */
    @Override
    public void setComment(@Nullable CommentItemViewModel data) {
        this.comment = data;
        synchronized (this) {
            dirtyFlagsLow |= 0x80000000L;
        }
        // Notifies observers of the comment property before the rebind is scheduled.
        notifyPropertyChanged(PropertyIds.PROPERTY_DATA);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot number that executeBindings passed to updateRegistration for the
     * observable that fired. Each handler turns that slot and the changed property id into a dirty
     * bit. Returning true makes the base class request a rebind; false drops the event. Handler
     * names do not always describe their source; see the slot each one is registered for.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeTitle((LazyObservableField<CharSequence>) object, fieldId);
            case 1:
                return onChangeExpanded((LazyObservableBoolean) object, fieldId);
            case 2:
                return onChangeCollapsed((LazyObservableBoolean) object, fieldId);
            case 3:
                return onChangeEnabled((LazyObservableBoolean) object, fieldId);
            case 4:
                return onChangeAvatarSize((ObservableField<PendantAvatarLayout.VerifySize>) object, fieldId);
            case 5:
                return onChangeUserName((ObservableEqualField<String>) object, fieldId);
            case 6:
                return onChangeFollowing((ObservableBoolean) object, fieldId);
            case 7:
                return onChangeIsAuthor((ObservableBoolean) object, fieldId);
            case 8:
                return onChangeFollowText((ObservableEqualField<String>) object, fieldId);
            case 9:
                return onChangeTextColor((LazyObservableInt) object, fieldId);
            case 10:
                return onChangeDescription((LazyObservableField<CharSequence>) object, fieldId);
            case 11:
                return onChangeSubtitle((LazyObservableField<CharSequence>) object, fieldId);
            case 12:
                return onChangeSelected((ObservableBoolean) object, fieldId);
            case 13:
                return onChangeBadge((LazyObservableField<CharSequence>) object, fieldId);
            case 14:
                return onChangeExtra((LazyObservableField<CharSequence>) object, fieldId);
            case 15:
                return onChangeVisible((LazyObservableBoolean) object, fieldId);
            case 16:
                return onChangeCount((LazyObservableInt) object, fieldId);
            case 17:
                return onChangeLiked((LazyObservableBoolean) object, fieldId);
            case 18:
                return onChangeAction((LazyObservableField<CharSequence>) object, fieldId);
            case 19:
                return onChangeIcon((LazyObservableField<Drawable>) object, fieldId);
            case 20:
                return onChangeSecondaryText((ObservableEqualField<String>) object, fieldId);
            case 21:
                return onChangeHighlight((LazyObservableField<CharSequence>) object, fieldId);
            case 22:
                return onChangeRecommend((LazyObservableBoolean) object, fieldId);
            case 23:
                return onChangeFooter((LazyObservableField<CharSequence>) object, fieldId);
            case 24:
                return onChangeBadgeVisible((LazyObservableBoolean) object, fieldId);
            case 25:
                return onChangeVoteVisible((LazyObservableBoolean) object, fieldId);
            case 26:
                return onChangeReplyVisible((LazyObservableBoolean) object, fieldId);
            case 27:
                return onChangeStubVisible((LazyObservableBoolean) object, fieldId);
            case 28:
                return onChangeSecondaryVisible((ObservableBoolean) object, fieldId);
            case 29:
                return onChangeSecondaryTitle((LazyObservableField<CharSequence>) object, fieldId);
        }
        return false;
    }

    /**
     * Slot 0 is comment.subText. Its bit 0 gates only the footerView text.
     */
    private boolean onChangeTitle(LazyObservableField<CharSequence> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 1 is comment.isMarked. Bit 1 (default) or bit 32 (flag) re-reads it and rewrites
     * subtitleView visibility. For example, a flag change sets 0x100000000, which only mask
     * 0x800180000002 contains.
     */
    private boolean onChangeExpanded(LazyObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x2L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x100000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 2 is comment.isVerified. Bit 2 or bit 33 re-reads it and toggles likeView between
     * VISIBLE and GONE.
     */
    private boolean onChangeCollapsed(LazyObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x4L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x200000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 3 is comment.isReplyHidden. Bit 2 is not involved here: bit 3 or bit 34 re-reads it and
     * rewrites levelView visibility.
     */
    private boolean onChangeEnabled(LazyObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x8L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x400000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 4 is comment.avatarSize. Bit 4 is in the verify mask, so setVerify runs again with both
     * verify flags re-read alongside the new size.
     */
    private boolean onChangeAvatarSize(ObservableField<PendantAvatarLayout.VerifySize> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 5 is viewModel.info.pendant. Bit 5 or bit 35 re-reads it and resets only the pendant
     * URL on avatarLayout.
     */
    private boolean onChangeUserName(ObservableEqualField<String> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x20L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x800000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 6 is viewModel.like.state.liked. Bit 6 recomputes the text color and drawable tint of
     * nameView.
     */
    private boolean onChangeFollowing(ObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 7 is viewModel.info.isOrgVerify. Bit 7 sits in the verify mask, so setVerify is called
     * again with all three inputs.
     */
    private boolean onChangeIsAuthor(ObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 8 is viewModel.info.avatar. Bit 8 or bit 36 re-reads it and passes the URL to
     * PendantAvatarLayout.setAvatarUrl.
     */
    private boolean onChangeFollowText(ObservableEqualField<String> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x100L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x1000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 9 is comment.secondaryCount. Bit 9 or bit 37 re-reads the int that becomes the text
     * color of titleView and subtitleView.
     */
    private boolean onChangeTextColor(LazyObservableInt obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x200L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x2000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 10 is comment.levelText. Bit 10 rewrites only the nameView text.
     */
    private boolean onChangeDescription(LazyObservableField<CharSequence> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 11 is comment.timeText. Bit 11 rewrites the spannable text of contentView.
     */
    private boolean onChangeSubtitle(LazyObservableField<CharSequence> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 12 is viewModel.like.state.disliked. Bit 12 recomputes the text color and drawable tint
     * of timeView.
     */
    private boolean onChangeSelected(ObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 13 is comment.title. Bit 13 rewrites the replyCountView text.
     */
    private boolean onChangeBadge(LazyObservableField<CharSequence> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 14 is comment.actionText. Bit 14 rewrites the same text into both titleView and
     * subtitleView.
     */
    private boolean onChangeExtra(LazyObservableField<CharSequence> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 15 is comment.isPinned. Bit 15 or bit 38 re-reads it and sets badgeView visibility.
     */
    private boolean onChangeVisible(LazyObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x8000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x4000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 16 is comment.count. A flag change sets bit 39 (0x8000000000); ANDed with mask
     * 0x808080010000 it is nonzero, so the count is re-read and passed to
     * ImageViewUtils.setResource for badgeView. No other view changes.
     */
    private boolean onChangeCount(LazyObservableInt obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x10000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x8000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 17 is comment.isVipLabelShown. Bit 17 or bit 40 re-reads it and sets frameLayout
     * visibility.
     */
    private boolean onChangeLiked(LazyObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x20000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x10000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 18 is comment.badge. Bit 18 rewrites the pinView text.
     */
    private boolean onChangeAction(LazyObservableField<CharSequence> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x40000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 19 is comment.icon. Bit 19 rebinds the drawable on both titleView and subtitleView.
     */
    private boolean onChangeIcon(LazyObservableField<Drawable> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x80000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 20 is viewModel.info.labelPath. Bit 20 or bit 41 re-reads it and reloads the
     * frameLayout image through NightImageLoader.
     */
    private boolean onChangeSecondaryText(ObservableEqualField<String> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x100000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x20000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 21 is comment.subtitle. Bit 21 rewrites the dateView text.
     */
    private boolean onChangeHighlight(LazyObservableField<CharSequence> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 22 is comment.isPinnedReply. Bit 22 or bit 42 re-reads it and sets titleView
     * visibility.
     */
    private boolean onChangeRecommend(LazyObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x400000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x40000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 23 is comment.footer. Bit 23 rewrites the countView text.
     */
    private boolean onChangeFooter(LazyObservableField<CharSequence> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x800000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 24 is comment.isFlagged. Bit 24 or bit 43 re-reads it and sets rootLayout visibility.
     */
    private boolean onChangeBadgeVisible(LazyObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x1000000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x80000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 25 is comment.isTop. Bit 25 or bit 44 re-reads it and sets replyCountView visibility.
     */
    private boolean onChangeVoteVisible(LazyObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x2000000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x100000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 26 is comment.isSticky. Bit 26 or bit 45 re-reads it and sets pinView visibility.
     */
    private boolean onChangeReplyVisible(LazyObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x4000000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x200000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 27 is comment.isExtended. Bit 27 or bit 46 re-reads it and sets tagView visibility.
     */
    private boolean onChangeStubVisible(LazyObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x8000000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized (this) {
                dirtyFlagsLow |= 0x400000000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 28 is viewModel.info.isPersonalVerify. Bit 28 is in the verify mask, so setVerify runs
     * again.
     */
    private boolean onChangeSecondaryVisible(ObservableBoolean obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x10000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 29 is comment.hint. Bit 29 rewrites the levelView text.
     */
    private boolean onChangeSecondaryTitle(LazyObservableField<CharSequence> obj, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                dirtyFlagsLow |= 0x20000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs in two phases: first it reads every source whose bits are set and re-registers its
     * listener, then it writes each view whose mask matches. A read block and its write both test
     * the same mask, so a computed local is only written out when it was also computed in this
     * pass.
     */
    @Override
    protected void executeBindings() {
        long localDirtyFlagsLow;
        long localDirtyFlagsHigh;
        // Copies both words and clears them under the lock. A change arriving mid-pass sets fresh
        // bits and is handled by the next pass instead of being wiped.
        synchronized (this) {
            localDirtyFlagsLow = dirtyFlagsLow;
            dirtyFlagsLow = 0L;
            localDirtyFlagsHigh = dirtyFlagsHigh;
            dirtyFlagsHigh = 0L;
        }
        // These defaults reach a view only when their block ran. A missing source therefore yields
        // null text, false flags and color 0.
        boolean infoIsOrgVerify = false;
        GuardedMapper<Void, Void> replyHelperDislikeAction = null;
        int nameViewTextColor = 0;
        CharSequence levelTextValue = null;
        ObservableEqualField<String> infoPendant = null;
        GuardedMapper<Void, Void> commentExpandClick = null;
        int timeViewTintColor = 0;
        ObservableBoolean infoIsOrgVerifyField = null;
        int subtitleViewVisibility = 0;
        GuardedMapper<Void, Void> replyHelperShareAction = null;
        GuardedMapper<View, Void> commentMoreClick = null;
        int levelViewVisibility = 0;
        com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel.CommentInfo commentInfo = null;
        String infoAvatarValue = null;
        int nameViewTintColor = 0;
        PendantAvatarLayout.VerifySize avatarSizeValue = null;
        // Each variable field is read once into a local, so a setter that runs during this pass
        // takes effect on the next one.
        com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel viewModel = this.viewModel;
        String infoLabelPathValue = null;
        boolean infoIsPersonalVerify = false;
        CommentItemViewModel comment = this.comment;
        int timeViewTextColor = 0;
        String infoPendantValue = null;
        // The union of every viewModel-side mask; when none of these bits is set, all author-info
        // and like-state work is skipped.
        if ((localDirtyFlagsLow & 0x8218d01011f0L) != 0L) {
            // Covers the author-info fields only; the like-state bits 6 and 12 are left out of
            // this mask.
            if ((localDirtyFlagsLow & 0x8218d01001b0L) != 0L) {
                if (viewModel != null) {
                    // With a null viewModel, commentInfo stays null, so every info slot below is
                    // registered with null and its value keeps the default.
                    commentInfo = viewModel.info;
                }
                if ((localDirtyFlagsLow & 0x800840000020L) != 0L) {
                    if (commentInfo != null) {
                        infoPendant = commentInfo.pendant;
                    }
                    // Moves slot 5's listener onto the current pendant field, or drops it when the
                    // field is null. Without this, a replaced info object would keep reporting
                    // through the old field.
                    updateRegistration(5, infoPendant);
                    if (infoPendant != null) {
                        infoPendantValue = infoPendant.getValue();
                    }
                }
                // setVerify needs both verify flags and avatarSize together, so this mask holds
                // bits 4, 7, 28, 30 and 31. A change to any one of them re-reads both flags here
                // and the size in the comment phase.
                if ((localDirtyFlagsLow & 0x8000d0000090L) != 0L) {
                    ObservableBoolean infoIsPersonalVerifyField = null;
                    if (commentInfo != null) {
                        infoIsOrgVerifyField = commentInfo.isOrgVerify;
                        infoIsPersonalVerifyField = commentInfo.isPersonalVerify;
                    }
                    updateRegistration(7, infoIsOrgVerifyField);
                    // Slot 28 changes arrive through onChangeSecondaryVisible, which sets bit 28.
                    updateRegistration(28, infoIsPersonalVerifyField);
                    if (infoIsOrgVerifyField != null) {
                        infoIsOrgVerify = infoIsOrgVerifyField.get();
                    }
                    if (infoIsPersonalVerifyField != null) {
                        infoIsPersonalVerify = infoIsPersonalVerifyField.get();
                    }
                }
                if ((localDirtyFlagsLow & 0x801040000100L) != 0L) {
                    ObservableEqualField<String> infoAvatar = null;
                    if (commentInfo != null) {
                        infoAvatar = commentInfo.avatar;
                    }
                    updateRegistration(8, infoAvatar);
                    if (infoAvatar != null) {
                        infoAvatarValue = infoAvatar.getValue();
                    }
                }
                if ((localDirtyFlagsLow & 0x820040100000L) != 0L) {
                    ObservableEqualField<String> infoLabelPath = null;
                    if (commentInfo != null) {
                        infoLabelPath = commentInfo.labelPath;
                    }
                    updateRegistration(20, infoLabelPath);
                    if (infoLabelPath != null) {
                        infoLabelPathValue = infoLabelPath.getValue();
                    }
                }
            }
            // Handles viewModel.like.state, gated on bit 6 (liked), bit 12 (disliked), bit 30 or
            // bit 47.
            if ((localDirtyFlagsLow & 0x800040001040L) != 0L) {
                // A null link anywhere in viewModel.like.state leaves both liked and disliked
                // false, which selects the supplementary-dark text color and white-background icon
                // tint.
                CommentActionViewModel viewModelLike = null;
                if (viewModel != null) {
                    viewModelLike = viewModel.like;
                }
                CommentActionViewModel.ActionState viewModelLikeActionState = null;
                if (viewModelLike != null) {
                    viewModelLikeActionState = viewModelLike.state;
                }
                if ((localDirtyFlagsLow & 0x800040000040L) != 0L) {
                    ObservableBoolean likedField = null;
                    if (viewModelLikeActionState != null) {
                        likedField = viewModelLikeActionState.liked;
                    }
                    // Slot 6 change events reach onChangeFollowing, which sets bit 6.
                    updateRegistration(6, likedField);
                    boolean liked = false;
                    if (likedField != null) {
                        liked = likedField.get();
                    }
                    if ((localDirtyFlagsLow & 0x800040000040L) != 0L) {
                        if (liked) {
                            localDirtyFlagsLow |= 0x2000000000000000L;
                            localDirtyFlagsLow |= 0x2000000000000L;
                        } else {
                            localDirtyFlagsLow |= 0x1000000000000000L;
                            localDirtyFlagsLow |= 0x1000000000000L;
                        }
                    }
                    // For example, liked true gives nameView the text color
                    // selector_comment_follow and the tint theme_color_secondary. Liked false
                    // gives daynight_color_text_supplementary_dark and
                    // daynight_color_icon_tint_for_white_bg. Colors are resolved against the
                    // view's own resources, so the day or night values apply.
                    nameViewTextColor = liked ? getColorFromResource(nameView, AppResources2.Color.selector_comment_follow)
                            : getColorFromResource(nameView, AppResources2.Color.daynight_color_text_supplementary_dark);
                    nameViewTintColor = liked ? getColorFromResource(nameView, AppResources2.Color.theme_color_secondary)
                            : getColorFromResource(nameView, AppResources2.Color.daynight_color_icon_tint_for_white_bg);
                }
                if ((localDirtyFlagsLow & 0x800040001000L) != 0L) {
                    ObservableBoolean dislikedField = null;
                    if (viewModelLikeActionState != null) {
                        dislikedField = viewModelLikeActionState.disliked;
                    }
                    // Slot 12 change events reach onChangeSelected, which sets bit 12.
                    updateRegistration(12, dislikedField);
                    boolean disliked = false;
                    if (dislikedField != null) {
                        disliked = dislikedField.get();
                    }
                    if ((localDirtyFlagsLow & 0x800040001000L) != 0L) {
                        if (disliked) {
                            localDirtyFlagsLow |= 0x8000000000000L;
                            localDirtyFlagsHigh |= 0x200L;
                        } else {
                            localDirtyFlagsLow |= 0x4000000000000L;
                            localDirtyFlagsHigh |= 0x100L;
                        }
                    }
                    // timeView uses the same color pair as nameView, selected by disliked instead
                    // of liked.
                    timeViewTintColor = disliked ? getColorFromResource(this.timeView, AppResources2.Color.theme_color_secondary)
                            : getColorFromResource(this.timeView, AppResources2.Color.daynight_color_icon_tint_for_white_bg);
                    timeViewTextColor = disliked ? getColorFromResource(this.timeView, AppResources2.Color.selector_comment_follow)
                            : getColorFromResource(this.timeView, AppResources2.Color.daynight_color_text_supplementary_dark);
                }
            }
        }
        CharSequence subTextValue = null;
        int likeViewVisibility = 0;
        GuardedMapper<Void, Boolean> commentCopyClick = null;
        GuardedMapper<Void, Void> commentCollapseClick = null;
        GuardedMapper<Void, Void> commentReplyClick = null;
        GuardedMapper<Void, Void> commentDislikeClick = null;
        int secondaryCountValue = 0;
        CharSequence timeTextValue = null;
        int badgeViewVisibility = 0;
        int countValue = 0;
        int frameLayoutVisibility = 0;
        CharSequence badgeValue = null;
        CharSequence subtitleValue = null;
        int titleViewVisibility = 0;
        CharSequence footerValue = null;
        int pinViewVisibility = 0;
        int tagViewVisibility = 0;
        CharSequence hintValue = null;
        GuardedMapper<Void, Void> replyHelperLikeAction = null;
        GuardedMapper<Void, Boolean> commentBlockClick = null;
        CharSequence actionTextValue = null;
        Drawable iconValue = null;
        CharSequence titleValue = null;
        int rootLayoutVisibility = 0;
        int replyCountViewVisibility = 0;
        // The union of every comment-side mask. It leaves out bits 5, 6, 8, 12, 20, 35, 36 and 41,
        // which only feed viewModel-side views.
        if ((localDirtyFlagsLow & 0xfde7ffefee9fL) != 0L) {
            // Each block below follows one pattern: take the field from comment, register it on
            // its slot, then read its value. A null comment unregisters the slot and leaves the
            // default.
            if ((localDirtyFlagsLow & 0x800080000001L) != 0L) {
                LazyObservableField<CharSequence> commentSubText = null;
                if (comment != null) {
                    commentSubText = comment.subText;
                }
                updateRegistration(0, commentSubText);
                if (commentSubText != null) {
                    subTextValue = commentSubText.getValue();
                }
            }
            if ((localDirtyFlagsLow & 0x800180000002L) != 0L) {
                LazyObservableBoolean commentIsMarked = null;
                if (comment != null) {
                    commentIsMarked = comment.isMarked;
                }
                updateRegistration(1, commentIsMarked);
                boolean isMarked = false;
                if (commentIsMarked != null) {
                    isMarked = commentIsMarked.getValue();
                }
                if ((localDirtyFlagsLow & 0x800180000002L) != 0L) {
                    if (isMarked) {
                        localDirtyFlagsLow |= 0x80000000000000L;
                    } else {
                        localDirtyFlagsLow |= 0x40000000000000L;
                    }
                }
                // For example, isMarked false gives View.GONE, so subtitleView also gives up its
                // layout space instead of only hiding.
                subtitleViewVisibility = isMarked ? View.VISIBLE : View.GONE;
            }
            if ((localDirtyFlagsLow & 0x800280000004L) != 0L) {
                LazyObservableBoolean commentIsVerified = null;
                if (comment != null) {
                    commentIsVerified = comment.isVerified;
                }
                updateRegistration(2, commentIsVerified);
                boolean isVerified = false;
                if (commentIsVerified != null) {
                    isVerified = commentIsVerified.getValue();
                }
                if ((localDirtyFlagsLow & 0x800280000004L) != 0L) {
                    if (isVerified) {
                        localDirtyFlagsHigh |= 0x800L;
                    } else {
                        localDirtyFlagsHigh |= 0x400L;
                    }
                }
                // likeView is shown only while comment.isVerified reads true; a null comment hides
                // it.
                likeViewVisibility = isVerified ? View.VISIBLE : View.GONE;
            }
            if ((localDirtyFlagsLow & 0x800480000008L) != 0L) {
                LazyObservableBoolean commentIsReplyHidden = null;
                if (comment != null) {
                    commentIsReplyHidden = comment.isReplyHidden;
                }
                updateRegistration(3, commentIsReplyHidden);
                boolean isReplyHidden = false;
                if (commentIsReplyHidden != null) {
                    isReplyHidden = commentIsReplyHidden.getValue();
                }
                if ((localDirtyFlagsLow & 0x800480000008L) != 0L) {
                    if (isReplyHidden) {
                        localDirtyFlagsLow |= 0x800000000000000L;
                    } else {
                        localDirtyFlagsLow |= 0x400000000000000L;
                    }
                }
                // levelView is shown only while comment.isReplyHidden reads true.
                levelViewVisibility = isReplyHidden ? View.VISIBLE : View.GONE;
            }
            // Shares the verify mask, so avatarSizeValue is always fresh whenever setVerify is
            // called below.
            if ((localDirtyFlagsLow & 0x8000d0000090L) != 0L) {
                ObservableField<PendantAvatarLayout.VerifySize> commentAvatarSize = null;
                if (comment != null) {
                    commentAvatarSize = comment.avatarSize;
                }
                updateRegistration(4, commentAvatarSize);
                if (commentAvatarSize != null) {
                    avatarSizeValue = commentAvatarSize.get();
                }
            }
            // Handlers are plain fields and are not observed. Giving the same comment object a new
            // handler reaches the views only after setComment or invalidateAll, since this mask
            // holds only bits 31 and 47.
            if ((localDirtyFlagsLow & 0x800080000000L) != 0L) {
                CommentActionHandler commentReplyHelper = null;
                if (comment != null) {
                    commentExpandClick = comment.expandClick;
                    commentReplyHelper = comment.replyHelper;
                    commentMoreClick = comment.moreClick;
                    commentBlockClick = comment.blockClick;
                    commentCopyClick = comment.copyClick;
                    commentCollapseClick = comment.collapseClick;
                    commentReplyClick = comment.replyClick;
                    commentDislikeClick = comment.dislikeClick;
                }
                // Without a replyHelper, the like, dislike and share actions stay null and are
                // bound to their views as null.
                if (commentReplyHelper != null) {
                    replyHelperDislikeAction = commentReplyHelper.dislikeAction;
                    replyHelperShareAction = commentReplyHelper.shareAction;
                    replyHelperLikeAction = commentReplyHelper.likeAction;
                }
            }
            // The int read here is later used directly as a text color.
            if ((localDirtyFlagsLow & 0x802080000200L) != 0L) {
                LazyObservableInt commentSecondaryCount = null;
                if (comment != null) {
                    commentSecondaryCount = comment.secondaryCount;
                }
                updateRegistration(9, commentSecondaryCount);
                if (commentSecondaryCount != null) {
                    secondaryCountValue = commentSecondaryCount.getValue();
                }
            }
            if ((localDirtyFlagsLow & 0x800080000400L) != 0L) {
                LazyObservableField<CharSequence> commentLevelText = null;
                if (comment != null) {
                    commentLevelText = comment.levelText;
                }
                updateRegistration(10, commentLevelText);
                if (commentLevelText != null) {
                    levelTextValue = commentLevelText.getValue();
                }
            }
            if ((localDirtyFlagsLow & 0x800080000800L) != 0L) {
                LazyObservableField<CharSequence> commentTimeText = null;
                if (comment != null) {
                    commentTimeText = comment.timeText;
                }
                updateRegistration(11, commentTimeText);
                if (commentTimeText != null) {
                    timeTextValue = commentTimeText.getValue();
                }
            }
            if ((localDirtyFlagsLow & 0x800080002000L) != 0L) {
                LazyObservableField<CharSequence> commentTitle = null;
                if (comment != null) {
                    commentTitle = comment.title;
                }
                updateRegistration(13, commentTitle);
                if (commentTitle != null) {
                    titleValue = commentTitle.getValue();
                }
            }
            if ((localDirtyFlagsLow & 0x800080004000L) != 0L) {
                LazyObservableField<CharSequence> commentActionText = null;
                if (comment != null) {
                    commentActionText = comment.actionText;
                }
                updateRegistration(14, commentActionText);
                if (commentActionText != null) {
                    actionTextValue = commentActionText.getValue();
                }
            }
            // badgeView is shown only while comment.isPinned reads true.
            if ((localDirtyFlagsLow & 0x804080008000L) != 0L) {
                LazyObservableBoolean commentIsPinned = null;
                if (comment != null) {
                    commentIsPinned = comment.isPinned;
                }
                updateRegistration(15, commentIsPinned);
                boolean isPinned = false;
                if (commentIsPinned != null) {
                    isPinned = commentIsPinned.getValue();
                }
                if ((localDirtyFlagsLow & 0x804080008000L) != 0L) {
                    if (isPinned) {
                        localDirtyFlagsLow |= 0x8000000000000000L;
                    } else {
                        localDirtyFlagsLow |= 0x4000000000000000L;
                    }
                }
                badgeViewVisibility = isPinned ? View.VISIBLE : View.GONE;
            }
            if ((localDirtyFlagsLow & 0x808080010000L) != 0L) {
                LazyObservableInt commentCount = null;
                if (comment != null) {
                    commentCount = comment.count;
                }
                updateRegistration(16, commentCount);
                if (commentCount != null) {
                    countValue = commentCount.getValue();
                }
            }
            // frameLayout is shown only while comment.isVipLabelShown reads true; its image is
            // loaded separately from info.labelPath.
            if ((localDirtyFlagsLow & 0x810080020000L) != 0L) {
                LazyObservableBoolean commentIsVipLabelShown = null;
                if (comment != null) {
                    commentIsVipLabelShown = comment.isVipLabelShown;
                }
                updateRegistration(17, commentIsVipLabelShown);
                boolean isVipLabelShown = false;
                if (commentIsVipLabelShown != null) {
                    isVipLabelShown = commentIsVipLabelShown.getValue();
                }
                if ((localDirtyFlagsLow & 0x810080020000L) != 0L) {
                    if (isVipLabelShown) {
                        localDirtyFlagsHigh |= 0x80L;
                    } else {
                        localDirtyFlagsHigh |= 0x40L;
                    }
                }
                frameLayoutVisibility = isVipLabelShown ? View.VISIBLE : View.GONE;
            }
            if ((localDirtyFlagsLow & 0x800080040000L) != 0L) {
                LazyObservableField<CharSequence> commentBadge = null;
                if (comment != null) {
                    commentBadge = comment.badge;
                }
                updateRegistration(18, commentBadge);
                if (commentBadge != null) {
                    badgeValue = commentBadge.getValue();
                }
            }
            if ((localDirtyFlagsLow & 0x800080080000L) != 0L) {
                LazyObservableField<Drawable> commentIcon = null;
                if (comment != null) {
                    commentIcon = comment.icon;
                }
                updateRegistration(19, commentIcon);
                if (commentIcon != null) {
                    iconValue = commentIcon.getValue();
                }
            }
            if ((localDirtyFlagsLow & 0x800080200000L) != 0L) {
                LazyObservableField<CharSequence> commentSubtitle = null;
                if (comment != null) {
                    commentSubtitle = comment.subtitle;
                }
                updateRegistration(21, commentSubtitle);
                if (commentSubtitle != null) {
                    subtitleValue = commentSubtitle.getValue();
                }
            }
            // titleView is shown only while comment.isPinnedReply reads true.
            if ((localDirtyFlagsLow & 0x840080400000L) != 0L) {
                LazyObservableBoolean commentIsPinnedReply = null;
                if (comment != null) {
                    commentIsPinnedReply = comment.isPinnedReply;
                }
                updateRegistration(22, commentIsPinnedReply);
                boolean isPinnedReply = false;
                if (commentIsPinnedReply != null) {
                    isPinnedReply = commentIsPinnedReply.getValue();
                }
                if ((localDirtyFlagsLow & 0x840080400000L) != 0L) {
                    if (isPinnedReply) {
                        localDirtyFlagsHigh |= 2L;
                    } else {
                        localDirtyFlagsHigh |= 1L;
                    }
                }
                titleViewVisibility = isPinnedReply ? View.VISIBLE : View.GONE;
            }
            if ((localDirtyFlagsLow & 0x800080800000L) != 0L) {
                LazyObservableField<CharSequence> commentFooter = null;
                if (comment != null) {
                    commentFooter = comment.footer;
                }
                updateRegistration(23, commentFooter);
                if (commentFooter != null) {
                    footerValue = commentFooter.getValue();
                }
            }
            // rootLayout is shown only while comment.isFlagged reads true.
            if ((localDirtyFlagsLow & 0x880081000000L) != 0L) {
                LazyObservableBoolean commentIsFlagged = null;
                if (comment != null) {
                    commentIsFlagged = comment.isFlagged;
                }
                updateRegistration(24, commentIsFlagged);
                boolean isFlagged = false;
                if (commentIsFlagged != null) {
                    isFlagged = commentIsFlagged.getValue();
                }
                if ((localDirtyFlagsLow & 0x880081000000L) != 0L) {
                    if (isFlagged) {
                        localDirtyFlagsLow |= 0x200000000000000L;
                    } else {
                        localDirtyFlagsLow |= 0x100000000000000L;
                    }
                }
                rootLayoutVisibility = isFlagged ? View.VISIBLE : View.GONE;
            }
            // replyCountView is shown only while comment.isTop reads true.
            if ((localDirtyFlagsLow & 0x900082000000L) != 0L) {
                LazyObservableBoolean commentIsTop = null;
                if (comment != null) {
                    commentIsTop = comment.isTop;
                }
                updateRegistration(25, commentIsTop);
                boolean isTop = false;
                if (commentIsTop != null) {
                    isTop = commentIsTop.getValue();
                }
                if ((localDirtyFlagsLow & 0x900082000000L) != 0L) {
                    if (isTop) {
                        localDirtyFlagsLow |= 0x20000000000000L;
                    } else {
                        localDirtyFlagsLow |= 0x10000000000000L;
                    }
                }
                replyCountViewVisibility = isTop ? View.VISIBLE : View.GONE;
            }
            // pinView is shown only while comment.isSticky reads true.
            if ((localDirtyFlagsLow & 0xa00084000000L) != 0L) {
                LazyObservableBoolean commentIsSticky = null;
                if (comment != null) {
                    commentIsSticky = comment.isSticky;
                }
                updateRegistration(26, commentIsSticky);
                boolean isSticky = false;
                if (commentIsSticky != null) {
                    isSticky = commentIsSticky.getValue();
                }
                if ((localDirtyFlagsLow & 0xa00084000000L) != 0L) {
                    if (isSticky) {
                        localDirtyFlagsHigh |= 8L;
                    } else {
                        localDirtyFlagsHigh |= 4L;
                    }
                }
                pinViewVisibility = isSticky ? View.VISIBLE : View.GONE;
            }
            // tagView is shown only while comment.isExtended reads true.
            if ((localDirtyFlagsLow & 0xc00088000000L) != 0L) {
                LazyObservableBoolean commentIsExtended = null;
                if (comment != null) {
                    commentIsExtended = comment.isExtended;
                }
                updateRegistration(27, commentIsExtended);
                boolean isExtended = false;
                if (commentIsExtended != null) {
                    isExtended = commentIsExtended.getValue();
                }
                if ((localDirtyFlagsLow & 0xc00088000000L) != 0L) {
                    if (isExtended) {
                        localDirtyFlagsHigh |= 0x20L;
                    } else {
                        localDirtyFlagsHigh |= 0x10L;
                    }
                }
                tagViewVisibility = isExtended ? View.VISIBLE : View.GONE;
            }
            // Slot 29 change events reach onChangeSecondaryTitle, which sets bit 29.
            if ((localDirtyFlagsLow & 0x8000a0000000L) != 0L) {
                LazyObservableField<CharSequence> commentHint = null;
                if (comment != null) {
                    commentHint = comment.hint;
                }
                updateRegistration(29, commentHint);
                if (commentHint != null) {
                    hintValue = commentHint.getValue();
                }
            }
        }
        // From here on, views are written in the same masks used for reading. For example, a
        // levelText change sets only bit 10, and of all the writes only this nameView text update
        // runs.
        if ((localDirtyFlagsLow & 0x800080000400L) != 0L) {
            TextBindingAdapter.setText(nameView, levelTextValue);
        }
        // The tint and the text color are applied together because both come from the single liked
        // value.
        if ((localDirtyFlagsLow & 0x800040000040L) != 0L) {
            TextViewTints.setDrawableTint(nameView, nameViewTintColor);
            TextViewTints.setTextTint(nameView, nameViewTextColor);
        }
        // nameView, timeView and likeView take the replyHelper like, dislike and share actions, in
        // that order.
        if ((localDirtyFlagsLow & 0x800080000000L) != 0L) {
            ClickBinder.setOnClick(nameView, replyHelperLikeAction);
            ClickBinder.setOnClick(this.timeView, replyHelperDislikeAction);
            ClickBinder.setOnClick(likeView, replyHelperShareAction);
            // avatarLayout gets dislikeClick on tap and blockClick on long press; dateView below
            // reuses the same dislikeClick.
            ClickBinder.setOnClick(avatarLayout, commentDislikeClick);
            ClickBinder.setOnLongClick(avatarLayout, commentBlockClick);
            ClickBinder.setOnClick(titleView, commentCollapseClick);
            ClickBinder.setOnClick(this.subtitleView, commentCollapseClick);
            // The row root takes replyClick on tap and copyClick on long press.
            ClickBinder.setOnClick(rootView, commentReplyClick);
            ClickBinder.setOnLongClick(rootView, commentCopyClick);
            // popupAnchor is bound through setOnViewClick because moreClick's mapper takes the
            // clicked View as input.
            ClickBinder.setOnViewClick(this.popupAnchor, commentMoreClick);
            ClickBinder.setOnClick(dateView, commentDislikeClick);
            // actionView and rootLayout share one expandClick handler.
            ClickBinder.setOnClick(actionView, commentExpandClick);
            ClickBinder.setOnClick(this.rootLayout, commentExpandClick);
        }
        if ((localDirtyFlagsLow & 0x800040001000L) != 0L) {
            TextViewTints.setDrawableTint(this.timeView, timeViewTintColor);
            TextViewTints.setTextTint(this.timeView, timeViewTextColor);
        }
        if ((localDirtyFlagsLow & 0x800280000004L) != 0L) {
            likeView.setVisibility(likeViewVisibility);
        }
        // Avatar URL, pendant URL and verify state are gated separately, so a pendant change does
        // not reset the avatar URL.
        if ((localDirtyFlagsLow & 0x801040000100L) != 0L) {
            PendantAvatarLayout.setAvatarUrl(avatarLayout, infoAvatarValue);
        }
        if ((localDirtyFlagsLow & 0x800840000020L) != 0L) {
            PendantAvatarLayout.setPendantUrl(avatarLayout, infoPendantValue);
        }
        if ((localDirtyFlagsLow & 0x8000d0000090L) != 0L) {
            // The personal flag is passed before the org flag, followed by the size from the
            // comment.
            PendantAvatarLayout.setVerify(avatarLayout, infoIsPersonalVerify, infoIsOrgVerify, avatarSizeValue);
        }
        // replyCountView takes its text from comment.title and its visibility from isTop under
        // separate masks, so either can change alone.
        if ((localDirtyFlagsLow & 0x800080002000L) != 0L) {
            TextBindingAdapter.setText(this.replyCountView, titleValue);
        }
        if ((localDirtyFlagsLow & 0x900082000000L) != 0L) {
            this.replyCountView.setVisibility(replyCountViewVisibility);
        }
        // levelView takes its text from comment.hint and its visibility from isReplyHidden.
        if ((localDirtyFlagsLow & 0x8000a0000000L) != 0L) {
            TextBindingAdapter.setText(levelView, hintValue);
        }
        if ((localDirtyFlagsLow & 0x800480000008L) != 0L) {
            levelView.setVisibility(levelViewVisibility);
        }
        // titleView visibility follows isPinnedReply, while subtitleView visibility follows
        // isMarked; the two views share text, color and drawable.
        if ((localDirtyFlagsLow & 0x840080400000L) != 0L) {
            titleView.setVisibility(titleViewVisibility);
        }
        if ((localDirtyFlagsLow & 0x800080004000L) != 0L) {
            TextBindingAdapter.setText(titleView, actionTextValue);
            TextBindingAdapter.setText(this.subtitleView, actionTextValue);
        }
        if ((localDirtyFlagsLow & 0x802080000200L) != 0L) {
            // With a null comment, secondaryCountValue stays 0, and setTextColor(0) applies the
            // color int 0x00000000, which has zero alpha.
            titleView.setTextColor(secondaryCountValue);
            this.subtitleView.setTextColor(secondaryCountValue);
        }
        if ((localDirtyFlagsLow & 0x800080080000L) != 0L) {
            DrawableBinding.setDrawable(titleView, iconValue);
            DrawableBinding.setDrawable(this.subtitleView, iconValue);
        }
        if ((localDirtyFlagsLow & 0x800180000002L) != 0L) {
            this.subtitleView.setVisibility(subtitleViewVisibility);
        }
        if ((localDirtyFlagsLow & 0x808080010000L) != 0L) {
            // The int from comment.count is handed to ImageViewUtils.setResource for badgeView,
            // and its visibility is set separately from isPinned.
            ImageViewUtils.setResource(this.badgeView, countValue);
        }
        if ((localDirtyFlagsLow & 0x804080008000L) != 0L) {
            this.badgeView.setVisibility(badgeViewVisibility);
        }
        if ((localDirtyFlagsLow & 0x800080000800L) != 0L) {
            // contentView is a CommentSpanTextView and is updated through its own static method
            // instead of a plain setText.
            CommentSpanTextView.updateSpannableText(contentView, timeTextValue);
        }
        if ((localDirtyFlagsLow & 0x800080200000L) != 0L) {
            TextBindingAdapter.setText(dateView, subtitleValue);
        }
        if ((localDirtyFlagsLow & 0x800080040000L) != 0L) {
            TextBindingAdapter.setText(pinView, badgeValue);
        }
        if ((localDirtyFlagsLow & 0xa00084000000L) != 0L) {
            pinView.setVisibility(pinViewVisibility);
        }
        if ((localDirtyFlagsLow & 0xc00088000000L) != 0L) {
            this.tagView.setVisibility(tagViewVisibility);
        }
        if ((localDirtyFlagsLow & 0x810080020000L) != 0L) {
            this.frameLayout.setVisibility(frameLayoutVisibility);
        }
        // frameLayout's image comes from viewModel.info.labelPath, while its visibility comes from
        // the comment.
        if ((localDirtyFlagsLow & 0x820040100000L) != 0L) {
            NightImageLoader.loadImage(this.frameLayout, infoLabelPathValue);
        }
        if ((localDirtyFlagsLow & 0x880081000000L) != 0L) {
            this.rootLayout.setVisibility(rootLayoutVisibility);
        }
        if ((localDirtyFlagsLow & 0x800080800000L) != 0L) {
            TextBindingAdapter.setText(this.countView, footerValue);
        }
        if ((localDirtyFlagsLow & 0x800080000001L) != 0L) {
            TextBindingAdapter.setText(footerView, subTextValue);
        }
        // inflated stubs bind their own layouts
        if (moreView.getBinding() != null) {
            // Stub bindings are driven on every pass, whatever the dirty bits, and after this
            // row's own views. Stubs that were never inflated have no binding and are skipped.
            executeBindingsOn(moreView.getBinding());
        }
        if (this.extraHolder.getBinding() != null) {
            executeBindingsOn(this.extraHolder.getBinding());
        }
        if (this.extraHolder2.getBinding() != null) {
            executeBindingsOn(this.extraHolder2.getBinding());
        }
    }

}
