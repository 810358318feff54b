/*
 * Binds a TimelineViewModel to a weekly schedule card: seven day tabs, eight episode rows that
 * each have a square cover, a title and a subtitle, a hint view for the empty state, and two views
 * that both trigger onMoreClick. Setters and observable callbacks only set bits in mDirtyFlags and
 * ask for a rebind. executeBindings later takes and clears those bits under a lock, then pushes
 * only the affected groups of values into the views. Two observables from the model are watched,
 * the selected tab index in slot 0 and the empty flag in slot 1, so a change to either refreshes
 * just the tabs or just the hint. Clicks go through seventeen RankClickListener instances, each
 * carrying a fixed id back to onItemClick, which forwards to whatever model is bound at click
 * time.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.bangumi.ui.page.entrance.holder.TimelineViewModel;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

/**
 * Serves as its own click handler: each RankClickListener built in the constructor holds this
 * binding and a numeric id, and onItemClick turns that id back into a call on the model.
 */
public class EntranceItemBinding4 extends EntranceSectionBinding implements RankClickListener.ItemClickHandler {

    /**
     * Null, so mapBindings is given no table of included layouts to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null, so mapBindings receives no id lookup table for extra views.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Root of the card, taken from slot 0 of the mapped array; the mboundView fields are the views
     * not handed to the superclass, each named after its slot in that array.
     */
    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Slots 9 to 39 come in groups of three per episode, cover then title then subtitle: 9 to 11
     * for episode 0, 13 to 15 for episode 1, and so on up to 37 to 39 for episode 7, skipping the
     * row containers at 12, 16 and so on to 36.
     */
    @NonNull
    private final TintTextView mboundView10;
    @NonNull
    private final TintTextView mboundView11;
    @NonNull
    private final ScalableImageView mboundView13;
    @NonNull
    private final TintTextView mboundView14;
    @NonNull
    private final TintTextView mboundView15;
    @NonNull
    private final ScalableImageView mboundView17;
    @NonNull
    private final TintTextView mboundView18;
    @NonNull
    private final TintTextView mboundView19;
    @NonNull
    private final ScalableImageView mboundView21;
    @NonNull
    private final TintTextView mboundView22;
    @NonNull
    private final TintTextView mboundView23;
    @NonNull
    private final ScalableImageView mboundView25;
    @NonNull
    private final TintTextView mboundView26;
    @NonNull
    private final TintTextView mboundView27;
    @NonNull
    private final ScalableImageView mboundView29;
    @NonNull
    private final TintTextView mboundView30;
    @NonNull
    private final TintTextView mboundView31;
    @NonNull
    private final ScalableImageView mboundView33;
    @NonNull
    private final TintTextView mboundView34;
    @NonNull
    private final TintTextView mboundView35;
    @NonNull
    private final ScalableImageView mboundView37;
    @NonNull
    private final TintTextView mboundView38;
    @NonNull
    private final TintTextView mboundView39;
    @NonNull
    private final ScalableImageView mboundView9;
    /**
     * Marked nullable but assigned once in the constructor; all seventeen listeners are attached
     * to views only during a full rebind in executeBindings.
     */
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback10;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback15;
    @Nullable
    private final View.OnClickListener mCallback13;
    @Nullable
    private final View.OnClickListener mCallback12;
    @Nullable
    private final View.OnClickListener mCallback14;
    @Nullable
    private final View.OnClickListener mCallback9;
    @Nullable
    private final View.OnClickListener mCallback11;
    @Nullable
    private final View.OnClickListener mCallback5;
    @Nullable
    private final View.OnClickListener mCallback8;
    @Nullable
    private final View.OnClickListener mCallback6;
    @Nullable
    private final View.OnClickListener mCallback17;
    @Nullable
    private final View.OnClickListener mCallback16;
    @Nullable
    private final View.OnClickListener mCallback7;
    /**
     * Pending-change bits, read and written only inside synchronized(this): 1 means the
     * selected-tab observable changed, 2 the empty-state observable, 4 a new item, 8 a full
     * rebind. The starting value of -1 marks everything dirty until the constructor's
     * invalidateAll replaces it with 8. executeBindings ORs the higher bits into its local copy
     * only.
     */
    private long mDirtyFlags = -1L;

