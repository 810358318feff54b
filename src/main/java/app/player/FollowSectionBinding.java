/*
 * Binds a favourites section header to a MyFavorViewModel kept in the inherited holder field.
 * setHolder and invalidateAll set bits in dirtyFlags and request a rebind. The four observables
 * read from the holder are registered as local fields 0 to 3, so their changes come back through
 * onFieldChange, which sets one bit for each. executeBindings takes and clears the bits, reads
 * only the observables those bits call for, picks strings and visibilities, and writes them to the
 * title, tag, action and section views. A click on the section layout goes through a
 * RankClickListener to onItemClick, which calls the holder's onMoreClick.
 */
package app.player;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.bangumi.ui.page.entrance.holder.MyFavorViewModel;
import com.bilibili.bangumi.ui.widget.FixedRecyclerView;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

public class FollowSectionBinding extends EntranceHeaderBinding implements RankClickListener.ItemClickHandler {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    
    static {
        viewsWithIds.put(ResourceIds2.Id.dislike, 5);
        viewsWithIds.put(ResourceIds2.Id.recycler_view, 6);
    }
    
    /**
     * Bit set of pending work: 1 hasFavor, 2 visible, 4 homeFlowType, 8 updateCount (local fields
     * 0 to 3), 16 a new holder, 32 a full rebind. Higher bits are only ever set on the local copy
     * inside executeBindings. The start value -1 is replaced by 32 when the constructor calls
     * invalidateAll.
     */
    private long dirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout constraintRoot;
    @NonNull
    private final LinearLayout sectionLayout;
    @Nullable
    private final View.OnClickListener clickListener;
    
    public FollowSectionBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a seven-slot view array for the layout, and the private constructor
        // unpacks it by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }
    
