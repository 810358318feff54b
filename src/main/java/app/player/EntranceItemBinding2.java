/*
 * Binds an EntranceViewModel to the views of one entrance item layout and sends clicks on two of
 * those views back to the model. Each observable the model exposes is registered under a local id
 * from 0 to 21. A change notification with the accepted field id sets bit 1 << id in dirtyFlags,
 * setViewModel sets 0x400000 and invalidateAll sets 0x800000. executeBindings takes and clears
 * those bits under the object lock, refetches only the observables whose section masks overlap
 * them, and calls only the matching view setters. Clicks reach onItemClick through two
 * RankClickListener instances, which act on the model current at click time.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.bangumi.ui.widget.BadgeTextView;
import com.bilibili.bangumi.ui.widget.RoundFrameLayout;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Implements RankClickListener.ItemClickHandler so the two listeners built in the constructor,
 * each given this binding and an id, can call onItemClick.
 */
public class EntranceItemBinding2 extends EntranceItemBindingBase  implements RankClickListener.ItemClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    @Nullable
    private static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();

    static {
        VIEW_ID_MAP.put(ResourceIds2.Id.gif_cover_layout, 12);
        VIEW_ID_MAP.put(ResourceIds2.Id.favor_ic, 13);
    }


    /**
     * Pending-change bits: 0x1 through 0x200000 for observable ids 0 to 21, 0x400000 for a new
     * view model and 0x800000 for a full rebind. Read and written only inside synchronized (this);
     * the all-ones start value is replaced by 0x800000 when the constructor calls invalidateAll.
     */
    private long dirtyFlags = 0xffffffffffffffffL;
    @NonNull
    private final LinearLayout containerLayout;
    /**
     * Held here rather than in the base class; its visibility follows getShowRecommend.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Both listeners are created once in the constructor and attached only in a binding pass that
     * carries bit 0x800000.
     */
    @Nullable
    private final View.OnClickListener favorClickListener;
    @Nullable
    private final View.OnClickListener coverClickListener;

    public EntranceItemBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots cover indices 0 to 13; the highest, 13, is the favor_ic entry from VIEW_ID_MAP.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, INCLUDES, VIEW_ID_MAP));
    }

    private EntranceItemBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 22 is the number of observable slots, one for each local id 0 to 21 used by
        // updateRegistration and onFieldChange. The argument order must match the base
        // constructor, and each cast throws ClassCastException if the layout puts a different view
        // type at that slot.
        super(bindingComponent, root, 22
                , (BadgeTextView) bindings[9]
                , (TintTextView) bindings[7]
                , (ScalableImageView) bindings[1]
                , (TintTextView) bindings[4]
                , (TextView) bindings[8]
                , (FrameLayout) bindings[3]
                , (StaticImageView) bindings[13]
                , (SimpleDraweeView) bindings[2]
                , (RoundFrameLayout) bindings[12]
                , (TintTextView) bindings[6]
                , (TintTextView) bindings[11]
                , (TintTextView) bindings[10]
        );
        // Clearing the tags removes the markers mapBindings used to locate each view, so none
        // stays on the bound views.
        this.badge.setTag(null);
        this.title.setTag(null);
        this.cover.setTag(null);
        this.subtitle.setTag(null);
        this.label.setTag(null);
        this.container.setTag(null);
        this.avatar.setTag(null);
        // Slots 0 and 5 stay in this class instead of going to the base constructor; slot 0 is the
        // outer layout that takes the item click, slot 5 the layout whose visibility follows
        // showRecommend.
        this.containerLayout = (LinearLayout) bindings[0];
        this.containerLayout.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[5];
        this.rootLayout.setTag(null);
        this.tag.setTag(null);
        this.score.setTag(null);
        this.followButton.setTag(null);
        // Links the root view to this binding; the constructor's final invalidateAll then
        // schedules the first full pass, which fills every view and attaches both listeners.
        setRootTag(root);
        // listeners
        this.favorClickListener = new RankClickListener(this, 2);
        this.coverClickListener = new RankClickListener(this, 1);
        // invalidate target

        invalidateAll();
    }

    /**
     * Marks everything for the next pass: 0x800000 is part of every section mask in
     * executeBindings and is the only bit that attaches the click listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment replaces any pending observable bits; their sections still run
            // because 0x800000 reopens every section.
            dirtyFlags = 0x800000L;
        }
        // requestRebind schedules executeBindings rather than running it now, so several
        // invalidations before the pass collapse into one.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until a pass clears the bits, and again after any handler,
        // setViewModel or invalidateAll sets one.
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.viewModel is handled and yields true; any other id returns false and changes
        // nothing. A non-null value that is not an EntranceViewModel throws ClassCastException at
        // the cast.
        if (BR.viewModel == variableId) {
            setViewModel((EntranceViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable EntranceViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x400000 is part of every section mask, so a new model, or null, makes each
            // observable be fetched again and re-registered; it does not re-attach the click
            // listeners, which read viewModel at click time anyway.
            dirtyFlags |= 0x400000L;
        }
        // notifyPropertyChanged tells observers of this binding about the new model before the
        // rebind is scheduled.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index an observable was given in updateRegistration, so case n
        // handles whatever executeBindings registered at n; for example case 7 is the getPlay
        // observable and its handler sets bit 0x80. A true return makes the base binding schedule
        // a rebind; unknown ids return false.
        switch (localFieldId) {
            case 0:
                return onChangeCardVisibility((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeTextColorState((ObservableBoolean) object, fieldId);
            case 2:
                return onChangeFavorVisibility((ObservableBoolean) object, fieldId);
            case 3:
                return onChangeActionVisibility((ObservableBoolean) object, fieldId);
            case 4:
                return onChangeTitleText((ObservableField<String>) object, fieldId);
            case 5:
                return onChangeScoreValue((ObservableInt) object, fieldId);
            case 6:
                return onChangeScoreLabel((ObservableField<String>) object, fieldId);
            case 7:
                return onChangeSubtitle((ObservableField<String>) object, fieldId);
            case 8:
                return onChangeDescription((ObservableField<String>) object, fieldId);
            case 9:
                return onChangeBadgeText((ObservableField<String>) object, fieldId);
            case 10:
                return onChangeSummaryText((ObservableField<String>) object, fieldId);
            case 11:
                return onChangeTitleMaxLines((ObservableInt) object, fieldId);
            case 12:
                return onChangeCoverVisibility((ObservableBoolean) object, fieldId);
            case 13:
                return onChangeDescMaxLines((ObservableInt) object, fieldId);
            case 14:
                return onChangeCoverUrl((ObservableField<String>) object, fieldId);
            case 15:
                return onChangeOverlayDrawable((ObservableBoolean) object, fieldId);
            case 16:
                return onChangeDescVisibility((ObservableBoolean) object, fieldId);
            case 17:
                return onChangeRatingCount((ObservableInt) object, fieldId);
            case 18:
                return onChangeTitleVisibility((ObservableBoolean) object, fieldId);
            case 19:
                return onChangeCoverTint((ObservableInt) object, fieldId);
            case 20:
                return onChangeBadgeLabel((ObservableField<String>) object, fieldId);
            case 21:
                return onChangeFooterText((ObservableField<String>) object, fieldId);
        }
        return false;
    }


    /**
     * Every handler below has this shape: only a notification whose fieldId equals
     * ViewVisibility.VISIBLE sets the bit and returns true, and any other fieldId is ignored and
     * returns false. The bit is 1 << localFieldId, here 0x1 for getShowRecommend, which drives
     * rootLayout visibility.
     */
    private boolean onChangeCardVisibility(ObservableBoolean ObservableBoolean, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x2 is for the getShowType observable, which picks the text color of score.
     */
    private boolean onChangeTextColorState(ObservableBoolean ObservableBoolean, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x4 is for getShowFollowCount, which drives subtitle visibility.
     */
    private boolean onChangeFavorVisibility(ObservableBoolean ObservableBoolean, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x8 is for getFollowable, which drives container visibility.
     */
    private boolean onChangeActionVisibility(ObservableBoolean ObservableBoolean, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x10 is for getDesc, the text of score.
     */
    private boolean onChangeTitleText(ObservableField<String> ObservableField, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x20 is for getHeight, one of the three avatar inputs under mask 0xc20060.
     */
    private boolean onChangeScoreValue(ObservableInt ObservableInt, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x40 is for getGif, the avatar image URL under the same mask.
     */
    private boolean onChangeScoreLabel(ObservableField<String> ObservableField, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x80 is for getPlay, the text of tag.
     */
    private boolean onChangeSubtitle(ObservableField<String> ObservableField, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x100 is for getTitle, the text of followButton.
     */
    private boolean onChangeDescription(ObservableField<String> ObservableField, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x200 is for getUpdateText, the text of subtitle.
     */
    private boolean onChangeBadgeText(ObservableField<String> ObservableField, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x400 is for getDanmaku, the text of title.
     */
    private boolean onChangeSummaryText(ObservableField<String> ObservableField, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x800 is for getSecondaryRow, the max line count of score.
     */
    private boolean onChangeTitleMaxLines(ObservableInt ObservableInt, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x1000 is for getHasBadge, which drives badge visibility.
     */
    private boolean onChangeCoverVisibility(ObservableBoolean ObservableBoolean, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x2000 is for getPrimaryRow, the max line count of followButton.
     */
    private boolean onChangeDescMaxLines(ObservableInt ObservableInt, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x4000 is for getBadge, the badge text.
     */
    private boolean onChangeCoverUrl(ObservableField<String> ObservableField, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x8000 is for getVisible, which decides whether cover gets its overlay drawable.
     */
    private boolean onChangeOverlayDrawable(ObservableBoolean ObservableBoolean, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x10000 is for getHasDesc, which drives followButton visibility.
     */
    private boolean onChangeDescVisibility(ObservableBoolean ObservableBoolean, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x20000 is for getWidth, the third avatar size input.
     */
    private boolean onChangeRatingCount(ObservableInt ObservableInt, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x40000 is for getHasTitle, which drives score visibility.
     */
    private boolean onChangeTitleVisibility(ObservableBoolean ObservableBoolean, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x80000 is for getBadgeType, passed to badge.setBadgeType.
     */
    private boolean onChangeCoverTint(ObservableInt ObservableInt, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x100000 is for getCover, the URL loaded into cover.
     */
    private boolean onChangeBadgeLabel(ObservableField<String> ObservableField, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x200000 is for getDuration, the text of label, and is the last observable slot.
     */
    private boolean onChangeFooterText(ObservableField<String> ObservableField, int fieldId) {
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Each section pairs one input bit with 0xc00000 (new model or full rebind). It fetches the
     * observable from the model, re-registers it under its id so later changes reach
     * onFieldChange, and reads its value; a null model or observable gives false, 0 or null. The
     * setters after the sections test the same masks, so a view is touched only when one of its
     * inputs was dirty. For example, a pending 0x80 alone refreshes only the text of tag.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Takes a snapshot and clears the field under the lock. A change arriving while views are
        // being set adds a new bit to the field and leads to another pass, instead of being lost.
        // The branch bits added further down go only into this local copy.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Locals without an initial value get one on every path below, either in their own
        // section's else branch or in the outer else, as Java's definite-assignment rule requires.
        ObservableBoolean viewModelShowRecommend = null;
        int badgeVisibility = 0;
        EntranceViewModel viewModel = this.viewModel;
        String durationText = null;
        int gifWidth = 0;
        boolean showType = false;
        String gifUrl = null;
        int subtitleVisibility = 0;
        String descText = null;
        int rootLayoutVisibility = 0;
        int containerVisibility = 0;
        int gifHeight;
        String updateText;
        int followButtonMaxLines;
        String badgeText;
        Drawable coverOverlay;
        int scoreVisibility;
        int badgeType;
        String coverUrl;
        int followButtonVisibility;
        String playText;
        String danmakuText;
        String titleText;
        int scoreMaxLines;
        // 0xffffff spans bits 0 to 23, every input bit. When none is set, the outer else gives
        // every local a default and no setter below fires, because each setter mask lies within
        // it.
        if ((dirtyFlags & 0xffffffL) != 0L) {
            if ((dirtyFlags & 0xc00001L) != 0L) {
                if (viewModel != null) {
                    viewModelShowRecommend = viewModel.getShowRecommend();
                }
                // Registering null at id 0 drops any earlier observable there, so a replaced or
                // missing model no longer triggers case 0.
                updateRegistration(0, viewModelShowRecommend);
                boolean showRecommend;
                if (viewModelShowRecommend != null) {
                    showRecommend = viewModelShowRecommend.get();
                } else {
                    showRecommend = false;
                }
                if ((dirtyFlags & 0xc00001L) != 0L) {
                    if (showRecommend) {
                        dirtyFlags |= 0x800000000L;
                    } else {
                        dirtyFlags |= 0x400000000L;
                    }
                }
                // A null model or a null observable hides the layout.
                rootLayoutVisibility = showRecommend ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0xc00002L) != 0L) {
                ObservableBoolean viewModelShowType;
                if (viewModel != null) {
                    viewModelShowType = viewModel.getShowType();
                } else {
                    viewModelShowType = null;
                }
                updateRegistration(1, viewModelShowType);
                if (viewModelShowType != null) {
                    // showType stays false when the model or observable is missing, which leads to
                    // the supplementary color chosen after the sections.
                    showType = viewModelShowType.get();
                }
                if ((dirtyFlags & 0xc00002L) != 0L) {
                    // Exactly one of 0x8000000 and 0x4000000 is set here, and the color lookup
                    // after the sections reads them; showType true gives 0x8000000 and with it
                    // theme_color_secondary.
                    if (showType) {
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000000L;
                    }
                }
            }
            if ((dirtyFlags & 0xc00004L) != 0L) {
                ObservableBoolean viewModelShowFollowCount;
                if (viewModel != null) {
                    viewModelShowFollowCount = viewModel.getShowFollowCount();
                } else {
                    viewModelShowFollowCount = null;
                }
                updateRegistration(2, viewModelShowFollowCount);
                boolean showFollowCount;
                if (viewModelShowFollowCount != null) {
                    showFollowCount = viewModelShowFollowCount.get();
                } else {
                    showFollowCount = false;
                }
                if ((dirtyFlags & 0xc00004L) != 0L) {
                    if (showFollowCount) {
                        dirtyFlags |= 0x200000000L;
                    } else {
                        dirtyFlags |= 0x100000000L;
                    }
                }
                // Like the root layout, subtitle is hidden when the model or observable is
                // missing.
                subtitleVisibility = showFollowCount ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0xc00008L) != 0L) {
                ObservableBoolean viewModelFollowable;
                if (viewModel != null) {
                    viewModelFollowable = viewModel.getFollowable();
                } else {
                    viewModelFollowable = null;
                }
                updateRegistration(3, viewModelFollowable);
                boolean followable;
                if (viewModelFollowable != null) {
                    followable = viewModelFollowable.get();
                } else {
                    followable = false;
                }
                if ((dirtyFlags & 0xc00008L) != 0L) {
                    if (followable) {
                        dirtyFlags |= 0x8000000000L;
                    } else {
                        dirtyFlags |= 0x4000000000L;
                    }
                }
                // followable decides the visibility of container, which also carries the listener
                // that calls toggleFollow.
                containerVisibility = followable ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0xc00010L) != 0L) {
                ObservableField<String> viewModelDesc;
                if (viewModel != null) {
                    viewModelDesc = viewModel.getDesc();
                } else {
                    viewModelDesc = null;
                }
                updateRegistration(4, viewModelDesc);
                if (viewModelDesc != null) {
                    // descText stays null when the model or observable is missing; it becomes the
                    // text of score.
                    descText = viewModelDesc.get();
                }
            }
            // Height (id 5), gif (id 6) and width (id 17) share one section, mask 0xc20060. A
            // change to any of them refetches all three, so a width change alone (0x20000) still
            // reloads the avatar with the current URL and height, and all three are re-registered
            // on every such pass.
            if ((dirtyFlags & 0xc20060L) != 0L) {
                ObservableInt viewModelHeight;
                ObservableField<String> viewModelGif;
                ObservableInt viewModelWidth;
                if (viewModel != null) {
                    viewModelHeight = viewModel.getHeight();
                    viewModelGif = viewModel.getGif();
                    viewModelWidth = viewModel.getWidth();
                } else {
                    viewModelWidth = null;
                    viewModelGif = null;
                    viewModelHeight = null;
                }
                updateRegistration(5, viewModelHeight);
                updateRegistration(6, viewModelGif);
                updateRegistration(17, viewModelWidth);
                // A missing height or width observable gives 0 for that size.
                gifHeight = viewModelHeight != null ? viewModelHeight.get() : 0;
                if (viewModelGif != null) {
                    gifUrl = viewModelGif.get();
                }
                if (viewModelWidth != null) {
                    gifWidth = viewModelWidth.get();
                }
            } else {
                gifHeight = 0;
            }
            if ((dirtyFlags & 0xc00080L) != 0L) {
                ObservableField<String> viewModelPlay;
                if (viewModel != null) {
                    viewModelPlay = viewModel.getPlay();
                } else {
                    viewModelPlay = null;
                }
                updateRegistration(7, viewModelPlay);
                if (viewModelPlay != null) {
                    playText = viewModelPlay.get();
                } else {
                    playText = null;
                }
            } else {
                playText = null;
            }
            if ((dirtyFlags & 0xc00100L) != 0L) {
                ObservableField<String> viewModelTitle;
                if (viewModel != null) {
                    viewModelTitle = viewModel.getTitle();
                } else {
                    viewModelTitle = null;
                }
                updateRegistration(8, viewModelTitle);
                if (viewModelTitle != null) {
                    titleText = viewModelTitle.get();
                } else {
                    titleText = null;
                }
            } else {
                titleText = null;
            }
            if ((dirtyFlags & 0xc00200L) != 0L) {
                ObservableField<String> viewModelUpdateText;
                if (viewModel != null) {
                    viewModelUpdateText = viewModel.getUpdateText();
                } else {
                    viewModelUpdateText = null;
                }
                updateRegistration(9, viewModelUpdateText);
                if (viewModelUpdateText != null) {
                    updateText = viewModelUpdateText.get();
                } else {
                    updateText = null;
                }
            } else {
                updateText = null;
            }
            if ((dirtyFlags & 0xc00400L) != 0L) {
                ObservableField<String> viewModelDanmaku;
                if (viewModel != null) {
                    viewModelDanmaku = viewModel.getDanmaku();
                } else {
                    viewModelDanmaku = null;
                }
                updateRegistration(10, viewModelDanmaku);
                if (viewModelDanmaku != null) {
                    danmakuText = viewModelDanmaku.get();
                } else {
                    danmakuText = null;
                }
            } else {
                danmakuText = null;
            }
            // The value from getSecondaryRow becomes the max line count of score. A null
            // observable gives 0.
            if ((dirtyFlags & 0xc00800L) != 0L) {
                ObservableInt viewModelDescMaxLines;
                if (viewModel != null) {
                    viewModelDescMaxLines = viewModel.getSecondaryRow();
                } else {
                    viewModelDescMaxLines = null;
                }
                updateRegistration(11, viewModelDescMaxLines);
                if (viewModelDescMaxLines != null) {
                    scoreMaxLines = viewModelDescMaxLines.get();
                } else {
                    scoreMaxLines = 0;
                }
            } else {
                scoreMaxLines = 0;
            }
            if ((dirtyFlags & 0xc01000L) != 0L) {
                ObservableBoolean viewModelHasBadge;
                if (viewModel != null) {
                    viewModelHasBadge = viewModel.getHasBadge();
                } else {
                    viewModelHasBadge = null;
                }
                updateRegistration(12, viewModelHasBadge);
                boolean hasBadge;
                if (viewModelHasBadge != null) {
                    hasBadge = viewModelHasBadge.get();
                } else {
                    hasBadge = false;
                }
                if ((dirtyFlags & 0xc01000L) != 0L) {
                    if (hasBadge) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                // Like the other flags, a false or missing hasBadge gives View.GONE. When this
                // section is skipped, the default 0 is never applied, because its setter is
                // skipped too.
                badgeVisibility = hasBadge ? View.VISIBLE : View.GONE;
            } else {
                badgeVisibility = 0;
            }
            if ((dirtyFlags & 0xc02000L) != 0L) {
                ObservableInt viewModelPrimaryRow;
                if (viewModel != null) {
                    viewModelPrimaryRow = viewModel.getPrimaryRow();
                } else {
                    viewModelPrimaryRow = null;
                }
                updateRegistration(13, viewModelPrimaryRow);
                if (viewModelPrimaryRow != null) {
                    // followButton gets this value as its max line count, 0 when the observable is
                    // missing.
                    followButtonMaxLines = viewModelPrimaryRow.get();
                } else {
                    followButtonMaxLines = 0;
                }
            } else {
                followButtonMaxLines = 0;
            }
            if ((dirtyFlags & 0xc04000L) != 0L) {
                ObservableField<String> viewModelBadge;
                if (viewModel != null) {
                    viewModelBadge = viewModel.getBadge();
                } else {
                    viewModelBadge = null;
                }
                updateRegistration(14, viewModelBadge);
                if (viewModelBadge != null) {
                    badgeText = viewModelBadge.get();
                } else {
                    badgeText = null;
                }
            } else {
                badgeText = null;
            }
            if ((dirtyFlags & 0xc08000L) != 0L) {
                ObservableBoolean viewModelVisible;
                if (viewModel != null) {
                    viewModelVisible = viewModel.getVisible();
                } else {
                    viewModelVisible = null;
                }
                updateRegistration(15, viewModelVisible);
                boolean visible;
                if (viewModelVisible != null) {
                    visible = viewModelVisible.get();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0xc08000L) != 0L) {
                    if (visible) {
                        dirtyFlags |= 0x20000000L;
                    } else {
                        dirtyFlags |= 0x10000000L;
                    }
                }
                // getDrawableFromResource loads the gradient drawable through cover's context;
                // when visible is false or its observable is missing, coverOverlay is null.
                coverOverlay = visible ? getDrawableFromResource(this.cover, ResourceIds2.Drawable2.bangumi_shape_rect_grad_black_alpha60_trans) : null;
            } else {
                coverOverlay = null;
            }
            if ((dirtyFlags & 0xc10000L) != 0L) {
                ObservableBoolean viewModelHasDesc;
                if (viewModel != null) {
                    viewModelHasDesc = viewModel.getHasDesc();
                } else {
                    viewModelHasDesc = null;
                }
                updateRegistration(16, viewModelHasDesc);
                boolean hasDesc;
                if (viewModelHasDesc != null) {
                    hasDesc = viewModelHasDesc.get();
                } else {
                    hasDesc = false;
                }
                if ((dirtyFlags & 0xc10000L) != 0L) {
                    if (hasDesc) {
                        dirtyFlags |= 0x2000000000L;
                    } else {
                        dirtyFlags |= 0x1000000000L;
                    }
                }
                followButtonVisibility = hasDesc ? View.VISIBLE : View.GONE;
            } else {
                followButtonVisibility = 0;
            }
            if ((dirtyFlags & 0xc40000L) != 0L) {
                ObservableBoolean viewModelHasTitle;
                if (viewModel != null) {
                    viewModelHasTitle = viewModel.getHasTitle();
                } else {
                    viewModelHasTitle = null;
                }
                updateRegistration(18, viewModelHasTitle);
                boolean hasTitle;
                if (viewModelHasTitle != null) {
                    hasTitle = viewModelHasTitle.get();
                } else {
                    hasTitle = false;
                }
                if ((dirtyFlags & 0xc40000L) != 0L) {
                    if (hasTitle) {
                        dirtyFlags |= 0x80000000L;
                    } else {
                        dirtyFlags |= 0x40000000L;
                    }
                }
                scoreVisibility = hasTitle ? View.VISIBLE : View.GONE;
            } else {
                scoreVisibility = 0;
            }
            if ((dirtyFlags & 0xc80000L) != 0L) {
                ObservableInt viewModelBadgeType;
                if (viewModel != null) {
                    viewModelBadgeType = viewModel.getBadgeType();
                } else {
                    viewModelBadgeType = null;
                }
                updateRegistration(19, viewModelBadgeType);
                if (viewModelBadgeType != null) {
                    badgeType = viewModelBadgeType.get();
                } else {
                    badgeType = 0;
                }
            } else {
                badgeType = 0;
            }
            // 0xd00000 is 0xc00000 plus 0x100000 for id 20, and 0xe00000 below is 0xc00000 plus
            // 0x200000 for id 21; both follow the same fetch, register and read steps as the other
            // sections.
            if ((dirtyFlags & 0xd00000L) != 0L) {
                ObservableField<String> viewModelCover;
                if (viewModel != null) {
                    viewModelCover = viewModel.getCover();
                } else {
                    viewModelCover = null;
                }
                updateRegistration(20, viewModelCover);
                if (viewModelCover != null) {
                    coverUrl = viewModelCover.get();
                } else {
                    coverUrl = null;
                }
            } else {
                coverUrl = null;
            }
            if ((dirtyFlags & 0xe00000L) != 0L) {
                ObservableField<String> viewModelDuration;
                if (viewModel != null) {
                    viewModelDuration = viewModel.getDuration();
                } else {
                    viewModelDuration = null;
                }
                updateRegistration(21, viewModelDuration);
                if (viewModelDuration != null) {
                    durationText = viewModelDuration.get();
                }
            }
        } else {
            // Reached only when no input bit is set; these defaults never reach a view, because
            // every setter below is skipped in that case.
            containerVisibility = 0;
            followButtonVisibility = 0;
            gifHeight = 0;
            rootLayoutVisibility = 0;
            updateText = null;
            descText = null;
            badgeType = 0;
            badgeText = null;
            subtitleVisibility = 0;
            followButtonMaxLines = 0;
            scoreVisibility = 0;
            coverOverlay = null;
            coverUrl = null;
            playText = null;
            gifUrl = null;
            danmakuText = null;
            showType = false;
            titleText = null;
            gifWidth = 0;
            scoreMaxLines = 0;
        }
        // The color comes from the showType bits. With 0x8000000 set, it is theme_color_secondary.
        // With 0x4000000 set, it is daynight_color_text_supplementary_dark, which the next step
        // copies in because showType is false. If the showType section did not run, both bits are
        // clear and the value is 0, and its setter is skipped as well.
        int scoreTextColor = (dirtyFlags & 0x8000000L) != 0L ? ResourceIds2.ColorIds.theme_color_secondary : 0;
        int supplementaryTextColor = (dirtyFlags & 0x4000000L) != 0L ? ResourceIds2.ColorIds.daynight_color_text_supplementary_dark : 0;
        if ((dirtyFlags & 0xc00002L) != 0L) {
            if (!showType) {
                scoreTextColor = supplementaryTextColor;
            }
        } else {
            scoreTextColor = 0;
        }
        // batch finished
        if ((dirtyFlags & 0xc04000L) != 0L) {
            // Each setter uses the mask of the section that computed its value, so the default 0
            // or null from a skipped section never reaches a view. badge takes three separate
            // setters: text (0x4000), visibility (0x1000) and type (0x80000).
            TextBindingAdapter.setText(this.badge, badgeText);
        }
        if ((dirtyFlags & 0xc01000L) != 0L) {
            this.badge.setVisibility(badgeVisibility);
        }
        if ((dirtyFlags & 0xc80000L) != 0L) {
            this.badge.setBadgeType(badgeType);
        }
        if ((dirtyFlags & 0xc00400L) != 0L) {
            // title takes its text from getDanmaku, set only when bit 0x400 or a model change is
            // pending.
            TextBindingAdapter.setText(this.title, danmakuText);
        }
        if ((dirtyFlags & 0xc08000L) != 0L) {
            // setOverlayImage receives null when getVisible is false or absent.
            this.cover.getHierarchy().setOverlayImage(coverOverlay);
        }
        if ((dirtyFlags & 0xd00000L) != 0L) {
            // coverUrl is null when the model or its getCover observable is missing, and that null
            // is passed on to loadImageUrl.
            ViewBindings.loadImageUrl(this.cover, coverUrl);
        }
        if ((dirtyFlags & 0xc00200L) != 0L) {
            TextBindingAdapter.setText(this.subtitle, updateText);
        }
        if ((dirtyFlags & 0xc00004L) != 0L) {
            this.subtitle.setVisibility(subtitleVisibility);
        }
        if ((dirtyFlags & 0xe00000L) != 0L) {
            TextBindingAdapter.setText(this.label, durationText);
        }
        if ((dirtyFlags & 0xc00008L) != 0L) {
            this.container.setVisibility(containerVisibility);
        }
        // Only invalidateAll sets 0x800000, so the listeners are attached on the first pass after
        // construction and after any later invalidateAll, but not after setViewModel.
        if ((dirtyFlags & 0x800000L) != 0L) {
            this.container.setOnClickListener(favorClickListener);
            this.containerLayout.setOnClickListener(coverClickListener);
        }
        if ((dirtyFlags & 0xc20060L) != 0L) {
            // Width and height are 0 when their observables are missing; the URL and both sizes go
            // to loadImageUrlSized together in one call.
            ViewBindings.loadImageUrlSized(this.avatar, gifUrl, gifWidth, gifHeight);
        }
        if ((dirtyFlags & 0xc00001L) != 0L) {
            this.rootLayout.setVisibility(rootLayoutVisibility);
        }
        if ((dirtyFlags & 0xc00080L) != 0L) {
            TextBindingAdapter.setText(this.tag, playText);
        }
        if ((dirtyFlags & 0xc00002L) != 0L) {
            // Receives scoreTextColor, chosen from showType above; the argument is a ColorIds
            // constant from ResourceIds2.
            ViewBindings.setTextColorResource(this.score, scoreTextColor);
        }
        // score is written by four setters with their own masks: color (0x2), max lines (0x800),
        // text (0x10) and visibility (0x40000), so one observable change updates only its
        // property.
        if ((dirtyFlags & 0xc00800L) != 0L) {
            this.score.setMaxLines(scoreMaxLines);
        }
        if ((dirtyFlags & 0xc00010L) != 0L) {
            TextBindingAdapter.setText(this.score, descText);
        }
        if ((dirtyFlags & 0xc40000L) != 0L) {
            this.score.setVisibility(scoreVisibility);
        }
        // followButton has three: max lines (0x2000), text (0x100) and visibility (0x10000).
        if ((dirtyFlags & 0xc02000L) != 0L) {
            this.followButton.setMaxLines(followButtonMaxLines);
        }
        if ((dirtyFlags & 0xc00100L) != 0L) {
            TextBindingAdapter.setText(this.followButton, titleText);
        }
        if ((dirtyFlags & 0xc10000L) != 0L) {
            this.followButton.setVisibility(followButtonVisibility);
        }
    }

    /**
     * resId picks the action: 2 matches the listener built with 2 and set on container, 1 matches
     * the one built with 1 and set on containerLayout, and other ids do nothing. viewModel is read
     * at click time, so a model set through setViewModel is used without re-attaching listeners,
     * and a null model makes the click do nothing.
     */
    @Override
    public final void onItemClick(int resId, final android.view.View eventView) {
        switch (resId) {
            case 2: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {


                    // Nothing here rebinds; any visible result depends on the model changing an
                    // observable this binding has registered.
                    viewModel.toggleFollow();
                }
                break;
            }
            case 1: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull1 = (viewModel) != null;
                if (viewModelJavaLangObjectNull1) {


                    // Handles taps on containerLayout, the view from slot 0.
                    viewModel.onItemClick();
                }
                break;
            }
        }
    }
}