    /**
     * Public entry point: mapBindings collects the 43 views of the inflated root into an array
     * indexed by binding slot, and that array is handed to the private constructor.
     */
    public EntranceItemBinding4(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds));
    }

    /**
     * Receives the slot array from mapBindings; each cast assumes the inflated layout has that
     * view type in that slot, so a mismatch throws ClassCastException here.
     */
    private EntranceItemBinding4(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 2 as the count of observable fields this binding tracks, matching the two cases
        // in onFieldChange, along with the views the superclass exposes as named fields; slots 8,
        // 12 and so on to 36 are the eight LinearLayout row containers.
        super(bindingComponent, root, 2, (TintImageView) bindings[42], (TintTextView) bindings[5], (TintTextView) bindings[1],
                (TintTextView) bindings[4], (TintTextView) bindings[40], (TintTextView) bindings[41],
                (LinearLayout) bindings[8], (LinearLayout) bindings[12], (LinearLayout) bindings[16],
                (LinearLayout) bindings[20], (LinearLayout) bindings[24], (LinearLayout) bindings[28],
                (LinearLayout) bindings[32], (LinearLayout) bindings[36], (TintTextView) bindings[2],
                (TintTextView) bindings[7], (TintTextView) bindings[6], (TintTextView) bindings[3]);
        // Each view's tag is cleared after mapping, because the tag was needed only for
        // mapBindings to place the view in its slot.
        cover.setTag(null);
        titleView.setTag(null);
        subtitleView.setTag(null);
        badgeView.setTag(null);
        tagView.setTag(null);
        mboundView0 = (ConstraintLayout) bindings[0];
        mboundView0.setTag(null);
        mboundView10 = (TintTextView) bindings[10];
        mboundView10.setTag(null);
        mboundView11 = (TintTextView) bindings[11];
        mboundView11.setTag(null);
        mboundView13 = (ScalableImageView) bindings[13];
        mboundView13.setTag(null);
        mboundView14 = (TintTextView) bindings[14];
        mboundView14.setTag(null);
        mboundView15 = (TintTextView) bindings[15];
        mboundView15.setTag(null);
        mboundView17 = (ScalableImageView) bindings[17];
        mboundView17.setTag(null);
        mboundView18 = (TintTextView) bindings[18];
        mboundView18.setTag(null);
        mboundView19 = (TintTextView) bindings[19];
        mboundView19.setTag(null);
        mboundView21 = (ScalableImageView) bindings[21];
        mboundView21.setTag(null);
        mboundView22 = (TintTextView) bindings[22];
        mboundView22.setTag(null);
        mboundView23 = (TintTextView) bindings[23];
        mboundView23.setTag(null);
        mboundView25 = (ScalableImageView) bindings[25];
        mboundView25.setTag(null);
        mboundView26 = (TintTextView) bindings[26];
        mboundView26.setTag(null);
        mboundView27 = (TintTextView) bindings[27];
        mboundView27.setTag(null);
        mboundView29 = (ScalableImageView) bindings[29];
        mboundView29.setTag(null);
        mboundView30 = (TintTextView) bindings[30];
        mboundView30.setTag(null);
        mboundView31 = (TintTextView) bindings[31];
        mboundView31.setTag(null);
        mboundView33 = (ScalableImageView) bindings[33];
        mboundView33.setTag(null);
        mboundView34 = (TintTextView) bindings[34];
        mboundView34.setTag(null);
        mboundView35 = (TintTextView) bindings[35];
        mboundView35.setTag(null);
        mboundView37 = (ScalableImageView) bindings[37];
        mboundView37.setTag(null);
        mboundView38 = (TintTextView) bindings[38];
        mboundView38.setTag(null);
        mboundView39 = (TintTextView) bindings[39];
        mboundView39.setTag(null);
        mboundView9 = (ScalableImageView) bindings[9];
        mboundView9.setTag(null);
        scoreView.setTag(null);
        rowOne.setTag(null);
        rowTwo.setTag(null);
        rowThree.setTag(null);
        rowFour.setTag(null);
        rowFive.setTag(null);
        rowSix.setTag(null);
        rowSeven.setTag(null);
        rowEight.setTag(null);
        footerTextOne.setTag(null);
        footerTextTwo.setTag(null);
        footerTextThree.setTag(null);
        footerTextFour.setTag(null);
        // Stores this binding on the root view so the framework can find the binding from the view
        // later.
        setRootTag(root);
        // Each id comes back as sourceId in onItemClick. Ids 1 to 7 are the tabs, 8 to 15 are the
        // rows, and 16 and 17 are scoreView and cover.
        mCallback16 = new RankClickListener(this, 16);
        mCallback4 = new RankClickListener(this, 4);
        mCallback5 = new RankClickListener(this, 5);
        mCallback17 = new RankClickListener(this, 17);
        mCallback14 = new RankClickListener(this, 14);
        mCallback2 = new RankClickListener(this, 2);
        mCallback3 = new RankClickListener(this, 3);
        mCallback15 = new RankClickListener(this, 15);
        mCallback12 = new RankClickListener(this, 12);
        mCallback1 = new RankClickListener(this, 1);
        mCallback13 = new RankClickListener(this, 13);
        mCallback10 = new RankClickListener(this, 10);
        mCallback9 = new RankClickListener(this, 9);
        mCallback11 = new RankClickListener(this, 11);
        mCallback8 = new RankClickListener(this, 8);
        mCallback6 = new RankClickListener(this, 6);
        mCallback7 = new RankClickListener(this, 7);
        // Schedules the first full bind; until it runs, hasPendingBindings reports true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 8 rather than OR-ing it in, since bit 8 is part of every mask
            // executeBindings tests (0xc, 0xd, 0xe and the listener check), so any smaller pending
            // bits are already covered.
            mDirtyFlags = 8L;
        }
        // requestRebind only schedules executeBindings; the views change on that later pass, not
        // during this call.
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any change bit is set; executeBindings zeroes the field at the start of
            // each pass.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the item variable is accepted; any other id returns false so the caller knows the
        // value was not applied. A non-null value of another type fails the cast with
        // ClassCastException.
        if (BR.item == variableId) {
            setItem((TimelineViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setItem(@Nullable TimelineViewModel item) {
        // Written outside the lock; executeBindings copies this field into a local once, at the
        // start of its pass.
        this.item = item;
        synchronized (this) {
            // Bit 4 is inside masks 0xc, 0xd and 0xe, so it dirties every model-derived group and
            // makes the next pass re-register both observables from the new item.
            this.mDirtyFlags |= 4L;
        }
        // Notifies observers of this binding that the item property changed.
        this.notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // The cast matches the ObservableInt that executeBindings registers in slot 0.
                return this.onChangeItemIndex((ObservableInt) object, fieldId);
            case 1:
                return this.onChangeItemSelected((ObservableBoolean) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Sets only bit 1, which takes the next pass through the tab group (mask 0xd) and skips the
     * episode rows under 0xc and the hint under 0xe. Any fieldId other than ViewVisibility.VISIBLE
     * is ignored and returns false, so no rebind follows.
     */
    private boolean onChangeItemIndex(ObservableInt index, int fieldId) {
        if (fieldId != ViewVisibility.VISIBLE) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
    }

    /**
     * Same shape as onChangeItemIndex, but it sets bit 2, so the next pass recomputes only the
     * hint visibility under mask 0xe.
     */
    private boolean onChangeItemSelected(ObservableBoolean selected, int fieldId) {
        if (fieldId != ViewVisibility.VISIBLE) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copies the field and then zeroes it under the lock, so a change that arrives while
            // this pass runs sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        String cover4 = null;
        String title2 = null;
        boolean titleSecondary6 = false;
        int coverVisibility5 = 0;
        // Read once. A null item leaves every string null and every flag false, so null texts are
        // bound and all covers and the extra rows become GONE.
        TimelineViewModel item = this.item;
        int tab4Color = 0;
        String subtitle0 = null;
        String subtitle4 = null;
        boolean coverVisible2 = false;
        boolean tab4Selected = false;
        int tab5Color = 0;
        int coverVisibility0 = 0;
        boolean titleSecondary2 = false;
        int coverVisibility1 = 0;
        int tab6Color = 0;
        String tabTitle6 = null;
        boolean rowsExpanded = false;
        int tab3Color = 0;
        int titleColor2 = 0;
        String cover1 = null;
        boolean tab3Selected = false;
        boolean coverVisible5 = false;
        String subtitle7 = null;
        int titleColor0 = 0;
        int coverVisibility6 = 0;
        String subtitle1 = null;
        boolean tab0Selected = false;
        String cover3 = null;
        String tabTitle2 = null;
        String title3 = null;
        int emptyVisibility = 0;
        boolean titleSecondary7 = false;
        boolean coverVisible3 = false;
        String cover7 = null;
        String subtitle6 = null;
        int tab2Color = 0;
        boolean tab5Selected = false;
        boolean titleSecondary3 = false;
        int titleColor7 = 0;
        int titleColor3 = 0;
        String tabTitle3 = null;
        String emptyHint = null;
        String cover2 = null;
        String tabTitle1 = null;
        int coverVisibility7 = 0;
        String title4 = null;
        boolean tab1Selected = false;
        String subtitle2 = null;
        boolean titleSecondary1 = false;
        String cover6 = null;
        int textPrimary = 0;
        String title7 = null;
        String subtitle5 = null;
        boolean titleSecondary4 = false;
        int rowsVisibility = 0;
        boolean tab6Selected = false;
        String title0 = null;
        String tabTitle4 = null;
        int tab0Color = 0;
        String title1 = null;
        String cover5 = null;
        int tab1Color = 0;
        int coverVisibility2 = 0;
        String subtitle3 = null;
        String title5 = null;
        int coverVisibility4 = 0;
        String tabTitle0 = null;
        String title6 = null;
        String tabTitle5 = null;
        boolean tab2Selected = false;
        boolean titleSecondary0 = false;
        String cover0 = null;
        boolean titleSecondary5 = false;
        int coverVisibility3;
        // 0xf covers all four change bits; when none of them is set, the whole read stage is
        // skipped.
        if ((dirtyFlags & 0xfL) != 0L) {
            // Item-derived group: every per-episode and per-tab text, cover URL and flag, plus the
            // hint text and the more-episodes flag.
            if ((dirtyFlags & 0xcL) != 0L) {
                boolean coverVisible6;
                boolean coverVisible1;
                boolean coverVisible7;
                boolean coverVisible0;
                boolean coverVisible4;
                // Episode indexes 0 to 7 are passed straight to the model, while getDayOfWeekText
                // takes 0 to 6 for the seven tabs.
                if (item != null) {
                    cover4 = item.getSquareCover(4);
                    title2 = item.getEpisodeTitle(2);
                    titleSecondary6 = item.isPublished(6);
                    subtitle0 = item.getDisplayTitle(0);
                    subtitle4 = item.getDisplayTitle(4);
                    coverVisible2 = item.hasEpisode(2);
                    titleSecondary2 = item.isPublished(2);
                    tabTitle6 = item.getDayOfWeekText(6);
                    rowsExpanded = item.hasMoreEpisodes();
                    cover1 = item.getSquareCover(1);
                    coverVisible5 = item.hasEpisode(5);
                    subtitle7 = item.getDisplayTitle(7);
                    subtitle1 = item.getDisplayTitle(1);
                    cover3 = item.getSquareCover(3);
                    tabTitle2 = item.getDayOfWeekText(2);
                    title3 = item.getEpisodeTitle(3);
                    titleSecondary7 = item.isPublished(7);
                    coverVisible3 = item.hasEpisode(3);
                    cover7 = item.getSquareCover(7);
                    subtitle6 = item.getDisplayTitle(6);
                    titleSecondary3 = item.isPublished(3);
                    tabTitle3 = item.getDayOfWeekText(3);
                    emptyHint = item.getEmptyHint();
                    cover2 = item.getSquareCover(2);
                    tabTitle1 = item.getDayOfWeekText(1);
                    coverVisible4 = item.hasEpisode(4);
                    title4 = item.getEpisodeTitle(4);
                    subtitle2 = item.getDisplayTitle(2);
                    titleSecondary1 = item.isPublished(1);
                    cover6 = item.getSquareCover(6);
                    title7 = item.getEpisodeTitle(7);
                    coverVisible0 = item.hasEpisode(0);
                    subtitle5 = item.getDisplayTitle(5);
                    coverVisible7 = item.hasEpisode(7);
                    titleSecondary4 = item.isPublished(4);
                    title0 = item.getEpisodeTitle(0);
                    tabTitle4 = item.getDayOfWeekText(4);
                    title1 = item.getEpisodeTitle(1);
                    cover5 = item.getSquareCover(5);
                    subtitle3 = item.getDisplayTitle(3);
                    title5 = item.getEpisodeTitle(5);
                    tabTitle0 = item.getDayOfWeekText(0);
                    coverVisible1 = item.hasEpisode(1);
                    title6 = item.getEpisodeTitle(6);
                    tabTitle5 = item.getDayOfWeekText(5);
                    titleSecondary0 = item.isPublished(0);
                    cover0 = item.getSquareCover(0);
                    coverVisible6 = item.hasEpisode(6);
                    titleSecondary5 = item.isPublished(5);
                } else {
                    coverVisible6 = false;
                    coverVisible1 = false;
                    coverVisible7 = false;
                    coverVisible0 = false;
                    coverVisible4 = false;
                }
                // Each check below records the branch a boolean took by setting one of two high
                // bits in the local copy, and the color stage later tests unions of those bits to
                // decide which color resources to look up. For example, titleSecondary6 true sets
                // 0x20000000000, which lies inside the 0xa0220a0280000 mask that loads
                // timeline_text_secondary.
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (titleSecondary6) {
                        dirtyFlags |= 0x20000000000L;
                    } else {
                        dirtyFlags |= 0x10000000000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (coverVisible2) {
                        dirtyFlags |= 0x200000000000L;
                    } else {
                        dirtyFlags |= 0x100000000000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (titleSecondary2) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (rowsExpanded) {
                        dirtyFlags |= 0x800000000L;
                    } else {
                        dirtyFlags |= 0x400000000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (coverVisible5) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (titleSecondary7) {
                        dirtyFlags |= 0x20000000L;
                    } else {
                        dirtyFlags |= 0x10000000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (coverVisible3) {
                        dirtyFlags |= 0x20000000000000L;
                    } else {
                        dirtyFlags |= 0x10000000000000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (titleSecondary3) {
                        dirtyFlags |= 0x80000000L;
                    } else {
                        dirtyFlags |= 0x40000000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (coverVisible4) {
                        dirtyFlags |= 0x800000000000L;
                    } else {
                        dirtyFlags |= 0x400000000000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (titleSecondary1) {
                        dirtyFlags |= 0x8000000000000L;
                    } else {
                        dirtyFlags |= 0x4000000000000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (coverVisible0) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (coverVisible7) {
                        dirtyFlags |= 0x200000000L;
                    } else {
                        dirtyFlags |= 0x100000000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (titleSecondary4) {
                        dirtyFlags |= 0x2000000000L;
                    } else {
                        dirtyFlags |= 0x1000000000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (coverVisible1) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (titleSecondary0) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (coverVisible6) {
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0L) {
                    if (titleSecondary5) {
                        dirtyFlags |= 0x2000000000000L;
                    } else {
                        dirtyFlags |= 0x1000000000000L;
                    }
                }
                // A cover is shown only when the model reports an episode at that index; its title
                // and subtitle are bound either way.
                coverVisibility2 = coverVisible2 ? View.VISIBLE : View.GONE;
                if (rowsExpanded) {
                    rowsVisibility = View.VISIBLE;
                } else {
                    rowsVisibility = View.GONE;
                }
                coverVisibility5 = coverVisible5 ? View.VISIBLE : View.GONE;
                coverVisibility3 = coverVisible3 ? View.VISIBLE : View.GONE;
                coverVisibility4 = coverVisible4 ? View.VISIBLE : View.GONE;
                coverVisibility0 = coverVisible0 ? View.VISIBLE : View.GONE;
                coverVisibility7 = coverVisible7 ? View.VISIBLE : View.GONE;
                coverVisibility1 = coverVisible1 ? View.VISIBLE : View.GONE;
                coverVisibility6 = coverVisible6 ? View.VISIBLE : View.GONE;
            } else {
                // Reached when bit 1 or 2 is set but neither 4 nor 8; coverVisibility3 is then
                // never read, because the view writes that use it sit under the same 0xc test.
                coverVisibility3 = 0;
            }
            // Tab group: runs on a tab-index change, a new item or a full rebind.
            if ((dirtyFlags & 0xdL) != 0L) {
                ObservableInt status;
                if (item != null) {
                    status = item.getSelectedTab();
                } else {
                    status = null;
                }
                // Re-registers slot 0 on each pass through here, so after an item swap the new
                // item's ObservableInt drives this binding in place of the old one; a null status
                // removes the registration.
                updateRegistration(0, status);
                int statusVal;
                if (status != null) {
                    statusVal = status.get();
                } else {
                    // A missing status counts as 0, so with no item the tab shown in subtitleView
                    // is marked selected.
                    statusVal = 0;
                }
                // each tab is selected when the current index equals its position
                tab4Selected = statusVal == 4;
                tab3Selected = statusVal == 3;
                tab0Selected = statusVal == 0;
                tab5Selected = statusVal == 5;
                tab1Selected = statusVal == 1;
                tab6Selected = statusVal == 6;
                tab2Selected = statusVal == 2;
                // Same bit-pair scheme as the item group. With statusVal 4, tab 4 sets 0x80 and
                // the other six set their not-selected bits (0x10000, 0x4000000000, 0x100,
                // 0x40000000000, 0x4000, 0x4000000), so both tab color masks match.
                if ((dirtyFlags & 0xdL) != 0L) {
                    if (tab4Selected) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                if ((dirtyFlags & 0xdL) != 0L) {
                    if (tab3Selected) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0xdL) != 0L) {
                    if (tab0Selected) {
                        dirtyFlags |= 0x8000000000L;
                    } else {
                        dirtyFlags |= 0x4000000000L;
                    }
                }
                if ((dirtyFlags & 0xdL) != 0L) {
                    if (tab5Selected) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                if ((dirtyFlags & 0xdL) != 0L) {
                    if (tab1Selected) {
                        dirtyFlags |= 0x80000000000L;
                    } else {
                        dirtyFlags |= 0x40000000000L;
                    }
                }
                if ((dirtyFlags & 0xdL) != 0L) {
                    if (tab6Selected) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                if ((dirtyFlags & 0xdL) != 0L) {
                    if (tab2Selected) {
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000000L;
                    }
                }
            } else {
                // Only tab2Selected needs resetting here; the other tab flags already hold false
                // from their declarations, and none is read unless 0xd is set.
                tab2Selected = false;
            }
            // Hint group: runs on an empty-state change, a new item or a full rebind.
            if ((dirtyFlags & 0xeL) != 0L) {
                ObservableBoolean empty;
                if (item != null) {
                    empty = item.getEmptyState();
                } else {
                    empty = null;
                }
                // Slot 1 tracks the model's empty-state ObservableBoolean; a null value
                // unregisters it and leaves the hint hidden.
                updateRegistration(1, empty);
                boolean emptyState;
                if (empty != null) {
                    emptyState = empty.get();
                } else {
                    emptyState = false;
                }
                if ((dirtyFlags & 0xeL) != 0L) {
                    if (emptyState) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                // The hint view is VISIBLE only while the observable holds true.
                emptyVisibility = emptyState ? View.VISIBLE : View.GONE;
            }
        } else {
            // Nothing was dirty; every later stage is gated on the same bits, so this pass writes
            // no views.
            coverVisibility3 = 0;
        }
        int timeline_text_secondary;
        // Each color resource is looked up only when at least one flag chose it. 0xa0220a0280000
        // is the union of the eight isPublished-true bits, so timeline_text_secondary is loaded if
        // any episode is published; otherwise it stays 0, and then no title picks it.
        if ((dirtyFlags & 0xa0220a0280000L) != 0L) {
            timeline_text_secondary = R.color.timeline_text_secondary;
        } else {
            timeline_text_secondary = 0;
        }
        // 0x5011050140000 is the union of the eight isPublished-false bits, so the primary body
        // color is loaded when at least one episode is not published.
        if ((dirtyFlags & 0x5011050140000L) != 0L) {
            textPrimary = R.color.daynight_color_text_body_primary;
        }
        int daynight_color_view_background2;
        // 0x88008028280 is the union of the seven tab-selected bits. The background color is
        // needed only if some tab is selected, and a statusVal outside 0 to 6 selects none, which
        // leaves it 0.
        if ((dirtyFlags & 0x88008028280L) != 0L) {
            daynight_color_view_background2 = R.color.daynight_color_view_background2;
        } else {
            daynight_color_view_background2 = 0;
        }
        int daynight_color_text_body_secondary_dark;
        // 0x44004014140 is the union of the seven not-selected bits; whenever the tab group ran,
        // at least six of them are set.
        if ((dirtyFlags & 0x44004014140L) != 0L) {
            daynight_color_text_body_secondary_dark = R.color.daynight_color_text_body_secondary_dark;
        } else {
            daynight_color_text_body_secondary_dark = 0;
        }
        // The selected tab gets daynight_color_view_background2 and the rest get the
        // secondary-dark text color; with statusVal 4, titleView gets the background color and the
        // six other tab views get the dark one.
        if ((dirtyFlags & 0xdL) != 0L) {
            tab4Color = tab4Selected ? daynight_color_view_background2 : daynight_color_text_body_secondary_dark;
            tab5Color = tab5Selected ? daynight_color_view_background2 : daynight_color_text_body_secondary_dark;
            tab6Color = tab6Selected ? daynight_color_view_background2 : daynight_color_text_body_secondary_dark;
            tab3Color = tab3Selected ? daynight_color_view_background2 : daynight_color_text_body_secondary_dark;
            tab2Color = tab2Selected ? daynight_color_view_background2 : daynight_color_text_body_secondary_dark;
            tab0Color = tab0Selected ? daynight_color_view_background2 : daynight_color_text_body_secondary_dark;
            tab1Color = !tab1Selected ? daynight_color_text_body_secondary_dark : daynight_color_view_background2;
        }
        int titleColor5;
        int titleColor1;
        int titleColor6;
        int titleColor4;
        // Published episodes take timeline_text_secondary and the others take the primary body
        // color; for example, isPublished(2) returning true gives mboundView18, the title of
        // episode 2, the secondary color.
        if ((dirtyFlags & 0xcL) != 0L) {
            titleColor2 = titleSecondary2 ? timeline_text_secondary : textPrimary;
            titleColor0 = titleSecondary0 ? timeline_text_secondary : textPrimary;
            titleColor5 = titleSecondary5 ? timeline_text_secondary : textPrimary;
            titleColor1 = titleSecondary1 ? timeline_text_secondary : textPrimary;
            titleColor6 = titleSecondary6 ? timeline_text_secondary : textPrimary;
            titleColor4 = titleSecondary4 ? timeline_text_secondary : textPrimary;
            titleColor3 = titleSecondary3 ? timeline_text_secondary : textPrimary;
            titleColor7 = titleSecondary7 ? timeline_text_secondary : textPrimary;
        } else {
            titleColor1 = 0;
            titleColor5 = 0;
            titleColor6 = 0;
            titleColor4 = 0;
        }
        // Listeners are attached only on a full rebind (bit 8), which the constructor requests.
        // They read this.item at click time, so swapping the item needs no reattachment.
        if ((dirtyFlags & 8L) != 0L) {
            // cover and scoreView both end in onMoreClick, and the row containers map to episode
            // indexes 0 to 7. Each tab view's callback id is one more than the tab index it shows:
            // titleView shows tab 4 and uses id 5, which calls onDateSelected(4).
            cover.setOnClickListener(this.mCallback17);
            titleView.setOnClickListener(this.mCallback5);
            subtitleView.setOnClickListener(this.mCallback1);
            badgeView.setOnClickListener(this.mCallback4);
            scoreView.setOnClickListener(this.mCallback16);
            rowOne.setOnClickListener(this.mCallback8);
            rowTwo.setOnClickListener(this.mCallback9);
            rowThree.setOnClickListener(this.mCallback10);
            rowFour.setOnClickListener(this.mCallback11);
            rowFive.setOnClickListener(this.mCallback12);
            rowSix.setOnClickListener(this.mCallback13);
            rowSeven.setOnClickListener(this.mCallback14);
            rowEight.setOnClickListener(this.mCallback15);
            footerTextOne.setOnClickListener(this.mCallback2);
            footerTextTwo.setOnClickListener(this.mCallback7);
            footerTextThree.setOnClickListener(this.mCallback6);
            footerTextFour.setOnClickListener(this.mCallback3);
        }
        // Rewrites both the selected state and the text color of every tab view. The view-to-tab
        // mapping is subtitleView 0, footerTextOne 1, footerTextFour 2, badgeView 3, titleView 4,
        // footerTextThree 5 and footerTextTwo 6.
        if ((dirtyFlags & 0xdL) != 0L) {
            ViewBindings.setSelectedState(titleView, tab4Selected);
            ViewBindings.setTextColorResource(titleView, tab4Color);
            ViewBindings.setSelectedState(subtitleView, tab0Selected);
            ViewBindings.setTextColorResource(subtitleView, tab0Color);
            ViewBindings.setSelectedState(badgeView, tab3Selected);
            ViewBindings.setTextColorResource(badgeView, tab3Color);
            ViewBindings.setTextColorResource(footerTextOne, tab1Color);
            ViewBindings.setSelectedState(footerTextOne, tab1Selected);
            ViewBindings.setSelectedState(footerTextTwo, tab6Selected);
            ViewBindings.setTextColorResource(footerTextTwo, tab6Color);
            ViewBindings.setSelectedState(footerTextThree, tab5Selected);
            ViewBindings.setTextColorResource(footerTextThree, tab5Color);
            ViewBindings.setSelectedState(footerTextFour, tab2Selected);
            ViewBindings.setTextColorResource(footerTextFour, tab2Color);
        }
        // Item group writes: the tab labels and the hint text, then for each of the eight episodes
        // its cover URL and visibility, its title with the title color, and its subtitle.
        if ((dirtyFlags & 0xcL) != 0L) {
            TextBindingAdapter.bindText(titleView, tabTitle4);
            TextBindingAdapter.bindText(subtitleView, tabTitle0);
            TextBindingAdapter.bindText(badgeView, tabTitle3);
            // The hint text is set here from the model, while its visibility is set separately
            // under 0xe, so an empty-state change alone does not rebind the text.
            tagView.setText(emptyHint);
            TextBindingAdapter.bindText(mboundView10, title0);
            ViewBindings.setTextColorResource(mboundView10, titleColor0);
            TextBindingAdapter.bindText(mboundView11, subtitle0);
            // The cover URL is bound even when the next line sets the view GONE.
            ViewBindings.loadImageUrl(mboundView13, cover1);
            mboundView13.setVisibility(coverVisibility1);
            TextBindingAdapter.bindText(mboundView14, title1);
            ViewBindings.setTextColorResource(mboundView14, titleColor1);
            TextBindingAdapter.bindText(mboundView15, subtitle1);
            ViewBindings.loadImageUrl(mboundView17, cover2);
            mboundView17.setVisibility(coverVisibility2);
            TextBindingAdapter.bindText(mboundView18, title2);
            ViewBindings.setTextColorResource(mboundView18, titleColor2);
            TextBindingAdapter.bindText(mboundView19, subtitle2);
            ViewBindings.loadImageUrl(mboundView21, cover3);
            mboundView21.setVisibility(coverVisibility3);
            TextBindingAdapter.bindText(mboundView22, title3);
            ViewBindings.setTextColorResource(mboundView22, titleColor3);
            TextBindingAdapter.bindText(mboundView23, subtitle3);
            ViewBindings.loadImageUrl(mboundView25, cover4);
            mboundView25.setVisibility(coverVisibility4);
            TextBindingAdapter.bindText(mboundView26, title4);
            ViewBindings.setTextColorResource(mboundView26, titleColor4);
            TextBindingAdapter.bindText(mboundView27, subtitle4);
            ViewBindings.loadImageUrl(mboundView29, cover5);
            mboundView29.setVisibility(coverVisibility5);
            TextBindingAdapter.bindText(mboundView30, title5);
            ViewBindings.setTextColorResource(mboundView30, titleColor5);
            TextBindingAdapter.bindText(mboundView31, subtitle5);
            ViewBindings.loadImageUrl(mboundView33, cover6);
            mboundView33.setVisibility(coverVisibility6);
            TextBindingAdapter.bindText(mboundView34, title6);
            ViewBindings.setTextColorResource(mboundView34, titleColor6);
            TextBindingAdapter.bindText(mboundView35, subtitle6);
            ViewBindings.loadImageUrl(mboundView37, cover7);
            mboundView37.setVisibility(coverVisibility7);
            TextBindingAdapter.bindText(mboundView38, title7);
            ViewBindings.setTextColorResource(mboundView38, titleColor7);
            TextBindingAdapter.bindText(mboundView39, subtitle7);
            ViewBindings.loadImageUrl(mboundView9, cover0);
            mboundView9.setVisibility(coverVisibility0);
            // Only rows 4 to 7 follow hasMoreEpisodes; rows 0 to 3 keep whatever visibility they
            // already have.
            rowFive.setVisibility(rowsVisibility);
            rowSix.setVisibility(rowsVisibility);
            rowSeven.setVisibility(rowsVisibility);
            rowEight.setVisibility(rowsVisibility);
            TextBindingAdapter.bindText(footerTextOne, tabTitle1);
            TextBindingAdapter.bindText(footerTextTwo, tabTitle6);
            TextBindingAdapter.bindText(footerTextThree, tabTitle5);
            TextBindingAdapter.bindText(footerTextFour, tabTitle2);
        }
        // Hint visibility follows the empty-state group, so it updates on its own when only bit 2
        // was set.
        if ((dirtyFlags & 0xeL) != 0L) {
            tagView.setVisibility(emptyVisibility);
        }
    }

    @Override
    public final void onItemClick(int sourceId, View view) {
        switch (sourceId) {
            // Ids 1 to 7 select the day tab whose index is the id minus 1, so id 1 selects tab 0.
            case 1: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onDateSelected(0);
                }
                break;
            }
            case 2: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onDateSelected(1);
                }
                break;
            }
            case 3: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onDateSelected(2);
                }
                break;
            }
            case 4: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onDateSelected(3);
                }
                break;
            }
            case 5: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onDateSelected(4);
                }
                break;
            }
            case 6: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onDateSelected(5);
                }
                break;
            }
            case 7: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onDateSelected(6);
                }
                break;
            }
            // Ids 8 to 15 open the episode whose index is the id minus 8, in order from rowOne to
            // rowEight.
            case 8: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onEpisodeClick(0);
                }
                break;
            }
            case 9: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onEpisodeClick(1);
                }
                break;
            }
            case 10: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onEpisodeClick(2);
                }
                break;
            }
            case 11: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onEpisodeClick(3);
                }
                break;
            }
            case 12: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onEpisodeClick(4);
                }
                break;
            }
            case 13: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onEpisodeClick(5);
                }
                break;
            }
            case 14: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onEpisodeClick(6);
                }
                break;
            }
            case 15: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onEpisodeClick(7);
                }
                break;
            }
            // Both 16 (scoreView) and 17 (cover) lead to onMoreClick.
            case 16: {
                // Both ids run the same call, so the model cannot tell which of the two views was
                // tapped.
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onMoreClick();
                }
                break;
            }
            case 17: {
                TimelineViewModel item = this.item;
                if (item != null) {
                    item.onMoreClick();
                }
                break;
            }
            default:
                break;
        }
    }
}
