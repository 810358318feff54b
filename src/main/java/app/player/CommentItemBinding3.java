/*
 * Binds one comment-item layout to two models: a comment2 CommentItemViewModel, set through
 * setViewModel, which supplies avatar info, follow relation and like state, and an
 * app.player.CommentItemViewModel, set through setComment, which supplies texts, visibility flags,
 * an icon, a text color and click handlers. Setters and observable-field callbacks only OR bits
 * into mDirtyFlags under the object lock and request a rebind. executeBindings later snapshots and
 * clears that mask, reads only the model values whose bits are set, re-registering a listener on
 * each observable it reads, and then pushes only the affected values into the views. Bits 0–31
 * belong to the 32 watched fields, bits 32 and 33 to the two variables, bits 34–49 to a second
 * property id on sixteen of the fields, and bit 50 to invalidateAll. Bindings of any inflated stub
 * layouts run at the end of each pass.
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
import android.support.constraint.Guideline;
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
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.FollowViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentActionViewModel;
import com.bilibili.app.comm.comment2.widget.CommentNameLayout;
import com.bilibili.app.comm.comment2.widget.CommentSpanTextView;
import com.bilibili.app.comm.comment2.widget.FixedPopupAnchor;
import com.bilibili.app.comm.comment2.widget.PendantAvatarLayout;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.relation.widget.FollowButton;

import tv.danmaku.bili.widget.AutoNightImageLayout;
import tv.danmaku.bili.widget.ForegroundConstraintLayout;

/**
 * Subclass that supplies the binding logic for the view fields declared by CommentReplyBinding; it
 * holds no model state of its own beyond the two dirty masks and the root view.
 */
public class CommentItemBinding3 extends CommentReplyBinding {

    /**
     * No included layouts need their own binding objects, so mapBindings is given null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps id-carrying views that have no bound expression to slots 21–27 of the bindings array,
     * so mapBindings can place them by id. The static block fills it once when the class loads,
     * and every instance shares it.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    /**
     * One bit per source of change: bit k for local field k (0–31), bit 32 for the view model, bit
     * 33 for the comment, bits 34–49 for PROPERTY_FLAG changes and bit 50 for invalidateAll. The
     * -1 start is replaced by invalidateAll at the end of the constructor. Reads and writes happen
     * inside synchronized(this).
     */
    private long mDirtyFlags = -1L;
    /**
     * Second dirty mask; invalidateAll and each executeBindings pass reset it to zero, and
     * hasPendingBindings also reports work while it is nonzero.
     */
    private long mDirtyFlagsExtra = -1L;

    /**
     * Root view of the item, taken from slot 0; it receives the item click and long-click
     * handlers.
     */
    @NonNull
    private final ForegroundConstraintLayout mRoot;

    static {
        // Each number is the slot that mapBindings fills for that id; the private constructor
        // casts the same slots, e.g. slot 21 to Guideline and slots 25–27 to ViewStub.
        sViewsWithIds.put(R.id.guideline, 21);
        sViewsWithIds.put(R.id.name_layout, 22);
        sViewsWithIds.put(R.id.vote_image, 23);
        sViewsWithIds.put(R.id.space, 24);
        sViewsWithIds.put(R.id.stub_bubble, 25);
        sViewsWithIds.put(R.id.high_light, 26);
        sViewsWithIds.put(R.id.secondary, 27);
    }

