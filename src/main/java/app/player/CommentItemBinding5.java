/*
 * Keeps one comment row's views in step with two observable sources by turning change callbacks
 * into bits of a dirty mask and then rewriting only the views those bits cover. The two variable
 * setters and the per-slot change handlers each OR a bit into dirtyFlags under the instance lock
 * and ask for a rebind. executeBindings then takes and clears the mask, re-reads each value whose
 * bits are set, and re-registers listeners on whatever observable objects it finds. It writes to
 * the views under the same masks, so a view is only touched when one of its inputs changed. The
 * vipBadge stub's own binding, once inflated, is executed at the end of every pass.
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
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.widget.CommentNameLayout;
import com.bilibili.app.comm.comment2.widget.CommentSpanTextView;
import com.bilibili.app.comm.comment2.widget.FixedPopupAnchor;
import com.bilibili.app.comm.comment2.widget.PendantAvatarLayout;
import com.bilibili.magicasakura.widgets.TintTextView;

import tv.danmaku.bili.widget.AutoNightImageLayout;
import tv.danmaku.bili.widget.ForegroundConstraintLayout;

/**
 * Binds one comment row. Values come from two sources: the CommentItemViewModel gives the avatar,
 * pendant, verify flags, like state and label, and the app.player.CommentItemViewModel item gives the texts,
 * visibilities, colours and click commands. The bits in dirtyFlags are laid out as follows. Bit n
 * stands for observable slot n (0–26). Bit 27 means a new viewModel and bit 28 a new comment item.
 * Bits 29–42 record a PROPERTY_FLAG change on a slotted lazy or equal field. Bit 43 asks for a
 * full refresh. Higher bits are set only on the local copy inside executeBindings.
 */
