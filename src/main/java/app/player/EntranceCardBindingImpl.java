/*
 * Binds a card layout's views to a ModuleHeaderViewModel kept in holder. It watches twelve
 * observables on that model and sends three click sources back to it. Each change source
 * (setHolder, invalidateAll, onFieldChange) ORs a bit into mDirtyFlags and asks for a rebind: bits
 * 0x1 to 0x800 stand for the observables, 0x1000 for a new holder and 0x2000 for a full refresh.
 * executeBindings later takes those bits, re-reads only the affected observables and writes only
 * the matching views. Booleans become VISIBLE or GONE, or pick one of two text color resources;
 * strings become text or image URLs.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.bangumi.ui.page.entrance.holder.ModuleHeaderViewModel;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

/**
 * Implements RankClickListener.ItemClickHandler so that the three RankClickListener instances
 * created in the constructor can call back into onItemClick, each with its own source id.
 */
public class EntranceCardBindingImpl extends EntranceCardBinding implements RankClickListener.ItemClickHandler {

    /**
     * Null because this layout passes no included layouts to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * mapBindings finds views listed here by resource id rather than by a binding tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The dislike view goes into slot 11 of the bindings array and becomes the first view
        // handed to the superclass; no observable is ever bound to it.
        sViewsWithIds.put(ResourceIds2.Id.dislike, 11);
    }
    /**
     * The digit in each listener's name is the source id it reports to onItemClick. All three are
     * created once in the constructor and attached during the first full binding pass.
     */
    @Nullable
    private final View.OnClickListener mOnClickListener3;
    @Nullable
    private final View.OnClickListener mOnClickListener2;
    @Nullable
    private final View.OnClickListener mOnClickListener1;
    /**
     * Starts as -1 (every bit set) only until the constructor's invalidateAll replaces it with
     * 0x2000. Every read and write of it happens inside synchronized(this).
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout mTopLayout;
    @NonNull
    private final TintTextView mTitleView;
    @NonNull
    private final LinearLayout mSecondaryLayout;
    @NonNull
    private final TintTextView mSubtitleView;
    @NonNull
    private final LinearLayout mActionLayout;

    public EntranceCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and collects its 12 views into an array indexed by slot, which
        // the private constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private EntranceCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 12 passed to super sizes the observable registration slots, matching onFieldChange
        // cases 0 to 11. The views in slots 11, 5, 8, 6, 9, 7 and 10 become the superclass's
        // public view fields, in that order.
        super(bindingComponent, root, 12
                , (TintImageView) bindings[11]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[8]
                , (ScalableImageView) bindings[6]
                , (ScalableImageView) bindings[9]
                , (TintTextView) bindings[7]
                , (TintTextView) bindings[10]
        );
        this.mTopLayout = (LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to locate this view, so the tag is not left on the
        // view after binding.
        this.mTopLayout.setTag(null);
        this.mTitleView = (TintTextView) bindings[1];
        this.mTitleView.setTag(null);
        this.mSecondaryLayout = (LinearLayout) bindings[2];
        this.mSecondaryLayout.setTag(null);
        this.mSubtitleView = (TintTextView) bindings[3];
        this.mSubtitleView.setTag(null);
        this.mActionLayout = (LinearLayout) bindings[4];
        this.mActionLayout.setTag(null);
        // The superclass views get the same clearing; the dislike view was found by id, so it has
        // no tag to clear.
        this.ratingLayout.setTag(null);
        this.coverLayout.setTag(null);
        this.coverImage.setTag(null);
        this.footerText.setTag(null);
        this.actionText.setTag(null);
        this.summaryText.setTag(null);
        // Ties this binding to the root view so the binding can later be looked up from that view.
        setRootTag(root);
        // Source ids 3, 2 and 1 match the cases in onItemClick.
        mOnClickListener3 = new RankClickListener(this, 3);
        mOnClickListener2 = new RankClickListener(this, 2);
        mOnClickListener1 = new RankClickListener(this, 1);
        // Runs last, after the listeners exist, so that the first executeBindings pass sees bit
        // 0x2000 and attaches them.
        invalidateAll();
    }

    /**
     * Marks every binding as dirty and schedules a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment rather than OR. Dropping any other pending bits is harmless because
            // 0x2000 is in every mask executeBindings tests, so every view is rewritten anyway.
            mDirtyFlags = 8192L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is pending, including the 0x2000 left by the constructor until
            // the first pass runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the holder variable is recognised; false for any other id tells the caller that
        // this layout does not declare it.
        if (BR.holder == variableId) {
            setHolder((ModuleHeaderViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setHolder(@Nullable ModuleHeaderViewModel holder) {
        // The field is assigned before the flag, so any pass triggered by the flag reads the new
        // holder.
        this.holder = holder;
        synchronized (this) {
            // 0x1000 is part of every read mask, so a new holder, or null, makes the next pass
            // re-read all twelve observables. It also moves every listener onto the new holder's
            // objects.
            mDirtyFlags |= 4096L;
        }
        // Tells observers of this binding that the holder property changed.
        notifyPropertyChanged(BR.holder);
        super.requestRebind();
    }

    /**
     * Sets the dirty flag of the changed observable; returns {@code false} for an unknown
     * {@code localFieldId} or for any property id other than {@code BR._all}.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result;
        // Each localFieldId is the slot given to updateRegistration in executeBindings, and its
        // handler sets bit 1 << slot. For example, slot 7 sets 0x80.
        switch (localFieldId) {
            case 0:
                result = onDislikeVisibleChanged((ObservableBoolean) object, fieldId);
                break;
            case 1:
                result = onSecondaryVisibleChanged((ObservableBoolean) object, fieldId);
                break;
            case 2:
                result = onTitleTextChanged((ObservableField<String>) object, fieldId);
                break;
            case 3:
                result = onFooterTextChanged((ObservableField<String>) object, fieldId);
                break;
            case 4:
                result = onSubtitleTextChanged((ObservableField<String>) object, fieldId);
                break;
            case 5:
                result = onBadgeTextChanged((ObservableField<String>) object, fieldId);
                break;
            case 6:
                result = onActionTextChanged((ObservableField<String>) object, fieldId);
                break;
            case 7:
                result = onFollowedChanged((ObservableBoolean) object, fieldId);
                break;
            case 8:
                result = onSecondaryListVisibleChanged((ObservableBoolean) object, fieldId);
                break;
            case 9:
                result = onActionVisibleChanged((ObservableBoolean) object, fieldId);
                break;
            case 10:
                result = onTitleMarkChanged((ObservableField<String>) object, fieldId);
                break;
            case 11:
                result = onColorChanged((ObservableBoolean) object, fieldId);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Every handler has this shape: only a BR._all notification marks the bit. Bit 0x1 is read
     * back through mask 0x3001 to refresh ratingLayout's visibility.
     */
    private boolean onDislikeVisibleChanged(ObservableBoolean holderDislikeVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x2 drives mSecondaryLayout's visibility.
     */
    private boolean onSecondaryVisibleChanged(ObservableBoolean holderSecondaryVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x4 drives actionText's text.
     */
    private boolean onTitleTextChanged(ObservableField<String> holderTitleText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x8 drives the image URL loaded into coverImage.
     */
    private boolean onFooterTextChanged(ObservableField<String> holderFooterText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x10 drives mSubtitleView's text.
     */
    private boolean onSubtitleTextChanged(ObservableField<String> holderSubtitleText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x20 drives the image URL loaded into footerText.
     */
    private boolean onBadgeTextChanged(ObservableField<String> holderBadgeText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x40 drives summaryText's text.
     */
    private boolean onActionTextChanged(ObservableField<String> holderActionText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x80 drives actionText's text color.
     */
    private boolean onFollowedChanged(ObservableBoolean holderFollowed, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x100 drives coverLayout's visibility.
     */
    private boolean onSecondaryListVisibleChanged(ObservableBoolean holderSecondaryListVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x200 drives mActionLayout's visibility.
     */
    private boolean onActionVisibleChanged(ObservableBoolean holderActionVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x400 drives mTitleView's text.
     */
    private boolean onTitleMarkChanged(ObservableField<String> holderTitleMark, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x800 drives summaryText's text color.
     */
    private boolean onColorChanged(ObservableBoolean holderColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared together under the lock. A change that arrives during
        // this pass sets fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // The holder is read once, so the whole pass works from one instance even if setHolder
        // runs meanwhile.
        ModuleHeaderViewModel holder = this.holder;
        ObservableBoolean holderDislikeVisible = null;
        // These two strings start null because their branches below do not assign them when the
        // observable is null. They reach a view only under the same masks.
        String holderTitleTextGetString = null;
        String holderSubtitleTextGetString = null;
        int holderDislikeVisibleVisibility = 0;
        int holderSecondaryVisibleVisibility = 0;
        boolean holderFollowedGet;
        int holderActionVisibleVisibility;
        String holderTitleMarkGetString;
        boolean holderColorGet;
        String holderBadgeTextGetString;
        String holderFooterTextGetString;
        String holderActionTextGetString;
        int holderSecondaryListVisibleVisibility;
        // 0x3fff covers all fourteen low bits. When none is set, the else branch fills defaults
        // that no view write uses, because every write below is guarded by a low-bit mask.
        if ((dirtyFlags & 0x3fffL) != 0L) {
            // bits from 0x4000 up record which branch each boolean took, to pick the colors read below
            if ((dirtyFlags & 0x3001L) != 0L) {
                // With a null holder the observable stays null, so the value is read as false and
                // ratingLayout becomes GONE.
                if (holder != null) {
                    holderDislikeVisible = holder.getFirstVisible();
                }
                // Moves slot 0's listener to the current observable, so that later changes to it
                // reach onDislikeVisibleChanged.
                updateRegistration(0, holderDislikeVisible);
                boolean holderDislikeVisibleGet;
                if (holderDislikeVisible != null) {
                    holderDislikeVisibleGet = holderDislikeVisible.get();
                } else {
                    holderDislikeVisibleGet = false;
                }
                if ((dirtyFlags & 0x3001L) != 0L) {
                    if (holderDislikeVisibleGet) {
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                // For example, get() returning true gives View.VISIBLE, which is written to
                // ratingLayout below.
                holderDislikeVisibleVisibility = holderDislikeVisibleGet ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x3002L) != 0L) {
                ObservableBoolean holderSecondaryVisible;
                if (holder != null) {
                    holderSecondaryVisible = holder.getLinkable();
                } else {
                    holderSecondaryVisible = null;
                }
                updateRegistration(1, holderSecondaryVisible);
                boolean holderSecondaryVisibleGet;
                if (holderSecondaryVisible != null) {
                    holderSecondaryVisibleGet = holderSecondaryVisible.get();
                } else {
                    holderSecondaryVisibleGet = false;
                }
                if ((dirtyFlags & 0x3002L) != 0L) {
                    if (holderSecondaryVisibleGet) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                holderSecondaryVisibleVisibility = holderSecondaryVisibleGet ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x3004L) != 0L) {
                ObservableField<String> holderTitleText;
                if (holder != null) {
                    // A null holder or observable leaves the title string null, and that null is
                    // still passed to setText for actionText.
                    holderTitleText = holder.getFirstTitle();
                } else {
                    holderTitleText = null;
                }
                updateRegistration(2, holderTitleText);
                if (holderTitleText != null) {
                    holderTitleTextGetString = holderTitleText.get();
                }
            }
            if ((dirtyFlags & 0x3008L) != 0L) {
                ObservableField<String> holderFooterText;
                if (holder != null) {
                    // The string from getFirstIcon is used as an image URL for coverImage.
                    holderFooterText = holder.getFirstIcon();
                } else {
                    holderFooterText = null;
                }
                updateRegistration(3, holderFooterText);
                if (holderFooterText != null) {
                    holderFooterTextGetString = holderFooterText.get();
                } else {
                    holderFooterTextGetString = null;
                }
            } else {
                holderFooterTextGetString = null;
            }
            if ((dirtyFlags & 0x3010L) != 0L) {
                ObservableField<String> holderSubtitleText;
                if (holder != null) {
                    holderSubtitleText = holder.getTitle();
                } else {
                    holderSubtitleText = null;
                }
                updateRegistration(4, holderSubtitleText);
                if (holderSubtitleText != null) {
                    holderSubtitleTextGetString = holderSubtitleText.get();
                }
            }
            if ((dirtyFlags & 0x3020L) != 0L) {
                ObservableField<String> holderBadgeText;
                if (holder != null) {
                    holderBadgeText = holder.getSecondIcon();
                } else {
                    holderBadgeText = null;
                }
                updateRegistration(5, holderBadgeText);
                if (holderBadgeText != null) {
                    holderBadgeTextGetString = holderBadgeText.get();
                } else {
                    holderBadgeTextGetString = null;
                }
            } else {
                holderBadgeTextGetString = null;
            }
            if ((dirtyFlags & 0x3040L) != 0L) {
                ObservableField<String> holderActionText;
                if (holder != null) {
                    holderActionText = holder.getSecondTitle();
                } else {
                    holderActionText = null;
                }
                updateRegistration(6, holderActionText);
                if (holderActionText != null) {
                    holderActionTextGetString = holderActionText.get();
                } else {
                    holderActionTextGetString = null;
                }
            } else {
                holderActionTextGetString = null;
            }
            if ((dirtyFlags & 0x3080L) != 0L) {
                ObservableBoolean holderFollowed;
                if (holder != null) {
                    // This boolean is not turned into a visibility; it only chooses actionText's
                    // color by setting bit 0x80000 when true or 0x40000 when false.
                    holderFollowed = holder.getFirstHasIcon();
                } else {
                    holderFollowed = null;
                }
                updateRegistration(7, holderFollowed);
                if (holderFollowed != null) {
                    holderFollowedGet = holderFollowed.get();
                } else {
                    holderFollowedGet = false;
                }
                if ((dirtyFlags & 0x3080L) != 0L) {
                    if (holderFollowedGet) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
            } else {
                holderFollowedGet = false;
            }
            if ((dirtyFlags & 0x3100L) != 0L) {
                ObservableBoolean holderSecondaryListVisible;
                if (holder != null) {
                    holderSecondaryListVisible = holder.getSecondVisible();
                } else {
                    holderSecondaryListVisible = null;
                }
                updateRegistration(8, holderSecondaryListVisible);
                boolean holderSecondaryListVisibleGet;
                if (holderSecondaryListVisible != null) {
                    holderSecondaryListVisibleGet = holderSecondaryListVisible.get();
                } else {
                    holderSecondaryListVisibleGet = false;
                }
                if ((dirtyFlags & 0x3100L) != 0L) {
                    if (holderSecondaryListVisibleGet) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                holderSecondaryListVisibleVisibility = holderSecondaryListVisibleGet ? View.VISIBLE : View.GONE;
            } else {
                holderSecondaryListVisibleVisibility = 0;
            }
            if ((dirtyFlags & 0x3200L) != 0L) {
                ObservableBoolean holderActionVisible;
                if (holder != null) {
                    holderActionVisible = holder.getMultiple();
                } else {
                    holderActionVisible = null;
                }
                updateRegistration(9, holderActionVisible);
                boolean holderActionVisibleGet;
                if (holderActionVisible != null) {
                    holderActionVisibleGet = holderActionVisible.get();
                } else {
                    holderActionVisibleGet = false;
                }
                if ((dirtyFlags & 0x3200L) != 0L) {
                    if (holderActionVisibleGet) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                holderActionVisibleVisibility = holderActionVisibleGet ? View.VISIBLE : View.GONE;
            } else {
                holderActionVisibleVisibility = 0;
            }
            if ((dirtyFlags & 0x3400L) != 0L) {
                ObservableField<String> holderTitleMark;
                if (holder != null) {
                    holderTitleMark = holder.getParentTitle();
                } else {
                    holderTitleMark = null;
                }
                updateRegistration(10, holderTitleMark);
                if (holderTitleMark != null) {
                    holderTitleMarkGetString = holderTitleMark.get();
                } else {
                    holderTitleMarkGetString = null;
                }
            } else {
                holderTitleMarkGetString = null;
            }
            if ((dirtyFlags & 0x3800L) != 0L) {
                ObservableBoolean holderColor;
                if (holder != null) {
                    // Likewise chooses summaryText's color by setting bit 0x20000 when true or
                    // 0x10000 when false.
                    holderColor = holder.getSecondHasIcon();
                } else {
                    holderColor = null;
                }
                updateRegistration(11, holderColor);
                if (holderColor != null) {
                    holderColorGet = holderColor.get();
                } else {
                    holderColorGet = false;
                }
                if ((dirtyFlags & 0x3800L) != 0L) {
                    if (holderColorGet) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
            } else {
                holderColorGet = false;
            }
        } else {
            // These defaults are never written, because each view write below needs a low bit that
            // is absent on this path.
            holderBadgeTextGetString = null;
            holderFooterTextGetString = null;
            holderSecondaryVisibleVisibility = 0;
            holderFollowedGet = false;
            holderActionTextGetString = null;
            holderDislikeVisibleVisibility = 0;
            holderActionVisibleVisibility = 0;
            holderTitleMarkGetString = null;
            holderSecondaryListVisibleVisibility = 0;
            holderColorGet = false;
        }
        int themeColorSecondary;
        // 0xa0000 is 0x80000 | 0x20000, so the secondary theme color is resolved only when one of
        // the two color booleans was true; 0x50000 does the same for the false case. For example,
        // followed true and color false sets 0x80000 and 0x10000, so both resources are resolved:
        // actionText gets theme_color_secondary and summaryText gets
        // daynight_color_text_supplementary_dark.
        if ((dirtyFlags & 0xa0000L) != 0L) {
            themeColorSecondary = ResourceIds2.ColorIds.theme_color_secondary;
        } else {
            themeColorSecondary = 0;
        }
        int daynightColorTextSupplementaryDark;
        if ((dirtyFlags & 0x50000L) != 0L) {
            daynightColorTextSupplementaryDark = ResourceIds2.ColorIds.daynight_color_text_supplementary_dark;
        } else {
            daynightColorTextSupplementaryDark = 0;
        }
        // The pick always lands on a resource resolved above, because the branch bit for that
        // value was set in the same pass. The 0 case arises only when slot 11 is clean, and then
        // summaryText's color is not written.
        int holderColorTextColor = (dirtyFlags & 0x3800L) != 0L
                ? (holderColorGet ? themeColorSecondary : daynightColorTextSupplementaryDark) : 0;
        int holderFollowedTextColor;
        if ((dirtyFlags & 0x3080L) != 0L) {
            holderFollowedTextColor = holderFollowedGet ? themeColorSecondary : daynightColorTextSupplementaryDark;
        } else {
            holderFollowedTextColor = 0;
        }
        // Each view write uses the same mask as its read, so a single change touches only its own
        // view. For example, flags of 0x400 update only mTitleView's text.
        if ((dirtyFlags & 0x3400L) != 0L) {
            TextBindingAdapter.setText(this.mTitleView, holderTitleMarkGetString);
        }
        if ((dirtyFlags & 0x3002L) != 0L) {
            this.mSecondaryLayout.setVisibility(holderSecondaryVisibleVisibility);
        }
        // 0x2000 is only set by invalidateAll, so the click listeners are attached once
        if ((dirtyFlags & 0x2000L) != 0L) {
            this.mSecondaryLayout.setOnClickListener(mOnClickListener1);
            this.ratingLayout.setOnClickListener(mOnClickListener2);
            this.coverLayout.setOnClickListener(mOnClickListener3);
        }
        if ((dirtyFlags & 0x3010L) != 0L) {
            TextBindingAdapter.setText(this.mSubtitleView, holderSubtitleTextGetString);
        }
        if ((dirtyFlags & 0x3200L) != 0L) {
            this.mActionLayout.setVisibility(holderActionVisibleVisibility);
        }
        if ((dirtyFlags & 0x3001L) != 0L) {
            this.ratingLayout.setVisibility(holderDislikeVisibleVisibility);
        }
        if ((dirtyFlags & 0x3100L) != 0L) {
            this.coverLayout.setVisibility(holderSecondaryListVisibleVisibility);
        }
        if ((dirtyFlags & 0x3008L) != 0L) {
            // The URL is null when the holder or the observable is missing.
            ViewBindings.loadImageUrl(this.coverImage, holderFooterTextGetString);
        }
        if ((dirtyFlags & 0x3020L) != 0L) {
            ViewBindings.loadImageUrl(this.footerText, holderBadgeTextGetString);
        }
        if ((dirtyFlags & 0x3080L) != 0L) {
            // actionText takes its color from slot 7 and its text from slot 2, so either can
            // change without redoing the other.
            ViewBindings.setTextColorResource(this.actionText, holderFollowedTextColor);
        }
        if ((dirtyFlags & 0x3004L) != 0L) {
            TextBindingAdapter.setText(this.actionText, holderTitleTextGetString);
        }
        if ((dirtyFlags & 0x3800L) != 0L) {
            // summaryText likewise takes its color from slot 11 and its text from slot 6.
            ViewBindings.setTextColorResource(this.summaryText, holderColorTextColor);
        }
        if ((dirtyFlags & 0x3040L) != 0L) {
            TextBindingAdapter.setText(this.summaryText, holderActionTextGetString);
        }
    }

    /**
     * The holder is read at click time, so clicks that come before any holder or after
     * setHolder(null) do nothing. Source 1 comes from mSecondaryLayout and calls onItemClick, 2
     * comes from ratingLayout and calls onMoreClick, and 3 comes from coverLayout and calls
     * onSecondMoreClick.
     */
    @Override
    public final void onItemClick(int sourceId, View callbackArg) {
        switch (sourceId) {
            case 3: {
                // A local copy keeps the null check and the call on the same reference even if
                // setHolder runs in between.
                ModuleHeaderViewModel holder = this.holder;
                boolean holderNotNull = holder != null;
                if (holderNotNull) {
                    holder.onSecondMoreClick();
                }
                break;
            }
            case 2: {
                ModuleHeaderViewModel holder = this.holder;
                boolean holderNotNull = holder != null;
                if (holderNotNull) {
                    holder.onMoreClick();
                }
                break;
            }
            case 1: {
                ModuleHeaderViewModel holder = this.holder;
                boolean holderNotNull = holder != null;
                if (holderNotNull) {
                    holder.onItemClick();
                }
                break;
            }
            default:
                break;
        }
    }
}