    private FollowSectionBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] boundView) {
        // Slots 4, 5, 6, 2 and 1 go to the EntranceHeaderBinding constructor in its parameter
        // order. The local field count of 4 matches the four observables registered in
        // executeBindings.
        super(bindingComponent, root, 4, (TintTextView) boundView[4], (TintImageView) boundView[5],
              (FixedRecyclerView) boundView[6], (TintTextView) boundView[2], (TintTextView) boundView[1]);
        // Each view that mapBindings found by tag has that tag cleared, since the view is now held
        // in a field.
        mTitle.setTag(null);
        constraintRoot = (ConstraintLayout) boundView[0];
        constraintRoot.setTag(null);
        sectionLayout = (LinearLayout) boundView[3];
        sectionLayout.setTag(null);
        mTagView.setTag(null);
        mActionView.setTag(null);
        // Tags the root view with this binding so the binding can be found from the view.
        setRootTag(root);
        // Passes this binding to the RankClickListener as its ItemClickHandler, with id 1. The
        // listener is only attached to sectionLayout in executeBindings, under bit 32.
        clickListener = new RankClickListener(this, 1);
        // Sets bit 32 so the first executeBindings reads every observable and attaches the click
        // listener.
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        // Replaces the flags with 32 instead of OR-ing it in. The masks 49, 50, 52, 53, 57 and 63
        // all include 32, so every observable is read and every view is written.
        synchronized (this) {
            dirtyFlags = 32L;
        }
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        // Reports pending work while any bit is set; executeBindings clears the field under the
        // same lock.
        synchronized (this) {
            boolean result;
            if (dirtyFlags != 0L) {
                result = true;
            } else {
                result = false;
            }
            return result;
        }
    }
    
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.holder == variableId) {
            setHolder((MyFavorViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setHolder(@Nullable MyFavorViewModel holder) {
        // Bit 16 is in every read mask, so executeBindings re-reads and re-registers all four
        // observables from the new holder. With a null holder each one reads as null, false or 0.
        this.holder = holder;
        synchronized (this) {
            dirtyFlags |= 16L;
        }
        notifyPropertyChanged(BR.holder);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result;
        switch (localFieldId) {
            case 0:
                result = onFollowFlagChanged((ObservableBoolean) object, fieldId);
                break;
            case 1:
                result = onRecommendFlagChanged((ObservableBoolean) object, fieldId);
                break;
            case 2:
                result = onCountChanged((ObservableInt) object, fieldId);
                break;
            case 3:
                result = onUpdateCountChanged((ObservableInt) object, fieldId);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    
    private boolean onFollowFlagChanged(ObservableBoolean followFlag, int fieldId) {
        // Marks bit 1 only when fieldId equals ViewVisibility.VISIBLE; any other fieldId returns
        // false and schedules nothing. The next three handlers follow the same pattern with bits
        // 2, 4 and 8.
        boolean result = true;
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 1L;
            }
        } else {
            result = false;
        }
        return result;
    }
    
    private boolean onRecommendFlagChanged(ObservableBoolean visible, int fieldId) {
        // Local field 1, holder.visible: bit 2 drives only the section layout's visibility.
        boolean result = true;
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 2L;
            }
        } else {
            result = false;
        }
        return result;
    }
    
    private boolean onCountChanged(ObservableInt count, int fieldId) {
        // Local field 2, holder.homeFlowType: bit 4 re-reads the flow type and rewrites the tag
        // text and the action title.
        boolean result = true;
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 4L;
            }
        } else {
            result = false;
        }
        return result;
    }
    
    private boolean onUpdateCountChanged(ObservableInt updateCount, int fieldId) {
        // Local field 3, holder.updateCount: bit 8 re-reads the count and rewrites the title.
        boolean result = true;
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 8L;
            }
        } else {
            result = false;
        }
        return result;
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Swaps the flags out under the lock, so changes that arrive during the rebind set fresh
        // bits for the next pass. The local copy then gains derived bits that decide which strings
        // get built.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        MyFavorViewModel holder = this.holder;
        ObservableInt holderUpdateCount = null;
        ObservableInt holderHomeFlowType = null;
        int integerHolderUpdateCountInteger0 = 0;
        int agooSectionsVisibility = 0;
        String myfavorviewmodelStringspannablebuilder = null;
        ObservableBoolean holderVisible = null;
        int innerAgooDecorationVisibility = 0;
        boolean integerHolderUpdateCountInteger = false;
        boolean isInner = false;
        boolean isfollow = false;
        boolean followFlag = false;
        ObservableBoolean holderHasFavor = null;
        String moreTitle = null;
        String bangumiTitle = null;
        String cinemaTitle = null;
        // 63 covers all six input bits. Each inner block is keyed on 32 and 16 plus the bits of
        // the observables its result depends on.
        if ((dirtyFlags & 63L) != 0L) {
            // 49 is 32, 16 and 1, so hasFavor is re-read on a full rebind, on a new holder, or
            // when hasFavor itself changes.
            if ((dirtyFlags & 49L) != 0L) {
                // read holder.hasFavor
                holderHasFavor = (holder != null) ? holder.getHasFavor() : null;
                // Registers hasFavor as local field 0 so its changes reach onFieldChange. A null
                // value drops the earlier registration.
                updateRegistration(0, holderHasFavor);
                
                // read holder.hasFavor.get()
                followFlag = (holderHasFavor != null) ? holderHasFavor.get() : false;
                if ((dirtyFlags & 65536L) != 0L) {
                    if (followFlag) {
                        dirtyFlags |= 8192L;
                    } else {
                        dirtyFlags |= 4096L;
                    }
                }
                if ((dirtyFlags & 128L) != 0L) {
                    if (followFlag) {
                        dirtyFlags |= 32768L;
                    } else {
                        dirtyFlags |= 16384L;
                    }
                }
                if ((dirtyFlags & 64L) != 0L) {
                    if (followFlag) {
                        dirtyFlags |= 524288L;
                    } else {
                        dirtyFlags |= 262144L;
                    }
                }
                if ((dirtyFlags & 49L) != 0L) {
                    if (followFlag) {
                        dirtyFlags |= 2097152L;
                    } else {
                        dirtyFlags |= 1048576L;
                    }
                }
                // The tag is hidden when hasFavor reads true. A null holder or a null hasFavor
                // counts as false, so the tag shows.
                innerAgooDecorationVisibility = followFlag ? View.GONE : View.VISIBLE;
            }
            // 50 is 32, 16 and 2. The visible flag sets the section layout to VISIBLE or GONE, and
            // a null holder or a null flag gives GONE.
            if ((dirtyFlags & 50L) != 0L) {
                // read holder.visible
                holderVisible = (holder != null) ? holder.getVisible() : null;
                updateRegistration(1, holderVisible);
                
                // read holder.visible.get()
                integerHolderUpdateCountInteger = (holderVisible != null) ? holderVisible.get() : false;
                if ((dirtyFlags & 50L) != 0L) {
                    if (integerHolderUpdateCountInteger) {
                        dirtyFlags |= 2048L;
                    } else {
                        dirtyFlags |= 1024L;
                    }
                }
                agooSectionsVisibility = integerHolderUpdateCountInteger ? View.VISIBLE : View.GONE;
            }
            // 53 is 32, 16, 4 and 1, so a hasFavor change also re-reads homeFlowType. isInner is
            // true only when the flow type is exactly 1; a null holder reads as 0 and so gives
            // false.
            if ((dirtyFlags & 53L) != 0L) {
                // read holder.homeFlowType
                holderHomeFlowType = (holder != null) ? holder.getHomeFlowType() : null;
                updateRegistration(2, holderHomeFlowType);
                
                // read holder.homeFlowType.get() == 1
                isInner = ((holderHomeFlowType != null) ? holderHomeFlowType.get() : 0) == 1;
                // isInner chooses bit 128 or bit 64. These bits later choose between the bangumi
                // and cinema action titles, and gate the block after this one.
                if ((dirtyFlags & 53L) != 0L) {
                    if (isInner) {
                        dirtyFlags |= 128L;
                    } else {
                        dirtyFlags |= 64L;
                    }
                }
                if ((dirtyFlags & 52L) != 0L) {
                    if (isInner) {
                        dirtyFlags |= 512L;
                    } else {
                        dirtyFlags |= 256L;
                    }
                }
                if ((dirtyFlags & 52L) != 0L) {
                    // The tag text is the bangumi subtitle when isInner is true and the cinema
                    // subtitle otherwise.
                    myfavorviewmodelStringspannablebuilder = isInner ? mTagView.getResources()
                            .getString(ResourceIds2.Strings.bangumi_flow_hot_recommend_bangumi_subtitle)
                            : mTagView.getResources()
                                    .getString(ResourceIds2.Strings.bangumi_flow_hot_recommend_cinema_subtitle);
                }
            }
            // 57 is 32, 16, 8 and 1. isfollow is true only for a count above 0, so a null holder
            // or a count of 0 or less selects bit 65536 (the more title), and a positive count
            // selects 131072 (the count title).
            if ((dirtyFlags & 57L) != 0L) {
                // read holder.updateCount
                holderUpdateCount = (holder != null) ? holder.getUpdateCount() : null;
                updateRegistration(3, holderUpdateCount);
                
                // read holder.updateCount.get()
                integerHolderUpdateCountInteger0 = (holderUpdateCount != null) ? holderUpdateCount.get() : 0;
                // read holder.updateCount.get() > 0
                isfollow = integerHolderUpdateCountInteger0 > 0;
                if ((dirtyFlags & 57L) != 0L) {
                    if (isfollow) {
                        dirtyFlags |= 131072L;
                    } else {
                        dirtyFlags |= 65536L;
                    }
                }
            }
        }
        // 65728 is 65536, 128 and 64, so this block runs only when one of its titles is needed.
        // Those bits are set by the homeFlowType and updateCount blocks, which run after the first
        // hasFavor read.
        if ((dirtyFlags & 65728L) != 0L) {
            // the titles below depend on holder.hasFavor, so it is read again here
            if (holder != null) {
                holderHasFavor = holder.getHasFavor();
            }
            updateRegistration(0, holderHasFavor);
            if (holderHasFavor != null) {
                followFlag = holderHasFavor.get();
            }
            if ((dirtyFlags & 65536L) != 0L) {
                if (followFlag) {
                    dirtyFlags |= 8192L;
                } else {
                    dirtyFlags |= 4096L;
                }
            }
            if ((dirtyFlags & 128L) != 0L) {
                if (followFlag) {
                    dirtyFlags |= 32768L;
                } else {
                    dirtyFlags |= 16384L;
                }
            }
            if ((dirtyFlags & 64L) != 0L) {
                if (followFlag) {
                    dirtyFlags |= 524288L;
                } else {
                    dirtyFlags |= 262144L;
                }
            }
            if ((dirtyFlags & 49L) != 0L) {
                if (followFlag) {
                    dirtyFlags |= 2097152L;
                } else {
                    dirtyFlags |= 1048576L;
                }
            }
            // Each title is built only if its bit is set, and is null otherwise; followFlag picks
            // the follow variant. For example, homeFlowType 1 with hasFavor true sets 128 and
            // gives the my-follow bangumi string, while cinemaTitle stays null.
            moreTitle = (dirtyFlags & 65536L) != 0L
                    ? followFlag ? mTitle.getResources()
                            .getString(ResourceIds2.Strings.bangumi_follow_section_header_follow_more)
                    : mTitle.getResources()
                            .getString(ResourceIds2.Strings.bangumi_follow_section_header_bangumi_more) : null;
            bangumiTitle = (dirtyFlags & 128L) != 0L
                    ? followFlag ? mActionView.getResources()
                            .getString(ResourceIds2.Strings.bangumi_follow_section_header_my_follow_bangumi)
                    : mActionView.getResources()
                            .getString(ResourceIds2.Strings.bangumi_flow_hot_recommend_bangumi) : null;
            cinemaTitle = (dirtyFlags & 64L) != 0L
                    ? followFlag ? mActionView.getResources()
                            .getString(ResourceIds2.Strings.bangumi_follow_section_header_my_follow_cinema)
                    : mActionView.getResources()
                            .getString(ResourceIds2.Strings.bangumi_flow_hot_recommend_cinema) : null;
        }
        // Passes the raw count as the format argument. For example, updateCount 3 sets 131072 and
        // formats the string with 3.
        String updateCountTitle = (dirtyFlags & 131072L) != 0L
                ? mTitle.getResources()
                        .getString(ResourceIds2.Strings.bangumi_flow_update_count, integerHolderUpdateCountInteger0)
                : null;
        // Picks whichever of bangumiTitle or cinemaTitle was built, which matches isInner.
        String sectionTitle = (dirtyFlags & 53L) != 0L ? isInner ? bangumiTitle : cinemaTitle : null;
        // The title shows the count text when isfollow is true and the more text otherwise. The
        // string not chosen was never built, because its bit stayed clear.
        String spannableStringBuilderTitleAndroidSpannedText = (dirtyFlags & 57L) != 0L
                ? isfollow ? updateCountTitle : moreTitle : null;
        // Under mask 57 the title is rewritten on a hasFavor or updateCount change, but not on a
        // visible or homeFlowType change.
        if ((dirtyFlags & 57L) != 0L) {
            ViewBindings.setHtmlText(mTitle, spannableStringBuilderTitleAndroidSpannedText);
        }
        if ((dirtyFlags & 32L) != 0L) {
            // The listener is attached only on a full rebind. setHolder needs no reattach because
            // onItemClick reads the holder at click time.
            this.sectionLayout.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 50L) != 0L) {
            this.sectionLayout.setVisibility(agooSectionsVisibility);
        }
        if ((dirtyFlags & 52L) != 0L) {
            TextBindingAdapter.setText(this.mTagView, myfavorviewmodelStringspannablebuilder);
        }
        if ((dirtyFlags & 49L) != 0L) {
            this.mTagView.setVisibility(innerAgooDecorationVisibility);
        }
        // Worked case, a full rebind with hasFavor true, homeFlowType 1 and updateCount 3: the tag
        // gets the bangumi subtitle but is hidden, the action view gets the my-follow bangumi
        // title, and the title gets the count text formatted with 3.
        if ((dirtyFlags & 53L) != 0L) {
            TextBindingAdapter.setText(this.mActionView, sectionTitle);
        }
    }
    
    /**
     * The holder is read at click time, and a click with no holder does nothing.
     */
    @Override
    public final void onItemClick(int position, View handlerView) {
        // Neither position nor handlerView affects what happens.
        MyFavorViewModel holder = this.holder;
        boolean holderDividerMethodMySubscribeReportAndContest = false;
        // holder != null
        holderDividerMethodMySubscribeReportAndContest = (holder != null);
        if (holderDividerMethodMySubscribeReportAndContest) {
            // holder.onMoreClick()
            holder.onMoreClick();
        }
    }
}