public class CommentItemBinding5 extends CommentItemBinding4 {
    /**
     * Passed to mapBindings; null means the layout maps no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the IDs of views that carry no binding expression to indexes 17–19 of the bindings
     * array; index 19 is the ViewStub later wrapped as vipBadge.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Root view of the row, taken from bindings[0]; it receives the item click and long-click
     * commands.
     */
    @NonNull
    private final ForegroundConstraintLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.name_layout, 17);
        sViewsWithIds.put(R.id.space, 18);
        sViewsWithIds.put(R.id.high_light, 19);
    }

    /**
     * mapBindings walks the root view and fills a 20-entry array: index 0 is the root, the tagged
     * views fill 1–16, and 17–19 come from sViewsWithIds.
     */
    public CommentItemBinding5(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private CommentItemBinding5(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 27 is the number of observable slots this binding can register, matching cases 0 to 26
        // in onFieldChange and the slot ids passed to updateRegistration.
        super(bindingComponent, root, 27
            , (TintTextView) bindings[11]
            , (TintTextView) bindings[12]
            , (TintTextView) bindings[13]
            , (TintTextView) bindings[14]
            , (PendantAvatarLayout) bindings[1]
            , (TintTextView) bindings[2]
            , (TextView) bindings[7]
            , new ViewStubProxy((ViewStub) bindings[19])
            , (TextView) bindings[10]
            , (TextView) bindings[8]
            , (ImageView) bindings[5]
            , (FixedPopupAnchor) bindings[15]
            , (CommentSpanTextView) bindings[9]
            , (TextView) bindings[3]
            , (CommentNameLayout) bindings[17]
            , (Space) bindings[18]
            , (TextView) bindings[6]
            , (TintTextView) bindings[16]
            , (AutoNightImageLayout) bindings[4]
            );
        // Each mapped view's tag is cleared once the bindings array holds it; tagText alone ends
        // up with a non-null tag, the string "primary".
        this.replyCount.setTag(null);
        this.likeCount.setTag(null);
        this.dislikeCount.setTag(null);
        this.timeText.setTag(null);
        this.avatarLayout.setTag(null);
        this.nameText.setTag(null);
        this.levelText.setTag(null);
        // Links the stub to this binding so that the binding created when the stub inflates
        // belongs to this one and can be driven from executeBindings.
        this.vipBadge.setContainingBinding(this);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.ratingIcon.setTag(null);
        this.rootLayout = (ForegroundConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.popupAnchor.setTag(null);
        this.contentText.setTag(null);
        this.tagText.setTag("primary");
        this.footerText.setTag(null);
        this.actionText.setTag(null);
        this.badgeLayout.setTag(null);
        // Associates this binding with the root view so it can be found again from that view.
        setRootTag(root);
        // Schedules the first full pass, so every view is bound once before any source reports a
        // change.
        invalidateAll();
    }

    /**
     * Marks everything for rebinding by setting the full-refresh bit and clearing the extension
     * mask, then schedules a pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 43 alone is enough: every guard mask tested in executeBindings contains
            // 0x80000000000, so each read block and each view setter runs.
            dirtyFlags = 0x80000000000L;
            // The handlers never OR into this field; only the local copy inside executeBindings
            // gains bits, so zero is its resting value.
            dirtyFlagsExt = 0x0L;
        }
        // Requests a pass of executeBindings instead of binding here, so several changes in a row
        // collapse into one pass.
        requestRebind();
    }

    /**
     * Routes a variable by its property id: PROPERTY_TEXT takes the comment view model and
     * PROPERTY_DATA the app.player item. Any other id returns false, telling the caller this
     * layout has no such variable; a value of the wrong type fails on the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (PropertyIds.PROPERTY_TEXT == variableId) {
            setViewModel((CommentItemViewModel) variable);
            return true;
        }
        if (PropertyIds.PROPERTY_DATA == variableId) {
            setCommentItem((app.player.CommentItemViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * Reports pending work while either mask is non-zero, read under the same lock the writers
     * use; a fresh instance is pending from construction until its first pass.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
            if (dirtyFlagsExt != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The field is stored before the lock is taken and bit 27 (0x8000000) is set; that bit is in
     * every mask that reads from viewModel, so a new view model refreshes the avatar, pendant,
     * verify badge, label and like colours together.
     */
    @Override
    public void setViewModel(@Nullable CommentItemViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x8000000L;
        }
        // Tells listeners on this binding that its PROPERTY_TEXT variable changed, before the
        // rebind runs.
        notifyPropertyChanged(PropertyIds.PROPERTY_TEXT);
        super.requestRebind();
    }

    /**
     * Bit 28 (0x10000000) is in every mask that reads from commentItem, and also in the verify
     * mask, because the verify badge size comes from the item.
     */
    @Override
    public void setCommentItem(@Nullable app.player.CommentItemViewModel CommentItem) {
        this.subViewModel = CommentItem;
        synchronized(this) {
            dirtyFlags |= 0x10000000L;
        }
        notifyPropertyChanged(PropertyIds.PROPERTY_DATA);
        super.requestRebind();
    }

    /**
     * Called with the slot number that updateRegistration gave an observable and the id of the
     * property that changed; a true return means a bit was set and a rebind is wanted, while
     * unknown slots return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onLazyBoolean0Changed((LazyObservableBoolean) object, fieldId);
            case 1 :
                return onLazyBoolean1Changed((LazyObservableBoolean) object, fieldId);
            case 2 :
                return onLazyBoolean2Changed((LazyObservableBoolean) object, fieldId);
            case 3 :
                return onVerifySizeChanged((ObservableField<PendantAvatarLayout.VerifySize>) object, fieldId);
            case 4 :
                return onStringField0Changed((ObservableEqualField<String>) object, fieldId);
            case 5 :
                return onLazyBoolean5Changed((LazyObservableBoolean) object, fieldId);
            case 6 :
                return onBoolean6Changed((ObservableBoolean) object, fieldId);
            case 7 :
                return onBoolean7Changed((ObservableBoolean) object, fieldId);
            case 8 :
                return onStringField8Changed((ObservableEqualField<String>) object, fieldId);
            case 9 :
                return onLazyIntChanged((LazyObservableInt) object, fieldId);
            case 10 :
                return onCharSequence10Changed((LazyObservableField<CharSequence>) object, fieldId);
            case 11 :
                return onCharSequence11Changed((LazyObservableField<CharSequence>) object, fieldId);
            case 12 :
                return onBoolean12Changed((ObservableBoolean) object, fieldId);
            case 13 :
                return onCharSequence13Changed((LazyObservableField<CharSequence>) object, fieldId);
            case 14 :
                return onCharSequence14Changed((LazyObservableField<CharSequence>) object, fieldId);
            case 15 :
                return onLazyBoolean15Changed((LazyObservableBoolean) object, fieldId);
            case 16 :
                return onLazyInt16Changed((LazyObservableInt) object, fieldId);
            case 17 :
                return onLazyBoolean17Changed((LazyObservableBoolean) object, fieldId);
            case 18 :
                return onCharSequence18Changed((LazyObservableField<CharSequence>) object, fieldId);
            case 19 :
                return onDrawableChanged((LazyObservableField<Drawable>) object, fieldId);
            case 20 :
                return onStringField20Changed((ObservableEqualField<String>) object, fieldId);
            case 21 :
                return onCharSequence21Changed((LazyObservableField<CharSequence>) object, fieldId);
            case 22 :
                return onLazyBoolean22Changed((LazyObservableBoolean) object, fieldId);
            case 23 :
                return onLazyBoolean23Changed((LazyObservableBoolean) object, fieldId);
            case 24 :
                return onLazyBoolean24Changed((LazyObservableBoolean) object, fieldId);
            case 25 :
                return onBoolean25Changed((ObservableBoolean) object, fieldId);
            case 26 :
                return onCharSequence26Changed((LazyObservableField<CharSequence>) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 holds commentItem.isMarked; PROPERTY_DEFAULT sets bit 0 and PROPERTY_FLAG sets bit
     * 29, and both sit in the mask that re-reads isMarked and sets subtitleText visibility. Any
     * other property id returns false, so no pass is requested.
     */
    private boolean onLazyBoolean0Changed(LazyObservableBoolean LazyBoolean, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x20000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 holds commentItem.isVerified; bits 1 and 30 drive the visibility of dislikeCount.
     */
    private boolean onLazyBoolean1Changed(LazyObservableBoolean LazyBoolean, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x40000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 holds commentItem.isReplyHidden; bits 2 and 31 drive the visibility of levelText.
     */
    private boolean onLazyBoolean2Changed(LazyObservableBoolean LazyBoolean, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x80000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3 holds commentItem.avatarSize, a plain ObservableField with no flag bit; bit 3 reruns
     * setVerify together with the view model's two verify flags.
     */
    private boolean onVerifySizeChanged(ObservableField<PendantAvatarLayout.VerifySize> VerifySize, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 holds viewModel.info.pendant; bit 4 and flag bit 32 make the pass re-read the pendant
     * URL and call setPendantUrl.
     */
    private boolean onStringField0Changed(ObservableEqualField<String> StringField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x100000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5 holds commentItem.isFlagged; bits 5 and 33 drive the visibility of timeText.
     */
    private boolean onLazyBoolean5Changed(LazyObservableBoolean LazyBoolean, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x200000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 6 holds viewModel.like.state.liked; bit 6 recolours the text and drawable tint of
     * replyCount.
     */
    private boolean onBoolean6Changed(ObservableBoolean Boolean, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 7 holds viewModel.info.isOrgVerify; bit 7 reruns setVerify on the avatar.
     */
    private boolean onBoolean7Changed(ObservableBoolean Boolean, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 8 holds viewModel.info.avatar; bits 8 and 34 re-read the avatar URL for setAvatarUrl.
     */
    private boolean onStringField8Changed(ObservableEqualField<String> StringField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x400000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 9 holds commentItem.secondaryCount; bits 9 and 35 reapply its int as the text colour of
     * titleText and subtitleText.
     */
    private boolean onLazyIntChanged(LazyObservableInt LazyInt, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x800000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 10 holds commentItem.levelText, shown in replyCount; lazy text fields report only
     * PROPERTY_DEFAULT here, so they have no flag bit.
     */
    private boolean onCharSequence10Changed(LazyObservableField<CharSequence> CharSequence, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 11 holds commentItem.timeText, which becomes the spannable text of contentText.
     */
    private boolean onCharSequence11Changed(LazyObservableField<CharSequence> CharSequence, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 12 holds viewModel.like.state.disliked; bit 12 recolours the text and drawable tint of
     * likeCount.
     */
    private boolean onBoolean12Changed(ObservableBoolean Boolean, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 13 holds commentItem.title, shown in nameText.
     */
    private boolean onCharSequence13Changed(LazyObservableField<CharSequence> CharSequence, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 14 holds commentItem.actionText, written into both titleText and subtitleText.
     */
    private boolean onCharSequence14Changed(LazyObservableField<CharSequence> CharSequence, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 15 holds commentItem.isPinned. For example, a PROPERTY_FLAG change sets bit 36
     * (0x1000000000). That bit is in the mask 0x81010008000, so the next pass re-reads isPinned,
     * registers slot 15 again and sets ratingIcon visibility.
     */
    private boolean onLazyBoolean15Changed(LazyObservableBoolean LazyBoolean, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x8000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x1000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 16 holds commentItem.count; bits 16 and 37 pass its int to ImageViewUtils.setResource
     * for ratingIcon.
     */
    private boolean onLazyInt16Changed(LazyObservableInt LazyInt, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x10000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x2000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 17 holds commentItem.isVipLabelShown; bits 17 and 38 drive the visibility of
     * badgeLayout.
     */
    private boolean onLazyBoolean17Changed(LazyObservableBoolean LazyBoolean, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x20000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x4000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 18 holds commentItem.badge, shown in footerText.
     */
    private boolean onCharSequence18Changed(LazyObservableField<CharSequence> CharSequence, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 19 holds commentItem.icon, set as the drawable of both titleText and subtitleText.
     */
    private boolean onDrawableChanged(LazyObservableField<Drawable> Drawable, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 20 holds viewModel.info.labelPath; bits 20 and 39 reload the image of badgeLayout
     * through NightImageLoader.
     */
    private boolean onStringField20Changed(ObservableEqualField<String> StringField, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x100000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x8000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 21 holds commentItem.subtitle, shown in tagText.
     */
    private boolean onCharSequence21Changed(LazyObservableField<CharSequence> CharSequence, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 22 holds commentItem.isPinnedReply; bits 22 and 40 drive the visibility of titleText.
     */
    private boolean onLazyBoolean22Changed(LazyObservableBoolean LazyBoolean, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x400000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x10000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 23 holds commentItem.isTop; bits 23 and 41 drive the visibility of nameText.
     */
    private boolean onLazyBoolean23Changed(LazyObservableBoolean LazyBoolean, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x800000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x20000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 24 holds commentItem.isExtended; bits 24 and 42 drive the visibility of actionText.
     */
    private boolean onLazyBoolean24Changed(LazyObservableBoolean LazyBoolean, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x1000000L;
            }
            return true;
        } else if (fieldId == PropertyIds.PROPERTY_FLAG) {
            synchronized(this) {
                dirtyFlags |= 0x40000000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 25 holds viewModel.info.isPersonalVerify, the second flag fed to setVerify.
     */
    private boolean onBoolean25Changed(ObservableBoolean Boolean, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x2000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 26 holds commentItem.hint, shown in levelText.
     */
    private boolean onCharSequence26Changed(LazyObservableField<CharSequence> CharSequence, int fieldId) {
        if (fieldId == PropertyIds.PROPERTY_DEFAULT) {
            synchronized(this) {
                dirtyFlags |= 0x4000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs one binding pass in two phases: first it reads every value whose bits are set,
     * re-registering the observables it passes through, and then it writes to each view under the
     * same mask.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        long dirtyFlagsExt = 0;
        // The masks are copied and cleared in one locked step. A change that arrives while the
        // views are being written therefore sets a fresh bit and schedules another pass instead of
        // being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
            dirtyFlagsExt = this.dirtyFlagsExt;
            this.dirtyFlagsExt = 0;
        }
        // These start at false, 0 or null, which is what a missing source yields; a value left at
        // its default is only applied when its guard bit is set.
        boolean isOrgVerify = false;
        GuardedMapper<Void, Void> likeClick = null;
        int replyTextColor = 0;
        CharSequence replyCountText = null;
        ObservableEqualField<String> pendantField = null;
        int likeDrawableTint = 0;
        ObservableBoolean orgVerifyField = null;
        int nameVisibility = 0;
        int subtitleVisibility = 0;
        GuardedMapper<Void, Void> dislikeClick = null;
        GuardedMapper<View, Void> moreClick = null;
        int levelVisibility = 0;
        CommentItemViewModel.CommentInfo info = null;
        String avatarUrl = null;
        int replyDrawableTint = 0;
        PendantAvatarLayout.VerifySize verifySize = null;
        // Both variables are read once into locals, so the whole pass works on the same pair of
        // sources.
        CommentItemViewModel viewModel = this.viewModel;
        String labelPath = null;
        boolean isPersonalVerify = false;
        app.player.CommentItemViewModel commentItem = this.subViewModel;
        int likeTextColor = 0;
        String pendantUrl = null;
        // This is the union of every bit that feeds a value taken from the viewModel: slots 3, 4,
        // 6, 7, 8, 12, 20 and 25, their flag bits 32, 34 and 39, and bits 27, 28 and 43. Bit 28
        // belongs here because the verify badge combines viewModel fields with
        // commentItem.avatarSize.
        if ((dirtyFlags & 0x8851a1011d8L) != 0) {
            // Same bits as the outer viewModel mask, minus slots 6 and 12, which hang off
            // viewModel.like; a like toggle alone therefore skips the info reads.
            if ((dirtyFlags & 0x8851a100198L) != 0) {
                if (viewModel != null) {
                    // read viewModel.info
                    info = viewModel.info;
                }
                // Covers slot 4, its flag bit 32, a new view model and full refresh; bit 28 is
                // absent because the pendant depends only on viewModel.
                if ((dirtyFlags & 0x80108000010L) != 0) {
                    if (info != null) {
                        // read viewModel.info.pendant
                        pendantField = info.pendant;
                    }
                    // Moves slot 4's listener onto the current pendant field; when the field is
                    // null the slot is left without a listener, so a later info object is only
                    // picked up through a new view model.
                    updateRegistration(4, pendantField);
                    if (pendantField != null) {
                        // read viewModel.info.pendant.value
                        pendantUrl = pendantField.getValue();
                    }
                }
                // Uses the verify mask: slots 3, 7 and 25 plus bits 27, 28 and 43. Both flags are
                // read together because setVerify always takes both.
                if ((dirtyFlags & 0x8001a000088L) != 0) {
                    ObservableBoolean personalVerifyField;
                    if (info != null) {
                        // read viewModel.info.isOrgVerify
                        orgVerifyField = info.isOrgVerify;
                        // read viewModel.info.isPersonalVerify
                        personalVerifyField = info.isPersonalVerify;
                    } else {
                        personalVerifyField = null;
                    }
                    updateRegistration(7, orgVerifyField);
                    updateRegistration(25, personalVerifyField);
                    // When info or the field is missing, isOrgVerify keeps its false default, just
                    // as isPersonalVerify falls back to false below.
                    if (orgVerifyField != null) {
                        isOrgVerify = orgVerifyField.get();
                    }
                    if (personalVerifyField != null) {
                        isPersonalVerify = personalVerifyField.get();
                    } else {
                        isPersonalVerify = false;
                    }
                } else {
                    isPersonalVerify = false;
                }
                // Covers slot 8, flag bit 34 and bits 27 and 43, so the avatar URL is re-read only
                // when the avatar field or the view model changes.
                if ((dirtyFlags & 0x80408000100L) != 0) {
                    ObservableEqualField<String> avatarField;
                    if (info != null) {
                        // read viewModel.info.avatar
                        avatarField = info.avatar;
                    } else {
                        avatarField = null;
                    }
                    updateRegistration(8, avatarField);
                    if (avatarField != null) {
                        // read viewModel.info.avatar.value
                        avatarUrl = avatarField.getValue();
                    }
                }
                // Covers slot 20, flag bit 39 and bits 27 and 43; a missing info or field yields a
                // null labelPath.
                if ((dirtyFlags & 0x88008100000L) != 0) {
                    ObservableEqualField<String> labelPathField;
                    if (info != null) {
                        // read viewModel.info.labelPath
                        labelPathField = info.labelPath;
                    } else {
                        labelPathField = null;
                    }
                    updateRegistration(20, labelPathField);
                    if (labelPathField != null) {
                        // read viewModel.info.labelPath.value
                        labelPath = labelPathField.getValue();
                    } else {
                        labelPath = null;
                    }
                } else {
                    labelPath = null;
                }
            } else {
                pendantUrl = null;
                isPersonalVerify = false;
                labelPath = null;
            }
            // Slots 6 and 12 both sit under viewModel.like.state; a null viewModel, like or state
            // leaves both liked and disliked false.
            if ((dirtyFlags & 0x80008001040L) != 0) {
                CommentActionViewModel like;
                if (viewModel != null) {
                    // read viewModel.like
                    like = viewModel.like;
                } else {
                    like = null;
                }
                CommentActionViewModel.ActionState state;
                if (like != null) {
                    // read viewModel.like.state
                    state = like.state;
                } else {
                    state = null;
                }
                // With liked true, replyCount gets the selector_comment_follow text colour and a
                // theme_color_secondary drawable tint; with liked false it gets the two daynight
                // colours.
                if ((dirtyFlags & 0x80008000040L) != 0) {
                    ObservableBoolean likedField;
                    if (state != null) {
                        // read viewModel.like.state.liked
                        likedField = state.liked;
                    } else {
                        likedField = null;
                    }
                    updateRegistration(6, likedField);
                    boolean liked;
                    if (likedField != null) {
                        liked = likedField.get();
                    } else {
                        liked = false;
                    }
                    if ((dirtyFlags & 0x80008000040L) != 0) {
                        if (liked) {
                            dirtyFlags |= 0x200000000000L;
                            dirtyFlags |= 0x80000000000000L;
                        } else {
                            dirtyFlags |= 0x100000000000L;
                            dirtyFlags |= 0x40000000000000L;
                        }
                    }
                    // Each colour resource is resolved through replyCount's own context, so the
                    // result follows that view's current resources.
                    replyTextColor = liked ? getColorFromResource(this.replyCount, R.color.selector_comment_follow) : getColorFromResource(this.replyCount, R.color.daynight_color_text_supplementary_dark);
                    replyDrawableTint = liked ? getColorFromResource(this.replyCount, R.color.theme_color_secondary) : getColorFromResource(this.replyCount, R.color.daynight_color_icon_tint_for_white_bg);
                }
                // Mirrors the liked block for likeCount: disliked true picks the selector text
                // colour and secondary tint, false the daynight pair.
                if ((dirtyFlags & 0x80008001000L) != 0) {
                    ObservableBoolean dislikedField;
                    if (state != null) {
                        // read viewModel.like.state.disliked
                        dislikedField = state.disliked;
                    } else {
                        dislikedField = null;
                    }
                    updateRegistration(12, dislikedField);
                    boolean disliked;
                    if (dislikedField != null) {
                        disliked = dislikedField.get();
                    } else {
                        disliked = false;
                    }
                    if ((dirtyFlags & 0x80008001000L) != 0) {
                        if (disliked) {
                            dirtyFlags |= 0x800000000000L;
                            dirtyFlagsExt |= 0x8L;
                        } else {
                            dirtyFlags |= 0x400000000000L;
                            dirtyFlagsExt |= 0x4L;
                        }
                    }
                    likeDrawableTint = disliked ? getColorFromResource(this.likeCount, R.color.theme_color_secondary) : getColorFromResource(this.likeCount, R.color.daynight_color_icon_tint_for_white_bg);
                    likeTextColor = disliked ? getColorFromResource(this.likeCount, R.color.selector_comment_follow) : getColorFromResource(this.likeCount, R.color.daynight_color_text_supplementary_dark);
                }
            }
        }
        // These locals are declared without a value, so every branch below must assign them; in
        // the outer else they get placeholders.
        int dislikeVisibility;
        int timeVisibility;
        int titleTextColor;
        GuardedMapper<Void, Boolean> itemLongClick;
        GuardedMapper<Void, Void> titleClick;
        GuardedMapper<Void, Void> itemClick;
        GuardedMapper<Void, Void> avatarClick;
        CharSequence content;
        int ratingVisibility;
        int ratingColor;
        int badgeVisibility;
        CharSequence footer;
        Drawable titleDrawable;
        CharSequence tag;
        int titleVisibility;
        int actionVisibility;
        CharSequence level;
        GuardedMapper<Void, Void> timeClick;
        GuardedMapper<Void, Void> replyClick;
        GuardedMapper<Void, Boolean> avatarLongClick;
        CharSequence title;
        CharSequence name;
        // Union of every bit that feeds a value from commentItem, which also takes in slots 7 and
        // 25 and bit 27, because the verify badge reads viewModel flags alongside the item's
        // avatarSize.
        if ((dirtyFlags & 0xf7affefeeafL) != 0) {
            // Covers slot 0, flag bit 29, a new item and full refresh; for example, a
            // PROPERTY_FLAG change on isMarked sets bit 29 and lands here.
            if ((dirtyFlags & 0x80030000001L) != 0) {
                LazyObservableBoolean subtitleVisible;
                if (commentItem != null) {
                    subtitleVisible = commentItem.isMarked;
                } else {
                    subtitleVisible = null;
                }
                updateRegistration(0, subtitleVisible);
                boolean visible;
                if (subtitleVisible != null) {
                    visible = subtitleVisible.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x80030000001L) != 0) {
                    if (visible) {
                        dirtyFlags |= 0x8000000000000L;
                    } else {
                        dirtyFlags |= 0x4000000000000L;
                    }
                }
                // A null item or field hides the view, and GONE also frees the layout space it
                // took.
                subtitleVisibility = visible ? View.VISIBLE : View.GONE;
            }
            // Reads commentItem.isVerified to decide whether dislikeCount is shown; a null item or
            // field gives GONE.
            if ((dirtyFlags & 0x80050000002L) != 0) {
                LazyObservableBoolean dislikeVisible;
                if (commentItem != null) {
                    dislikeVisible = commentItem.isVerified;
                } else {
                    dislikeVisible = null;
                }
                updateRegistration(1, dislikeVisible);
                boolean visible;
                if (dislikeVisible != null) {
                    visible = dislikeVisible.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x80050000002L) != 0) {
                    if (visible) {
                        dirtyFlagsExt |= 0x20L;
                    } else {
                        dirtyFlagsExt |= 0x10L;
                    }
                }
                dislikeVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                // The 0 placeholder equals View.VISIBLE but is never applied, since the
                // dislikeCount setter checks this same mask.
                dislikeVisibility = 0;
            }
            // Reads commentItem.isReplyHidden to show or hide levelText, falling back to GONE when
            // absent.
            if ((dirtyFlags & 0x80090000004L) != 0) {
                LazyObservableBoolean levelVisible;
                if (commentItem != null) {
                    levelVisible = commentItem.isReplyHidden;
                } else {
                    levelVisible = null;
                }
                updateRegistration(2, levelVisible);
                boolean visible;
                if (levelVisible != null) {
                    visible = levelVisible.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x80090000004L) != 0) {
                    if (visible) {
                        dirtyFlags |= 0x20000000000000L;
                    } else {
                        dirtyFlags |= 0x10000000000000L;
                    }
                }
                levelVisibility = visible ? View.VISIBLE : View.GONE;
            }
            // verifySize is read from the item under the verify mask, so it is current whenever
            // setVerify runs with the flags from the first block; it stays null without an item or
            // field.
            if ((dirtyFlags & 0x8001a000088L) != 0) {
                ObservableField<PendantAvatarLayout.VerifySize> verifySizeField;
                if (commentItem != null) {
                    verifySizeField = commentItem.avatarSize;
                } else {
                    verifySizeField = null;
                }
                updateRegistration(3, verifySizeField);
                if (verifySizeField != null) {
                    verifySize = verifySizeField.get();
                }
            }
            // Reads commentItem.isFlagged to show or hide timeText.
            if ((dirtyFlags & 0x80210000020L) != 0) {
                LazyObservableBoolean timeVisible;
                if (commentItem != null) {
                    timeVisible = commentItem.isFlagged;
                } else {
                    timeVisible = null;
                }
                updateRegistration(5, timeVisible);
                boolean visible;
                if (timeVisible != null) {
                    visible = timeVisible.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x80210000020L) != 0) {
                    if (visible) {
                        dirtyFlagsExt |= 0x2L;
                    } else {
                        dirtyFlagsExt |= 0x1L;
                    }
                }
                timeVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                timeVisibility = 0;
            }
            // A null item or field yields 0, which setTextColor treats as a fully transparent
            // colour.
            if ((dirtyFlags & 0x80810000200L) != 0) {
                LazyObservableInt titleTextColorField;
                if (commentItem != null) {
                    titleTextColorField = commentItem.secondaryCount;
                } else {
                    titleTextColorField = null;
                }
                updateRegistration(9, titleTextColorField);
                if (titleTextColorField != null) {
                    titleTextColor = titleTextColorField.getValue();
                } else {
                    titleTextColor = 0;
                }
            } else {
                titleTextColor = 0;
            }
            // The commands are plain fields, not observables, so they are copied only for a new
            // item or a full refresh. A command reassigned on an existing item reaches the views
            // only after setCommentItem or invalidateAll.
            if ((dirtyFlags & 0x80010000000L) != 0) {
                CommentActionHandler commentFields;
                if (commentItem != null) {
                    commentFields = commentItem.replyHelper;
                    moreClick = commentItem.moreClick;
                    avatarLongClick = commentItem.blockClick;
                    timeClick = commentItem.expandClick;
                    itemLongClick = commentItem.copyClick;
                    titleClick = commentItem.collapseClick;
                    itemClick = commentItem.replyClick;
                    avatarClick = commentItem.dislikeClick;
                } else {
                    avatarClick = null;
                    itemClick = null;
                    titleClick = null;
                    itemLongClick = null;
                    timeClick = null;
                    avatarLongClick = null;
                    commentFields = null;
                }
                // From replyHelper, likeClick takes dislikeAction, dislikeClick takes shareAction
                // and replyClick takes likeAction; with no helper, likeClick and dislikeClick keep
                // their null defaults.
                if (commentFields != null) {
                    likeClick = commentFields.dislikeAction;
                    dislikeClick = commentFields.shareAction;
                    replyClick = commentFields.likeAction;
                } else {
                    replyClick = null;
                }
            } else {
                avatarClick = null;
                itemClick = null;
                titleClick = null;
                itemLongClick = null;
                timeClick = null;
                replyClick = null;
                avatarLongClick = null;
            }
            // Text for replyCount comes from commentItem.levelText and is null when absent.
            if ((dirtyFlags & 0x80010000400L) != 0) {
                LazyObservableField<CharSequence> replyCountTextField;
                if (commentItem != null) {
                    replyCountTextField = commentItem.levelText;
                } else {
                    replyCountTextField = null;
                }
                updateRegistration(10, replyCountTextField);
                if (replyCountTextField != null) {
                    replyCountText = replyCountTextField.getValue();
                } else {
                    replyCountText = null;
                }
            } else {
                replyCountText = null;
            }
            // The contentText value comes from commentItem.timeText and is null when absent.
            if ((dirtyFlags & 0x80010000800L) != 0) {
                LazyObservableField<CharSequence> contentField;
                if (commentItem != null) {
                    contentField = commentItem.timeText;
                } else {
                    contentField = null;
                }
                updateRegistration(11, contentField);
                if (contentField != null) {
                    content = contentField.getValue();
                } else {
                    content = null;
                }
            } else {
                content = null;
            }
            // The nameText value comes from commentItem.title.
            if ((dirtyFlags & 0x80010002000L) != 0) {
                LazyObservableField<CharSequence> nameField;
                if (commentItem != null) {
                    nameField = commentItem.title;
                } else {
                    nameField = null;
                }
                updateRegistration(13, nameField);
                if (nameField != null) {
                    name = nameField.getValue();
                } else {
                    name = null;
                }
            } else {
                name = null;
            }
            // The value read from commentItem.actionText is later written to both titleText and
            // subtitleText.
            if ((dirtyFlags & 0x80010004000L) != 0) {
                LazyObservableField<CharSequence> titleField;
                if (commentItem != null) {
                    titleField = commentItem.actionText;
                } else {
                    titleField = null;
                }
                updateRegistration(14, titleField);
                if (titleField != null) {
                    title = titleField.getValue();
                } else {
                    title = null;
                }
            } else {
                title = null;
            }
            // Covers slot 15, flag bit 36, bit 28 and bit 43, and decides ratingIcon visibility.
            if ((dirtyFlags & 0x81010008000L) != 0) {
                LazyObservableBoolean ratingVisible;
                if (commentItem != null) {
                    ratingVisible = commentItem.isPinned;
                } else {
                    ratingVisible = null;
                }
                updateRegistration(15, ratingVisible);
                boolean visible;
                if (ratingVisible != null) {
                    visible = ratingVisible.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x81010008000L) != 0) {
                    if (visible) {
                        dirtyFlags |= 0x200000000000000L;
                    } else {
                        dirtyFlags |= 0x100000000000000L;
                    }
                }
                ratingVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                ratingVisibility = 0;
            }
            // A null item or field gives 0, which is still handed to ImageViewUtils.setResource.
            if ((dirtyFlags & 0x82010010000L) != 0) {
                LazyObservableInt ratingColorField;
                if (commentItem != null) {
                    ratingColorField = commentItem.count;
                } else {
                    ratingColorField = null;
                }
                updateRegistration(16, ratingColorField);
                if (ratingColorField != null) {
                    ratingColor = ratingColorField.getValue();
                } else {
                    ratingColor = 0;
                }
            } else {
                ratingColor = 0;
            }
            // Reads commentItem.isVipLabelShown to show or hide badgeLayout.
            if ((dirtyFlags & 0x84010020000L) != 0) {
                LazyObservableBoolean badgeVisible;
                if (commentItem != null) {
                    badgeVisible = commentItem.isVipLabelShown;
                } else {
                    badgeVisible = null;
                }
                updateRegistration(17, badgeVisible);
                boolean visible;
                if (badgeVisible != null) {
                    visible = badgeVisible.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x84010020000L) != 0) {
                    if (visible) {
                        dirtyFlags |= 0x8000000000000000L;
                    } else {
                        dirtyFlags |= 0x4000000000000000L;
                    }
                }
                badgeVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                badgeVisibility = 0;
            }
            // The footerText value comes from commentItem.badge.
            if ((dirtyFlags & 0x80010040000L) != 0) {
                LazyObservableField<CharSequence> footerField;
                if (commentItem != null) {
                    footerField = commentItem.badge;
                } else {
                    footerField = null;
                }
                updateRegistration(18, footerField);
                if (footerField != null) {
                    footer = footerField.getValue();
                } else {
                    footer = null;
                }
            } else {
                footer = null;
            }
            // A null drawable from commentItem.icon is passed on to both title views.
            if ((dirtyFlags & 0x80010080000L) != 0) {
                LazyObservableField<Drawable> titleDrawableField;
                if (commentItem != null) {
                    titleDrawableField = commentItem.icon;
                } else {
                    titleDrawableField = null;
                }
                updateRegistration(19, titleDrawableField);
                if (titleDrawableField != null) {
                    titleDrawable = titleDrawableField.getValue();
                } else {
                    titleDrawable = null;
                }
            } else {
                titleDrawable = null;
            }
            // The tagText value comes from commentItem.subtitle.
            if ((dirtyFlags & 0x80010200000L) != 0) {
                LazyObservableField<CharSequence> tagField;
                if (commentItem != null) {
                    tagField = commentItem.subtitle;
                } else {
                    tagField = null;
                }
                updateRegistration(21, tagField);
                if (tagField != null) {
                    tag = tagField.getValue();
                } else {
                    tag = null;
                }
            } else {
                tag = null;
            }
            // Reads commentItem.isPinnedReply; this affects only titleText, while subtitleText
            // visibility follows isMarked.
            if ((dirtyFlags & 0x90010400000L) != 0) {
                LazyObservableBoolean titleVisible;
                if (commentItem != null) {
                    titleVisible = commentItem.isPinnedReply;
                } else {
                    titleVisible = null;
                }
                updateRegistration(22, titleVisible);
                boolean visible;
                if (titleVisible != null) {
                    visible = titleVisible.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0x90010400000L) != 0) {
                    if (visible) {
                        dirtyFlags |= 0x800000000000000L;
                    } else {
                        dirtyFlags |= 0x400000000000000L;
                    }
                }
                titleVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                titleVisibility = 0;
            }
            // Reads commentItem.isTop; nameText visibility is set apart from its text.
            if ((dirtyFlags & 0xa0010800000L) != 0) {
                LazyObservableBoolean nameVisible;
                if (commentItem != null) {
                    nameVisible = commentItem.isTop;
                } else {
                    nameVisible = null;
                }
                updateRegistration(23, nameVisible);
                boolean visible;
                if (nameVisible != null) {
                    visible = nameVisible.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0xa0010800000L) != 0) {
                    if (visible) {
                        dirtyFlags |= 0x2000000000000L;
                    } else {
                        dirtyFlags |= 0x1000000000000L;
                    }
                }
                nameVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                nameVisibility = 0;
            }
            // Reads commentItem.isExtended to show or hide actionText.
            if ((dirtyFlags & 0xc0011000000L) != 0) {
                LazyObservableBoolean actionVisible;
                if (commentItem != null) {
                    actionVisible = commentItem.isExtended;
                } else {
                    actionVisible = null;
                }
                updateRegistration(24, actionVisible);
                boolean visible;
                if (actionVisible != null) {
                    visible = actionVisible.getValue();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0xc0011000000L) != 0) {
                    if (visible) {
                        dirtyFlags |= 0x2000000000000000L;
                    } else {
                        dirtyFlags |= 0x1000000000000000L;
                    }
                }
                actionVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                actionVisibility = 0;
            }
            // The levelText value comes from commentItem.hint.
            if ((dirtyFlags & 0x80014000000L) != 0) {
                LazyObservableField<CharSequence> levelField;
                if (commentItem != null) {
                    levelField = commentItem.hint;
                } else {
                    levelField = null;
                }
                updateRegistration(26, levelField);
                if (levelField != null) {
                    level = levelField.getValue();
                } else {
                    level = null;
                }
            } else {
                level = null;
            }
        } else {
            content = null;
            dislikeVisibility = 0;
            avatarClick = null;
            ratingColor = 0;
            itemClick = null;
            titleClick = null;
            titleTextColor = 0;
            timeVisibility = 0;
            badgeVisibility = 0;
            actionVisibility = 0;
            itemLongClick = null;
            level = null;
            titleVisibility = 0;
            footer = null;
            ratingVisibility = 0;
            timeClick = null;
            replyClick = null;
            avatarLongClick = null;
            tag = null;
            verifySize = null;
            title = null;
            titleDrawable = null;
            levelVisibility = 0;
            moreClick = null;
            name = null;
            dislikeClick = null;
            subtitleVisibility = 0;
        }
        // From here each view is written only when its guard mask matches the mask used to read
        // its value, so unchanged views are left alone.
        if ((dirtyFlags & 0x80010000400L) != 0) {
            TextBindingAdapter.setText(this.replyCount, replyCountText);
        }
        if ((dirtyFlags & 0x80008000040L) != 0) {
            // Drawable tint and text colour of replyCount both follow liked.
            TextViewTints.setDrawableTint(this.replyCount, replyDrawableTint);
            TextViewTints.setTextTint(this.replyCount, replyTextColor);
        }
        // Every command is rebound together whenever the item changes. titleClick serves both
        // title views and avatarClick serves both avatarLayout and tagText, while rootLayout takes
        // the item click and long click.
        if ((dirtyFlags & 0x80010000000L) != 0) {
            ClickBinder.setOnClick(this.replyCount, replyClick);
            ClickBinder.setOnClick(this.likeCount, likeClick);
            ClickBinder.setOnClick(this.dislikeCount, dislikeClick);
            ClickBinder.setOnClick(this.timeText, timeClick);
            ClickBinder.setOnClick(this.avatarLayout, avatarClick);
            ClickBinder.setOnLongClick(this.avatarLayout, avatarLongClick);
            ClickBinder.setOnClick(this.titleText, titleClick);
            ClickBinder.setOnClick(this.subtitleText, titleClick);
            ClickBinder.setOnClick(this.rootLayout, itemClick);
            ClickBinder.setOnLongClick(this.rootLayout, itemLongClick);
            // moreClick's input type is View, so it is bound with setOnViewClick instead of
            // setOnClick.
            ClickBinder.setOnViewClick(this.popupAnchor, moreClick);
            ClickBinder.setOnClick(this.tagText, avatarClick);
        }
        if ((dirtyFlags & 0x80008001000L) != 0) {
            // Drawable tint and text colour of likeCount both follow disliked.
            TextViewTints.setDrawableTint(this.likeCount, likeDrawableTint);
            TextViewTints.setTextTint(this.likeCount, likeTextColor);
        }
        if ((dirtyFlags & 0x80050000002L) != 0) {
            this.dislikeCount.setVisibility(dislikeVisibility);
        }
        if ((dirtyFlags & 0x80210000020L) != 0) {
            this.timeText.setVisibility(timeVisibility);
        }
        if ((dirtyFlags & 0x80408000100L) != 0) {
            // Runs for an avatar field change, a new view model or a full refresh; a missing URL
            // is passed on as null.
            PendantAvatarLayout.setAvatarUrl(this.avatarLayout, avatarUrl);
        }
        if ((dirtyFlags & 0x80108000010L) != 0) {
            PendantAvatarLayout.setPendantUrl(this.avatarLayout, pendantUrl);
        }
        if ((dirtyFlags & 0x8001a000088L) != 0) {
            // Called when any one of personal flag, org flag or size changes, always with all
            // three; missing flags arrive as false and a missing size as null.
            PendantAvatarLayout.setVerify(this.avatarLayout, isPersonalVerify, isOrgVerify, verifySize);
        }
        if ((dirtyFlags & 0x80010002000L) != 0) {
            TextBindingAdapter.setText(this.nameText, name);
        }
        if ((dirtyFlags & 0xa0010800000L) != 0) {
            this.nameText.setVisibility(nameVisibility);
        }
        if ((dirtyFlags & 0x80014000000L) != 0) {
            TextBindingAdapter.setText(this.levelText, level);
        }
        if ((dirtyFlags & 0x80090000004L) != 0) {
            this.levelText.setVisibility(levelVisibility);
        }
        if ((dirtyFlags & 0x90010400000L) != 0) {
            this.titleText.setVisibility(titleVisibility);
        }
        if ((dirtyFlags & 0x80010004000L) != 0) {
            // titleText and subtitleText share the same text, colour and drawable, but each has
            // its own visibility source.
            TextBindingAdapter.setText(this.titleText, title);
            TextBindingAdapter.setText(this.subtitleText, title);
        }
        if ((dirtyFlags & 0x80810000200L) != 0) {
            this.titleText.setTextColor(titleTextColor);
            this.subtitleText.setTextColor(titleTextColor);
        }
        if ((dirtyFlags & 0x80010080000L) != 0) {
            DrawableBinding.setDrawable(this.titleText, titleDrawable);
            DrawableBinding.setDrawable(this.subtitleText, titleDrawable);
        }
        if ((dirtyFlags & 0x80030000001L) != 0) {
            this.subtitleText.setVisibility(subtitleVisibility);
        }
        if ((dirtyFlags & 0x82010010000L) != 0) {
            // The int read from commentItem.count is passed to setResource for ratingIcon.
            ImageViewUtils.setResource(this.ratingIcon, ratingColor);
        }
        if ((dirtyFlags & 0x81010008000L) != 0) {
            this.ratingIcon.setVisibility(ratingVisibility);
        }
        if ((dirtyFlags & 0x80010000800L) != 0) {
            // contentText is updated through CommentSpanTextView.updateSpannableText instead of
            // the plain text adapter.
            CommentSpanTextView.updateSpannableText(this.contentText, content);
        }
        if ((dirtyFlags & 0x80010200000L) != 0) {
            TextBindingAdapter.setText(this.tagText, tag);
        }
        if ((dirtyFlags & 0x80010040000L) != 0) {
            TextBindingAdapter.setText(this.footerText, footer);
        }
        if ((dirtyFlags & 0xc0011000000L) != 0) {
            this.actionText.setVisibility(actionVisibility);
        }
        if ((dirtyFlags & 0x84010020000L) != 0) {
            this.badgeLayout.setVisibility(badgeVisibility);
        }
        if ((dirtyFlags & 0x88008100000L) != 0) {
            // Loads the label image into badgeLayout from labelPath, which is null when info or
            // its field is missing.
            NightImageLoader.loadImage(this.badgeLayout, labelPath);
        }
        // vipBadge has a binding only after the stub inflates, so until then the badge is skipped;
        // afterwards it is refreshed on every pass.
        if (this.vipBadge.getBinding() != null) {
            executeBindingsOn(this.vipBadge.getBinding());
        }
    }

    /**
     * Both start at all ones. Field initializers run after the super constructor, and then the
     * constructor's invalidateAll replaces dirtyFlags with bit 43 alone and clears dirtyFlagsExt.
     */
    private long dirtyFlags = 0xffffffffffffffffL;
    private long dirtyFlagsExt = 0xffffffffffffffffL;
}