    /**
     * mapBindings walks the view tree and fills a 28-slot array (indexes 0–27) with the views
     * found by their binding tags or by the id table above; the private constructor then casts
     * each slot to its view type.
     */
    public CommentItemBinding3(@Nullable final DataBindingComponent bindingComponent, @NonNull final View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 28, sIncludes, sViewsWithIds));
    }

    /**
     * Must receive the array built by the public constructor; slot positions and the superclass
     * parameter order have to agree, or a cast fails or a view lands in the wrong field.
     */
    private CommentItemBinding3(
            DataBindingComponent bindingComponent,
            View view,
            Object[] bindings) {
        // 32 is the count of local observable field ids, matching cases 0–31 in onFieldChange. The
        // three ViewStubs in slots 25, 26 and 27 are wrapped in ViewStubProxy so the binding can
        // track each stub's layout once it is inflated.
        super(bindingComponent, view, 32,
              (TintTextView) bindings[16], (TintTextView) bindings[17], (TintTextView) bindings[18],
              (PendantAvatarLayout) bindings[1], (TintTextView) bindings[2],
              (TextView) bindings[7], (FollowButton) bindings[6], (Guideline) bindings[21],
              new ViewStubProxy((ViewStub) bindings[26]), (TextView) bindings[15],
              (TextView) bindings[9], (ImageView) bindings[5], (FixedPopupAnchor) bindings[19],
              (CommentSpanTextView) bindings[10], (TextView) bindings[3],
              (CommentNameLayout) bindings[22],
              new ViewStubProxy((ViewStub) bindings[27]), (Space) bindings[24],
              new ViewStubProxy((ViewStub) bindings[25]), (TextView) bindings[8],
              (TintTextView) bindings[20], (AutoNightImageLayout) bindings[4],
              (TintTextView) bindings[12], (ForegroundConstraintLayout) bindings[11],
              (TintImageView) bindings[23], (TintTextView) bindings[14], (TintTextView) bindings[13]);
        // Clears the temporary tags mapBindings used to locate these views, leaving each view's
        // tag free; the order of these calls does not matter.
        this.nameView.setTag(null);
        this.timeView.setTag(null);
        this.likeView.setTag(null);
        this.avatarLayout.setTag(null);
        this.replyCountView.setTag(null);
        this.levelView.setTag(null);
        this.followButton.setTag(null);
        // Ties the stub's layout binding to this binding, which lets the end of executeBindings
        // find and run it once the stub has been inflated.
        this.extraHolder.setContainingBinding(this);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.iconView.setTag(null);
        // mRoot can only be assigned after the super call, which is why it is set here among the
        // tag resets.
        this.mRoot = (ForegroundConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        this.popupAnchor.setTag(null);
        this.contentView.setTag(null);
        // dateView alone keeps a tag, the string "primary", instead of having it cleared.
        this.dateView.setTag("primary");
        this.extraHolder2.setContainingBinding(this);
        this.extraHolder3.setContainingBinding(this);
        this.pinView.setTag(null);
        this.tagView.setTag(null);
        this.frameLayout.setTag(null);
        this.actionView.setTag(null);
        this.rootLayout.setTag(null);
        this.countView.setTag(null);
        this.footerView.setTag(null);
        // Stores this binding on the root view, so the data binding library can later return it
        // for that view.
        setRootTag(view);
        // Has to come last: it schedules executeBindings, which writes into every view field
        // assigned above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // bit shared by every dirty mask, so all bindings run once
            mDirtyFlags = 0x4000000000000L;
            // The extra mask starts empty after a full invalidation.
            mDirtyFlagsExtra = 0;
        }
        // Schedules executeBindings for later instead of running it now, so several changes in a
        // row cost one pass.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (PropertyIds.PROPERTY_TEXT == variableId) {
            setViewModel((CommentItemViewModel) variable);
            return true;
        }
        if (PropertyIds.PROPERTY_DATA == variableId) {
            setComment((app.player.CommentItemViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlagsExtra != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable CommentItemViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 32 appears in every mask that reads from the view model, e.g. the avatar, follow
            // and like blocks, so all of them recompute.
            mDirtyFlags |= 0x100000000L;
        }
        // Lets property-change listeners on this binding learn that the view-model variable was
        // replaced.
        notifyPropertyChanged(PropertyIds.PROPERTY_TEXT);
        super.requestRebind();
    }

    @Override
    public void setComment(@Nullable app.player.CommentItemViewModel comment) {
        this.comment = comment;
        synchronized(this) {
            mDirtyFlags |= 0x200000000L;
        }
        notifyPropertyChanged(PropertyIds.PROPERTY_DATA);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCharSequenceField1((LazyObservableField<CharSequence>) object, fieldId);
            case 1 :
                return onChangeLazyBooleanField1((LazyObservableBoolean) object, fieldId);
            case 2 :
                return onChangeLazyBooleanField2((LazyObservableBoolean) object, fieldId);
            case 3 :
                return onChangeLazyBooleanField3((LazyObservableBoolean) object, fieldId);
            case 4 :
                return onChangeVerifySizeField((android.databinding.ObservableField<PendantAvatarLayout.VerifySize>) object, fieldId);
            case 5 :
                return onChangeEqualStringField1((ObservableEqualField<String>) object, fieldId);
            case 6 :
                // Id 6 is registered on viewModel.state.showFollow, an ObservableBoolean, but the
                // handler takes the general Observable type since it only compares fieldId.
                return onChangeLazyBooleanField4((android.databinding.Observable) object, fieldId);
            case 7 :
                return onChangeBooleanField1((android.databinding.ObservableBoolean) object, fieldId);
            case 8 :
                return onChangeBooleanField2((android.databinding.ObservableBoolean) object, fieldId);
            case 9 :
                return onChangeEqualStringField2((ObservableEqualField<String>) object, fieldId);
            case 10 :
                return onChangeIntField1((LazyObservableInt) object, fieldId);
            case 11 :
                return onChangeCharSequenceField2((LazyObservableField<CharSequence>) object, fieldId);
            case 12 :
                return onChangeCharSequenceField3((LazyObservableField<CharSequence>) object, fieldId);
            case 13 :
                return onChangeBooleanField3((android.databinding.ObservableBoolean) object, fieldId);
            case 14 :
                return onChangeCharSequenceField4((LazyObservableField<CharSequence>) object, fieldId);
            case 15 :
                return onChangeCharSequenceField5((LazyObservableField<CharSequence>) object, fieldId);
            case 16 :
                return onChangeLazyBooleanField5((LazyObservableBoolean) object, fieldId);
            case 17 :
                return onChangeIntField2((LazyObservableInt) object, fieldId);
            case 18 :
                return onChangeLazyBooleanField6((LazyObservableBoolean) object, fieldId);
            case 19 :
                return onChangeCharSequenceField6((LazyObservableField<CharSequence>) object, fieldId);
            case 20 :
                return onChangeBooleanField4((android.databinding.ObservableBoolean) object, fieldId);
            case 21 :
                return onChangeDrawableField((LazyObservableField<Drawable>) object, fieldId);
            case 22 :
                return onChangeEqualStringField3((ObservableEqualField<String>) object, fieldId);
            case 23 :
                return onChangeCharSequenceField7((LazyObservableField<CharSequence>) object, fieldId);
            case 24 :
                return onChangeLazyBooleanField7((LazyObservableBoolean) object, fieldId);
            case 25 :
                return onChangeCharSequenceField8((LazyObservableField<CharSequence>) object, fieldId);
            case 26 :
                return onChangeLazyBooleanField8((LazyObservableBoolean) object, fieldId);
            case 27 :
                return onChangeLazyBooleanField9((LazyObservableBoolean) object, fieldId);
            case 28 :
                return onChangeLazyBooleanField10((LazyObservableBoolean) object, fieldId);
            case 29 :
                return onChangeLazyBooleanField11((LazyObservableBoolean) object, fieldId);
            case 30 :
                return onChangeBooleanField5((android.databinding.ObservableBoolean) object, fieldId);
            case 31 :
                return onChangeCharSequenceField9((LazyObservableField<CharSequence>) object, fieldId);
        }
        return false;
    }
    /**
     * Local field 0 is comment.subText; a PROPERTY_DEFAULT change sets bit 0, which only the
     * footer block tests, so footerView's text is the only view work done.
     */
    private boolean onChangeCharSequenceField1(LazyObservableField<CharSequence> CharSequenceField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 1 is comment.isMarked. PROPERTY_DEFAULT sets bit 1 and PROPERTY_FLAG sets bit 34; both
     * lie in the subtitle mask 0x4000600000002, so either one recomputes subtitleView's
     * visibility. Any other property id returns false and causes no rebind.
     */
    private boolean onChangeLazyBooleanField1(LazyObservableBoolean LazyBooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x400000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 2 is comment.isVerified; bits 2 and 35 both feed likeView's visibility.
     */
    private boolean onChangeLazyBooleanField2(LazyObservableBoolean LazyBooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x800000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 3 is comment.isReplyHidden; bits 3 and 36 both feed levelView's visibility.
     */
    private boolean onChangeLazyBooleanField3(LazyObservableBoolean LazyBooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x1000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 4 is comment.avatarSize; bit 4 re-runs setVerify on avatarLayout, which also re-reads
     * both verify flags from the view model.
     */
    private boolean onChangeVerifySizeField(android.databinding.ObservableField<PendantAvatarLayout.VerifySize> VerifySizeField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 5 is the view model's avatar.pendant; bits 5 and 37 feed setPendantUrl on
     * avatarLayout.
     */
    private boolean onChangeEqualStringField1(ObservableEqualField<String> StringField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x2000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 6 is viewModel.state.showFollow; bits 6 and 38 feed followButton's visibility.
     */
    private boolean onChangeLazyBooleanField4(android.databinding.Observable LazyBooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x4000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 7 is the like state's liked flag; bit 7 recomputes nameView's text and drawable tints.
     */
    private boolean onChangeBooleanField1(android.databinding.ObservableBoolean BooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 8 is avatar.isOrgVerify; bit 8 re-runs setVerify together with field 30 and the avatar
     * size.
     */
    private boolean onChangeBooleanField2(android.databinding.ObservableBoolean BooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 9 is avatar.avatar; bits 9 and 39 feed setAvatarUrl.
     */
    private boolean onChangeEqualStringField2(ObservableEqualField<String> StringField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x8000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 10 is comment.secondaryCount; bits 10 and 40 feed the text color of both titleView and
     * subtitleView.
     */
    private boolean onChangeIntField1(LazyObservableInt IntField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x10000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 11 is comment.levelText, which supplies nameView's text.
     */
    private boolean onChangeCharSequenceField2(LazyObservableField<CharSequence> CharSequenceField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 12 is comment.timeText, which supplies contentView's spannable text.
     */
    private boolean onChangeCharSequenceField3(LazyObservableField<CharSequence> CharSequenceField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 13 is the like state's disliked flag; bit 13 recomputes timeView's tints.
     */
    private boolean onChangeBooleanField3(android.databinding.ObservableBoolean BooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 14 is comment.title, which supplies replyCountView's text.
     */
    private boolean onChangeCharSequenceField4(LazyObservableField<CharSequence> CharSequenceField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 15 is comment.actionText, which supplies the text of both titleView and subtitleView.
     */
    private boolean onChangeCharSequenceField5(LazyObservableField<CharSequence> CharSequenceField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 16 is comment.isPinned; bits 16 and 41 feed iconView's visibility.
     */
    private boolean onChangeLazyBooleanField5(LazyObservableBoolean LazyBooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x20000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 17 is comment.count; bits 17 and 42 feed the resource set on iconView.
     */
    private boolean onChangeIntField2(LazyObservableInt IntField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x40000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 18 is comment.isVipLabelShown; bits 18 and 43 feed frameLayout's visibility.
     */
    private boolean onChangeLazyBooleanField6(LazyObservableBoolean LazyBooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x80000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 19 is comment.badge, which supplies pinView's text.
     */
    private boolean onChangeCharSequenceField6(LazyObservableField<CharSequence> CharSequenceField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 20 is the follow state's followed flag; bit 20 re-runs bindButton on followButton.
     */
    private boolean onChangeBooleanField4(android.databinding.ObservableBoolean BooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 21 is comment.icon, the drawable set on both titleView and subtitleView.
     */
    private boolean onChangeDrawableField(LazyObservableField<Drawable> DrawableField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 22 is avatar.labelPath; bits 22 and 44 reload the image in frameLayout.
     */
    private boolean onChangeEqualStringField3(ObservableEqualField<String> StringField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x100000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 23 is comment.subtitle, which supplies dateView's text.
     */
    private boolean onChangeCharSequenceField7(LazyObservableField<CharSequence> CharSequenceField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 24 is comment.isPinnedReply; bits 24 and 45 feed titleView's visibility.
     */
    private boolean onChangeLazyBooleanField7(LazyObservableBoolean LazyBooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x1000000L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x200000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 25 is comment.footer, which supplies countView's text.
     */
    private boolean onChangeCharSequenceField8(LazyObservableField<CharSequence> CharSequenceField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x2000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 26 is comment.isFlagged; bits 26 and 46 feed rootLayout's visibility.
     */
    private boolean onChangeLazyBooleanField8(LazyObservableBoolean LazyBooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x4000000L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x400000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 27 is comment.isTop; bits 27 and 47 feed replyCountView's visibility.
     */
    private boolean onChangeLazyBooleanField9(LazyObservableBoolean LazyBooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x8000000L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x800000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 28 is comment.isSticky. Example: a PROPERTY_FLAG change sets bit 48 (0x1000000000000);
     * the comment-section mask and the pin mask 0x5000210000000 both contain it, so isSticky is
     * read again and pinView's visibility is reapplied, while no other block runs.
     */
    private boolean onChangeLazyBooleanField10(LazyObservableBoolean LazyBooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x10000000L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x1000000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 29 is comment.isExtended; bits 29 and 49 feed tagView's visibility.
     */
    private boolean onChangeLazyBooleanField11(LazyObservableBoolean LazyBooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x20000000L;
            }
            return true;
        }
        else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                mDirtyFlags |= 0x2000000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 30 is avatar.isPersonalVerify, the first flag passed to setVerify.
     */
    private boolean onChangeBooleanField5(android.databinding.ObservableBoolean BooleanField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x40000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 31 is comment.hint, which supplies levelView's text.
     */
    private boolean onChangeCharSequenceField9(LazyObservableField<CharSequence> CharSequenceField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                mDirtyFlags |= 0x80000000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        long dirtyFlagsExtra;
        // Copying and clearing under the lock means a change that arrives while binding runs sets
        // a bit in the cleared field and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            dirtyFlagsExtra = mDirtyFlagsExtra;
            mDirtyFlagsExtra = 0;
        }

        // Defaults for values computed inside optional branches; each one is written to a view
        // only when the branch that sets it has run.
        boolean secondaryVerify = false;
        GuardedMapper<Void, Void> dislikeAction = null;
        int nameTextTint = 0;
        CharSequence nameText = null;
        ObservableEqualField<String> pendantUrlField = null;
        GuardedMapper<Void, Void> expandClick = null;
        int timeDrawableTint = 0;
        ObservableBoolean secondaryVerifyField = null;
        FollowHelper.RelationActionAdapter followLinkInfo = null;
        int replyCountVisibility = 0;
        int subtitleVisibility = 0;
        int rootLayoutVisibility = 0;
        GuardedMapper<Void, Void> shareAction = null;
        GuardedMapper<View, Void> moreClick = null;
        int levelVisibility = 0;
        CommentItemViewModel.CommentInfo avatar = null;
        String avatarUrl = null;
        int nameDrawableTint = 0;
        PendantAvatarLayout.VerifySize verifySize = null;
        GuardedMapper<Void, Boolean> avatarLongClick = null;
        // Both variables are read once into locals, so a setter called during the pass cannot mix
        // two models within one binding; its bit schedules the next pass.
        CommentItemViewModel viewModel = this.viewModel;
        String imageUrl = null;
        boolean primaryVerify = false;
        app.player.CommentItemViewModel comment = this.comment;
        int timeTextTint = 0;
        String pendantUrl = null;
        // Left unassigned; every branch of the view-model section assigns both before bindButton
        // can read them.
        long followUserId;
        boolean followed;

        // values read from the view model
        if ((dirtyFlags & 0x410a3405023b0L) != 0) {
            // The avatar block covers the pendant, verify, avatar-url and label-path bits, plus
            // bits 32, 33 and 50; bit 33 is here because the verify flags must be re-read whenever
            // the comment's avatar size is.
            if ((dirtyFlags & 0x410a340400330L) != 0) {
                if (viewModel != null) {
                    avatar = viewModel.info;
                }
                // Runs on bit 5, 37, 32 or 50. A null avatar or field leaves pendantUrl null.
                if ((dirtyFlags & 0x4002100000020L) != 0) {
                    if (avatar != null) {
                        pendantUrlField = avatar.pendant;
                    }
                    // Re-points listener id 5 at the current object, or clears it when null, so
                    // after the view model is replaced the old avatar's field stops triggering
                    // rebinds.
                    updateRegistration(5, pendantUrlField);
                    if (pendantUrlField != null) {
                        pendantUrl = pendantUrlField.getValue();
                    }
                }
                if ((dirtyFlags & 0x4000340000110L) != 0) {
                    ObservableBoolean primaryVerifyField;
                    // With a null avatar both fields stay null, so both verify flags pass to
                    // setVerify as false.
                    if (avatar != null) {
                        secondaryVerifyField = avatar.isOrgVerify;
                        primaryVerifyField = avatar.isPersonalVerify;
                    } else {
                        primaryVerifyField = null;
                    }
                    // Both verify fields are watched, so toggling either one re-runs setVerify
                    // with fresh values for both.
                    updateRegistration(8, secondaryVerifyField);
                    updateRegistration(30, primaryVerifyField);
                    if (secondaryVerifyField != null) {
                        secondaryVerify = secondaryVerifyField.get();
                    }
                    if (primaryVerifyField != null) {
                        primaryVerify = primaryVerifyField.get();
                    }
                }
                // Runs on bit 9, 39, 32 or 50; avatarUrl stays null when the avatar or its field
                // is null.
                if ((dirtyFlags & 0x4008100000200L) != 0) {
                    ObservableEqualField<String> avatarUrlField;
                    if (avatar != null) {
                        avatarUrlField = avatar.avatar;
                    } else {
                        avatarUrlField = null;
                    }
                    updateRegistration(9, avatarUrlField);
                    if (avatarUrlField != null) {
                        avatarUrl = avatarUrlField.getValue();
                    }
                }
                // Runs on bit 22, 44, 32 or 50; the resulting url is applied to frameLayout.
                if ((dirtyFlags & 0x4100100400000L) != 0) {
                    ObservableEqualField<String> imageUrlField;
                    if (avatar != null) {
                        imageUrlField = avatar.labelPath;
                    } else {
                        imageUrlField = null;
                    }
                    updateRegistration(22, imageUrlField);
                    if (imageUrlField != null) {
                        imageUrl = imageUrlField.getValue();
                    }
                }
            } else {
                // Reached only when no avatar bit is set; none of the avatar-based apply steps run
                // in that pass.
                pendantUrl = null;
            }
            // Runs on bit 20, 32 or 50. A missing relation or follow state gives user id 0,
            // followed false and a null listener, all of which still reach bindButton.
            if ((dirtyFlags & 0x4000100100000L) != 0) {
                FollowViewModel follow;
                if (viewModel != null) {
                    follow = viewModel.relation;
                } else {
                    follow = null;
                }
                FollowViewModel.FollowState followState;
                if (follow != null) {
                    followLinkInfo = follow.buttonListener;
                    followUserId = follow.getMid();
                    followState = follow.state;
                } else {
                    followState = null;
                    followUserId = 0L;
                }
                ObservableBoolean followedField;
                if (followState != null) {
                    followedField = followState.followed;
                } else {
                    followedField = null;
                }
                // Listener id 20 follows the current state's followed field, so a follow toggle
                // re-runs bindButton without replacing the view model.
                updateRegistration(20, followedField);
                followed = followedField != null ? followedField.get() : false;
            } else {
                followed = false;
                followUserId = 0L;
            }
            // Covers bits 7 and 13 plus 32 and 50; the like state is looked up once and shared by
            // the liked and disliked reads below.
            if ((dirtyFlags & 0x4000100002080L) != 0) {
                CommentActionViewModel like;
                if (viewModel != null) {
                    like = viewModel.like;
                } else {
                    like = null;
                }
                CommentActionViewModel.ActionState likeState;
                if (like != null) {
                    likeState = like.state;
                } else {
                    likeState = null;
                }
                if ((dirtyFlags & 0x4000100000080L) != 0) {
                    ObservableBoolean likedField;
                    if (likeState != null) {
                        likedField = likeState.liked;
                    } else {
                        likedField = null;
                    }
                    updateRegistration(7, likedField);
                    boolean liked;
                    if (likedField != null) {
                        liked = likedField.get();
                    } else {
                        liked = false;
                    }
                    if ((dirtyFlags & 0x4000100000080L) != 0) {
                        if (liked) {
                            dirtyFlags |= 0x10000000000000L;
                            dirtyFlagsExtra |= 0x1L;
                        } else {
                            dirtyFlags = dirtyFlags | 0x8000000000000L | 0x8000000000000000L;
                        }
                    }
                    // Example: liked true gives nameView a text tint from selector_comment_follow
                    // and a drawable tint from theme_color_secondary; false gives
                    // daynight_color_text_supplementary_dark and
                    // daynight_color_icon_tint_for_white_bg. Colors resolve against nameView's
                    // context.
                    if (liked) {
                        nameTextTint = getColorFromResource(nameView, R.color.selector_comment_follow);
                    } else {
                        nameTextTint = getColorFromResource(nameView, R.color.daynight_color_text_supplementary_dark);
                    }
                    nameDrawableTint = liked ? getColorFromResource(nameView, R.color.theme_color_secondary) : getColorFromResource(nameView, R.color.daynight_color_icon_tint_for_white_bg);
                } else {
                    // Zero tints are only placeholders here, since the nameView tint step uses
                    // this same mask.
                    nameDrawableTint = 0;
                    nameTextTint = 0;
                }
                if ((dirtyFlags & 0x4000100002000L) != 0) {
                    ObservableBoolean dislikedField;
                    if (likeState != null) {
                        dislikedField = likeState.disliked;
                    } else {
                        dislikedField = null;
                    }
                    // Listener id 13 watches the same like state's disliked flag, driving timeView
                    // rather than nameView.
                    updateRegistration(13, dislikedField);
                    boolean disliked;
                    if (dislikedField != null) {
                        disliked = dislikedField.get();
                    } else {
                        disliked = false;
                    }
                    if ((dirtyFlags & 0x4000100002000L) != 0) {
                        if (disliked) {
                            dirtyFlags |= 0x40000000000000L;
                            dirtyFlagsExtra |= 0x4000L;
                        } else {
                            dirtyFlags |= 0x20000000000000L;
                            dirtyFlagsExtra |= 0x2000L;
                        }
                    }
                    // Same color choice as for liked, applied to timeView: disliked picks
                    // theme_color_secondary and selector_comment_follow, otherwise the two
                    // daynight colors.
                    timeDrawableTint = disliked ? getColorFromResource(timeView, R.color.theme_color_secondary) : getColorFromResource(timeView, R.color.daynight_color_icon_tint_for_white_bg);
                    timeTextTint = disliked ? getColorFromResource(timeView, R.color.selector_comment_follow)
                            : getColorFromResource(timeView, R.color.daynight_color_text_supplementary_dark);
                }
            }
        } else {
            // No view-model bit is set; these assignments only satisfy Java's definite-assignment
            // rule, and bindButton does not run in this pass.
            followed = false;
            followUserId = 0L;
            followLinkInfo = null;
        }

        // Declared without values; each branch of the comment section assigns every one of them,
        // so the apply phase can read them.
        CharSequence footerText;
        int likeVisibility;
        GuardedMapper<Void, Void> titleClick;
        GuardedMapper<Void, Void> itemClick;
        GuardedMapper<Void, Void> userClick;
        int titleTextColor;
        int iconRes;
        int frameVisibility;
        CharSequence pinText;
        int titleVisibility;
        CharSequence countText;
        int pinVisibility;
        int tagVisibility;
        CharSequence levelText;
        CharSequence contentText;
        int followVisibility;
        GuardedMapper<Void, Boolean> itemLongClick;
        int iconVisibility;
        GuardedMapper<Void, Void> likeAction;
        CharSequence dateText;
        CharSequence titleText;
        Drawable titleDrawable;
        CharSequence replyCountText;
        // values read from the comment
        if ((dirtyFlags & 0x7ef5fffafdd5fL) != 0) {
            // Runs on bit 0, 33 or 50; footerView gets null text when the comment or field is
            // null.
            if ((dirtyFlags & 0x4000200000001L) != 0) {
                LazyObservableField<CharSequence> footerTextField;
                if (comment != null) {
                    footerTextField = comment.subText;
                } else {
                    footerTextField = null;
                }
                updateRegistration(0, footerTextField);
                if (footerTextField != null) {
                    footerText = footerTextField.getValue();
                } else {
                    footerText = null;
                }
            } else {
                footerText = null;
            }
            // isMarked maps to subtitleView: VISIBLE when true; GONE, which also frees its layout
            // space, when false or when the comment or field is null.
            if ((dirtyFlags & 0x4000600000002L) != 0) {
                LazyObservableBoolean subtitleVisibleField;
                if (comment != null) {
                    subtitleVisibleField = comment.isMarked;
                } else {
                    subtitleVisibleField = null;
                }
                updateRegistration(1, subtitleVisibleField);
                boolean visible;
                if (subtitleVisibleField != null) {
                    visible = subtitleVisibleField.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x4000600000002L) != 0) {
                    if (visible) {
                        dirtyFlags |= 0x400000000000000L;
                    } else {
                        dirtyFlags |= 0x200000000000000L;
                    }
                }
                subtitleVisibility = visible ? View.VISIBLE : View.GONE;
            }
            // comment.isVerified maps to likeView's visibility, with GONE as the default for a
            // null comment.
            if ((dirtyFlags & 0x4000a00000004L) != 0) {
                LazyObservableBoolean likeVisibleField;
                if (comment != null) {
                    likeVisibleField = comment.isVerified;
                } else {
                    likeVisibleField = null;
                }
                updateRegistration(2, likeVisibleField);
                boolean visible;
                if (likeVisibleField != null) {
                    visible = likeVisibleField.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x4000a00000004L) != 0) {
                    if (visible) {
                        dirtyFlagsExtra |= 0x10000L;
                    } else {
                        dirtyFlagsExtra |= 0x8000L;
                    }
                }
                likeVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                likeVisibility = 0;
            }
            // comment.isReplyHidden maps to levelView's visibility: true shows it, false or null
            // removes it.
            if ((dirtyFlags & 0x4001200000008L) != 0) {
                LazyObservableBoolean levelVisibleField;
                if (comment != null) {
                    levelVisibleField = comment.isReplyHidden;
                } else {
                    levelVisibleField = null;
                }
                updateRegistration(3, levelVisibleField);
                boolean visible;
                if (levelVisibleField != null) {
                    visible = levelVisibleField.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x4001200000008L) != 0) {
                    if (visible) {
                        dirtyFlags |= 0x4000000000000000L;
                    } else {
                        dirtyFlags |= 0x2000000000000000L;
                    }
                }
                levelVisibility = visible ? View.VISIBLE : View.GONE;
            }
            // The comment's avatar size is read under the same mask as the two verify flags from
            // the view model, so setVerify always receives a matching set of three values.
            if ((dirtyFlags & 0x4000340000110L) != 0) {
                ObservableField<PendantAvatarLayout.VerifySize> verifySizeField;
                if (comment != null) {
                    verifySizeField = comment.avatarSize;
                } else {
                    verifySizeField = null;
                }
                updateRegistration(4, verifySizeField);
                if (verifySizeField != null) {
                    verifySize = verifySizeField.get();
                }
            }
            // This value comes from the view model rather than the comment; its mask holds bits 6,
            // 38, 32, 33 and 50, and a null view model gives GONE.
            if ((dirtyFlags & 0x4004300000040L) != 0) {
                android.databinding.ObservableBoolean followVisibleField;
                if (viewModel != null) {
                    followVisibleField = viewModel.state.showFollow;
                } else {
                    followVisibleField = null;
                }
                updateRegistration(6, followVisibleField);
                boolean visible;
                if (followVisibleField != null) {
                    visible = followVisibleField.get();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x4004300000040L) != 0) {
                    if (visible) {
                        dirtyFlagsExtra |= 0x400L;
                    } else {
                        dirtyFlagsExtra |= 0x200L;
                    }
                }
                followVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                followVisibility = 0;
            }
            // The handlers are plain fields, not observables, so they refresh only on setComment
            // (bit 33) or invalidateAll. Eight come straight from the comment and three from its
            // replyHelper.
            if ((dirtyFlags & 0x4000200000000L) != 0) {
                CommentActionHandler actionHolder;
                if (comment != null) {
                    expandClick = comment.expandClick;
                    actionHolder = comment.replyHelper;
                    moreClick = comment.moreClick;
                    avatarLongClick = comment.blockClick;
                    itemLongClick = comment.copyClick;
                    titleClick = comment.collapseClick;
                    itemClick = comment.replyClick;
                    userClick = comment.dislikeClick;
                } else {
                    userClick = null;
                    itemClick = null;
                    titleClick = null;
                    itemLongClick = null;
                    actionHolder = null;
                }
                // A null replyHelper leaves likeAction null; dislikeAction and shareAction then
                // keep their initial null, so those three views get no click handler.
                if (actionHolder != null) {
                    dislikeAction = actionHolder.dislikeAction;
                    shareAction = actionHolder.shareAction;
                    likeAction = actionHolder.likeAction;
                } else {
                    likeAction = null;
                }
            } else {
                userClick = null;
                itemClick = null;
                titleClick = null;
                itemLongClick = null;
                likeAction = null;
            }
            // Read as an int and used directly as a color. The 0 fallback for a null comment or
            // field is fully transparent (ARGB 0x00000000), which hides the text of titleView and
            // subtitleView.
            if ((dirtyFlags & 0x4010200000400L) != 0) {
                LazyObservableInt titleTextColorField;
                if (comment != null) {
                    titleTextColorField = comment.secondaryCount;
                } else {
                    titleTextColorField = null;
                }
                updateRegistration(10, titleTextColorField);
                if (titleTextColorField != null) {
                    titleTextColor = titleTextColorField.getValue();
                } else {
                    titleTextColor = 0;
                }
            } else {
                titleTextColor = 0;
            }
            // comment.levelText is the text shown in nameView.
            if ((dirtyFlags & 0x4000200000800L) != 0) {
                LazyObservableField<CharSequence> nameTextField;
                if (comment != null) {
                    nameTextField = comment.levelText;
                } else {
                    nameTextField = null;
                }
                updateRegistration(11, nameTextField);
                if (nameTextField != null) {
                    nameText = nameTextField.getValue();
                } else {
                    nameText = null;
                }
            } else {
                nameText = null;
            }
            // comment.timeText becomes contentView's content, applied through the span-aware
            // update rather than plain setText.
            if ((dirtyFlags & 0x4000200001000L) != 0) {
                LazyObservableField<CharSequence> contentTextField;
                if (comment != null) {
                    contentTextField = comment.timeText;
                } else {
                    contentTextField = null;
                }
                updateRegistration(12, contentTextField);
                if (contentTextField != null) {
                    contentText = contentTextField.getValue();
                } else {
                    contentText = null;
                }
            } else {
                contentText = null;
            }
            // comment.title is the text shown in replyCountView.
            if ((dirtyFlags & 0x4000200004000L) != 0) {
                LazyObservableField<CharSequence> replyCountTextField;
                if (comment != null) {
                    replyCountTextField = comment.title;
                } else {
                    replyCountTextField = null;
                }
                updateRegistration(14, replyCountTextField);
                if (replyCountTextField != null) {
                    replyCountText = replyCountTextField.getValue();
                } else {
                    replyCountText = null;
                }
            } else {
                replyCountText = null;
            }
            // comment.actionText is shared by titleView and subtitleView.
            if ((dirtyFlags & 0x4000200008000L) != 0) {
                LazyObservableField<CharSequence> titleTextField;
                if (comment != null) {
                    titleTextField = comment.actionText;
                } else {
                    titleTextField = null;
                }
                updateRegistration(15, titleTextField);
                if (titleTextField != null) {
                    titleText = titleTextField.getValue();
                } else {
                    titleText = null;
                }
            } else {
                titleText = null;
            }
            // comment.isPinned controls iconView's visibility; bits 16, 41, 33 or 50 trigger it.
            if ((dirtyFlags & 0x4020200010000L) != 0) {
                LazyObservableBoolean iconVisibleField;
                if (comment != null) {
                    iconVisibleField = comment.isPinned;
                } else {
                    iconVisibleField = null;
                }
                updateRegistration(16, iconVisibleField);
                boolean visible;
                if (iconVisibleField != null) {
                    visible = iconVisibleField.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x4020200010000L) != 0) {
                    if (visible) {
                        dirtyFlagsExtra |= 0x4L;
                    } else {
                        dirtyFlagsExtra |= 0x2L;
                    }
                }
                iconVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                iconVisibility = 0;
            }
            // comment.count is passed as the resource for iconView, with 0 when the comment or
            // field is null.
            if ((dirtyFlags & 0x4040200020000L) != 0) {
                LazyObservableInt iconResField;
                if (comment != null) {
                    iconResField = comment.count;
                } else {
                    iconResField = null;
                }
                updateRegistration(17, iconResField);
                if (iconResField != null) {
                    iconRes = iconResField.getValue();
                } else {
                    iconRes = 0;
                }
            } else {
                iconRes = 0;
            }
            // comment.isVipLabelShown controls only frameLayout's visibility; the image inside
            // comes from the view model.
            if ((dirtyFlags & 0x4080200040000L) != 0) {
                LazyObservableBoolean frameVisibleField;
                if (comment != null) {
                    frameVisibleField = comment.isVipLabelShown;
                } else {
                    frameVisibleField = null;
                }
                updateRegistration(18, frameVisibleField);
                boolean visible;
                if (frameVisibleField != null) {
                    visible = frameVisibleField.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x4080200040000L) != 0) {
                    if (visible) {
                        dirtyFlagsExtra |= 0x1000L;
                    } else {
                        dirtyFlagsExtra |= 0x800L;
                    }
                }
                frameVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                frameVisibility = 0;
            }
            // comment.badge is the text shown in pinView.
            if ((dirtyFlags & 0x4000200080000L) != 0) {
                LazyObservableField<CharSequence> pinTextField;
                if (comment != null) {
                    pinTextField = comment.badge;
                } else {
                    pinTextField = null;
                }
                updateRegistration(19, pinTextField);
                if (pinTextField != null) {
                    pinText = pinTextField.getValue();
                } else {
                    pinText = null;
                }
            } else {
                pinText = null;
            }
            // comment.icon is set on both titleView and subtitleView, with null when absent.
            if ((dirtyFlags & 0x4000200200000L) != 0) {
                LazyObservableField<Drawable> titleDrawableField;
                if (comment != null) {
                    titleDrawableField = comment.icon;
                } else {
                    titleDrawableField = null;
                }
                updateRegistration(21, titleDrawableField);
                if (titleDrawableField != null) {
                    titleDrawable = titleDrawableField.getValue();
                } else {
                    titleDrawable = null;
                }
            } else {
                titleDrawable = null;
            }
            // comment.subtitle is the text shown in dateView.
            if ((dirtyFlags & 0x4000200800000L) != 0) {
                LazyObservableField<CharSequence> dateTextField;
                if (comment != null) {
                    dateTextField = comment.subtitle;
                } else {
                    dateTextField = null;
                }
                updateRegistration(23, dateTextField);
                if (dateTextField != null) {
                    dateText = dateTextField.getValue();
                } else {
                    dateText = null;
                }
            } else {
                dateText = null;
            }
            // comment.isPinnedReply controls titleView's visibility only; subtitleView's
            // visibility comes from isMarked.
            if ((dirtyFlags & 0x4200201000000L) != 0) {
                LazyObservableBoolean titleVisibleField;
                if (comment != null) {
                    titleVisibleField = comment.isPinnedReply;
                } else {
                    titleVisibleField = null;
                }
                updateRegistration(24, titleVisibleField);
                boolean visible;
                if (titleVisibleField != null) {
                    visible = titleVisibleField.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x4200201000000L) != 0) {
                    if (visible) {
                        dirtyFlagsExtra |= 0x10L;
                    } else {
                        dirtyFlagsExtra |= 0x8L;
                    }
                }
                titleVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                titleVisibility = 0;
            }
            // comment.footer is the text shown in countView.
            if ((dirtyFlags & 0x4000202000000L) != 0) {
                LazyObservableField<CharSequence> countTextField;
                if (comment != null) {
                    countTextField = comment.footer;
                } else {
                    countTextField = null;
                }
                updateRegistration(25, countTextField);
                if (countTextField != null) {
                    countText = countTextField.getValue();
                } else {
                    countText = null;
                }
            } else {
                countText = null;
            }
            // comment.isFlagged controls rootLayout's visibility, on bits 26, 46, 33 or 50.
            if ((dirtyFlags & 0x4400204000000L) != 0) {
                LazyObservableBoolean rootLayoutVisibleField;
                if (comment != null) {
                    rootLayoutVisibleField = comment.isFlagged;
                } else {
                    rootLayoutVisibleField = null;
                }
                updateRegistration(26, rootLayoutVisibleField);
                boolean visible;
                if (rootLayoutVisibleField != null) {
                    visible = rootLayoutVisibleField.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x4400204000000L) != 0) {
                    if (visible) {
                        dirtyFlags |= 0x1000000000000000L;
                    } else {
                        dirtyFlags |= 0x800000000000000L;
                    }
                }
                rootLayoutVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                rootLayoutVisibility = 0;
            }
            // comment.isTop controls replyCountView's visibility, on bits 27, 47, 33 or 50.
            if ((dirtyFlags & 0x4800208000000L) != 0) {
                LazyObservableBoolean replyCountVisibleField;
                if (comment != null) {
                    replyCountVisibleField = comment.isTop;
                } else {
                    replyCountVisibleField = null;
                }
                updateRegistration(27, replyCountVisibleField);
                boolean visible;
                if (replyCountVisibleField != null) {
                    visible = replyCountVisibleField.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x4800208000000L) != 0) {
                    if (visible) {
                        dirtyFlags |= 0x100000000000000L;
                    } else {
                        dirtyFlags |= 0x80000000000000L;
                    }
                }
                replyCountVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                replyCountVisibility = 0;
            }
            // comment.isSticky controls pinView's visibility; bit 48 from its PROPERTY_FLAG
            // reaches here as well as bit 28.
            if ((dirtyFlags & 0x5000210000000L) != 0) {
                LazyObservableBoolean pinVisibleField;
                if (comment != null) {
                    pinVisibleField = comment.isSticky;
                } else {
                    pinVisibleField = null;
                }
                updateRegistration(28, pinVisibleField);
                boolean visible;
                if (pinVisibleField != null) {
                    visible = pinVisibleField.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x5000210000000L) != 0) {
                    if (visible) {
                        dirtyFlagsExtra |= 0x40L;
                    } else {
                        dirtyFlagsExtra |= 0x20L;
                    }
                }
                pinVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                pinVisibility = 0;
            }
            // comment.isExtended controls tagView's visibility, on bits 29, 49, 33 or 50.
            if ((dirtyFlags & 0x6000220000000L) != 0) {
                LazyObservableBoolean tagVisibleField;
                if (comment != null) {
                    tagVisibleField = comment.isExtended;
                } else {
                    tagVisibleField = null;
                }
                updateRegistration(29, tagVisibleField);
                boolean visible;
                if (tagVisibleField != null) {
                    visible = tagVisibleField.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x6000220000000L) != 0) {
                    if (visible) {
                        dirtyFlagsExtra |= 0x100L;
                    } else {
                        dirtyFlagsExtra |= 0x80L;
                    }
                }
                tagVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                tagVisibility = 0;
            }
            // comment.hint is the text shown in levelView.
            if ((dirtyFlags & 0x4000280000000L) != 0) {
                LazyObservableField<CharSequence> levelTextField;
                if (comment != null) {
                    levelTextField = comment.hint;
                } else {
                    levelTextField = null;
                }
                updateRegistration(31, levelTextField);
                if (levelTextField != null) {
                    levelText = levelTextField.getValue();
                } else {
                    levelText = null;
                }
            } else {
                levelText = null;
            }
        } else {
            // No comment-section bit is set; these defaults satisfy definite assignment and are
            // not written to any view.
            contentText = null;
            likeVisibility = 0;
            footerText = null;
            userClick = null;
            iconRes = 0;
            itemClick = null;
            titleClick = null;
            titleTextColor = 0;
            frameVisibility = 0;
            followVisibility = 0;
            tagVisibility = 0;
            itemLongClick = null;
            levelText = null;
            countText = null;
            pinVisibility = 0;
            titleVisibility = 0;
            pinText = null;
            iconVisibility = 0;
            likeAction = null;
            avatarLongClick = null;
            dateText = null;
            verifySize = null;
            titleText = null;
            titleDrawable = null;
            levelVisibility = 0;
            moreClick = null;
            replyCountText = null;
        }

        // Apply phase: every guard below repeats the mask that guarded the matching computation,
        // so only the values recomputed in this pass are written.
        if ((dirtyFlags & 0x4000200000800L) != 0) {
            TextBindingAdapter.setText(nameView, nameText);
        }
        // Both tints change together, since liked decides both of them.
        if ((dirtyFlags & 0x4000100000080L) != 0) {
            TextViewTints.setDrawableTint(nameView, nameDrawableTint);
            TextViewTints.setTextTint(nameView, nameTextTint);
        }
        // All handlers are rebound on a comment change or a full invalidation. userClick goes to
        // both avatarLayout and dateView, titleClick to both titleView and subtitleView, and
        // expandClick to both actionView and rootLayout; with a null comment every one receives
        // null.
        if ((dirtyFlags & 0x4000200000000L) != 0) {
            ClickBinder.setOnClick(nameView, likeAction);
            ClickBinder.setOnClick(timeView, dislikeAction);
            ClickBinder.setOnClick(likeView, shareAction);
            ClickBinder.setOnClick(avatarLayout, userClick);
            ClickBinder.setOnLongClick(avatarLayout, avatarLongClick);
            ClickBinder.setOnClick(this.titleView, titleClick);
            ClickBinder.setOnClick(this.subtitleView, titleClick);
            ClickBinder.setOnClick(mRoot, itemClick);
            ClickBinder.setOnLongClick(mRoot, itemLongClick);
            // moreClick's handler type takes a View argument, unlike the Void-typed handlers
            // above, so it uses the view variant of the binder.
            ClickBinder.setOnViewClick(popupAnchor, moreClick);
            ClickBinder.setOnClick(this.dateView, userClick);
            ClickBinder.setOnClick(this.actionView, expandClick);
            ClickBinder.setOnClick(this.rootLayout, expandClick);
        }
        if ((dirtyFlags & 0x4000100002000L) != 0) {
            TextViewTints.setDrawableTint(timeView, timeDrawableTint);
            TextViewTints.setTextTint(timeView, timeTextTint);
        }
        // likeView's visibility depends only on comment.isVerified.
        if ((dirtyFlags & 0x4000a00000004L) != 0) {
            likeView.setVisibility(likeVisibility);
        }
        // The avatar url, pendant url and verify state are separate steps with separate masks, so
        // changing one does not reload the others.
        if ((dirtyFlags & 0x4008100000200L) != 0) {
            PendantAvatarLayout.setAvatarUrl(avatarLayout, avatarUrl);
        }
        if ((dirtyFlags & 0x4002100000020L) != 0) {
            PendantAvatarLayout.setPendantUrl(avatarLayout, pendantUrl);
        }
        if ((dirtyFlags & 0x4000340000110L) != 0) {
            // Re-run when bit 4, 8, 30, 32, 33 or 50 is set, always with all three current values.
            PendantAvatarLayout.setVerify(avatarLayout, primaryVerify, secondaryVerify, verifySize);
        }
        if ((dirtyFlags & 0x4000200004000L) != 0) {
            TextBindingAdapter.setText(this.replyCountView, replyCountText);
        }
        // replyCountView's text and visibility come from different comment fields and update
        // independently.
        if ((dirtyFlags & 0x4800208000000L) != 0) {
            this.replyCountView.setVisibility(replyCountVisibility);
        }
        if ((dirtyFlags & 0x4000280000000L) != 0) {
            TextBindingAdapter.setText(levelView, levelText);
        }
        if ((dirtyFlags & 0x4001200000008L) != 0) {
            levelView.setVisibility(levelVisibility);
        }
        if ((dirtyFlags & 0x4004300000040L) != 0) {
            followButton.setVisibility(followVisibility);
        }
        if ((dirtyFlags & 0x4000100100000L) != 0) {
            // Receives user id, followed flag and listener together, which are 0, false and null
            // when the view model has no relation.
            FollowViewModel.bindButton(followButton, followUserId, followed, 86, followLinkInfo);
        }
        if ((dirtyFlags & 0x4200201000000L) != 0) {
            this.titleView.setVisibility(titleVisibility);
        }
        // titleView and subtitleView always show the same text, color and drawable and differ only
        // in visibility.
        if ((dirtyFlags & 0x4000200008000L) != 0) {
            TextBindingAdapter.setText(this.titleView, titleText);
            TextBindingAdapter.setText(this.subtitleView, titleText);
        }
        if ((dirtyFlags & 0x4010200000400L) != 0) {
            // A color of 0, from a null comment or field, makes both texts transparent.
            this.titleView.setTextColor(titleTextColor);
            this.subtitleView.setTextColor(titleTextColor);
        }
        if ((dirtyFlags & 0x4000200200000L) != 0) {
            DrawableBinding.setDrawable(this.titleView, titleDrawable);
            DrawableBinding.setDrawable(this.subtitleView, titleDrawable);
        }
        if ((dirtyFlags & 0x4000600000002L) != 0) {
            this.subtitleView.setVisibility(subtitleVisibility);
        }
        if ((dirtyFlags & 0x4040200020000L) != 0) {
            // The resource and the visibility of iconView come from different fields, so each has
            // its own guard.
            ImageViewUtils.setResource(iconView, iconRes);
        }
        if ((dirtyFlags & 0x4020200010000L) != 0) {
            iconView.setVisibility(iconVisibility);
        }
        if ((dirtyFlags & 0x4000200001000L) != 0) {
            // Uses CommentSpanTextView's updater rather than TextBindingAdapter, unlike every
            // other text in this layout.
            CommentSpanTextView.updateSpannableText(contentView, contentText);
        }
        if ((dirtyFlags & 0x4000200800000L) != 0) {
            TextBindingAdapter.setText(this.dateView, dateText);
        }
        if ((dirtyFlags & 0x4000200080000L) != 0) {
            TextBindingAdapter.setText(this.pinView, pinText);
        }
        if ((dirtyFlags & 0x5000210000000L) != 0) {
            // pinView's text is set from badge above even when this step hides it.
            this.pinView.setVisibility(pinVisibility);
        }
        if ((dirtyFlags & 0x6000220000000L) != 0) {
            // tagView gets only a visibility; no text or handler is bound to it here.
            tagView.setVisibility(tagVisibility);
        }
        if ((dirtyFlags & 0x4080200040000L) != 0) {
            // Visibility from the comment side; the image is loaded separately below.
            this.frameLayout.setVisibility(frameVisibility);
        }
        // The frame's image comes from the view model's avatar.labelPath, while its visibility
        // comes from the comment's frameVisible.
        if ((dirtyFlags & 0x4100100400000L) != 0) {
            // Runs on bit 22, 44, 32 or 50; imageUrl is null when the view model, avatar or
            // labelPath field is null.
            NightImageLoader.loadImage(this.frameLayout, imageUrl);
        }
        if ((dirtyFlags & 0x4400204000000L) != 0) {
            // rootLayout's visibility comes from isFlagged, while its click handler is
            // expandClick.
            this.rootLayout.setVisibility(rootLayoutVisibility);
        }
        if ((dirtyFlags & 0x4000202000000L) != 0) {
            TextBindingAdapter.setText(countView, countText);
        }
        if ((dirtyFlags & 0x4000200000001L) != 0) {
            // footerView shows comment.subText, while countView above shows comment.footer.
            TextBindingAdapter.setText(footerView, footerText);
        }
        // getBinding stays null until the stub is inflated. Running the stub bindings after this
        // layout's own views keeps each nested layout in step within the same pass; the same check
        // repeats for the other two holders.
        if (this.extraHolder.getBinding() != null) {
            executeBindingsOn(this.extraHolder.getBinding());
        }
        if (this.extraHolder2.getBinding() != null) {
            executeBindingsOn(this.extraHolder2.getBinding());
        }
        if (this.extraHolder3.getBinding() != null) {
            executeBindingsOn(this.extraHolder3.getBinding());
        }
    }
}
