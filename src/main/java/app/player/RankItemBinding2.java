/*
 * Binds a rank list item to its view model. Nine LiveData fields each get a local id from 0 to 8
 * and a dirty bit from 0x1 to 0x100. Bit 0x200 marks a new view model and 0x400 marks a full
 * refresh. Change callbacks set these bits under a lock and request a rebind. executeBindings
 * takes and clears the bits, re-registers and reads only the dirty LiveData, and updates only the
 * views they feed. The rank value also sets further bits in a local copy, which choose the icon
 * alpha, the icon tint and the rank text colour. Root clicks reach the view model through a
 * RankClickListener.
 */
package app.player;

import android.arch.lifecycle.MutableLiveData;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bangumi.ui.page.rank.holder.RankItemViewModel;
import com.bilibili.bangumi.ui.widget.BadgeViewsKt;
import com.bilibili.bangumi.ui.widget.BadgeTextView;
import com.bilibili.lib.image.ScalableImageView;

@SuppressWarnings("unchecked")
public class RankItemBinding2 extends RankItemBinding implements RankClickListener.ItemClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * One listener for the root view, attached in executeBindings when 0x400 is set. The position
     * 1 it carries is ignored by onItemClick.
     */
    @Nullable
    private final View.OnClickListener mCallback3;
    /**
     * Bit order is score, title, rank text, show badge, subtitle, badge, badge type, cover and
     * rank, then 0x200 for the view model and 0x400 for a full refresh. Bits above 0x400 appear
     * only in the local copy inside executeBindings.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout mboundView0;

    public RankItemBinding2(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's eight tagged views into an array, and the private
        // constructor casts entries 0 to 7 to their view types.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private RankItemBinding2(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 9 is the number of local observable fields, matching ids 0 to 8 in onFieldChange and
        // updateLiveDataRegistration.
        super(bindingComponent, root, 9,
                (BadgeTextView) bindings[2],
                (ScalableImageView) bindings[1],
                (ImageView) bindings[3],
                (TextView) bindings[4],
                (TextView) bindings[5],
                (TextView) bindings[6],
                (TextView) bindings[7]);
        // Clears the layout tags that were used to find these views.
        this.badge.setTag(null);
        this.cover.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.icon.setTag(null);
        this.rankText.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.scoreText.setTag(null);
        // Links the root view to this binding so it can be looked up from the view later.
        setRootTag(root);
        // Must exist before invalidateAll, because the first bind attaches it to the root.
        this.mCallback3 = new RankClickListener(this, 1);
        invalidateAll();
    }

    /**
     * invalidateAll
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x400 is enough, because every mask checked in executeBindings for a view update
            // includes it, so one bit refreshes every view.
            mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    /**
     * hasPendingBindings
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Also true while bits are set that no bind has consumed yet.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // viewModel is the only variable. Any other id is reported as not handled.
        if (BR.viewModel == variableId) {
            setViewModel((RankItemViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable RankItemViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Every per-field mask includes 0x200, so a new view model makes every field re-read
            // and moves each LiveData registration to the new model.
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * onFieldChange
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean ret;
        // These ids match the registration ids in executeBindings, with 0 for score through 8 for
        // rank.
        switch (localFieldId) {
            case 0:
                ret = onChangeScore((MutableLiveData<Integer>) object, fieldId);
                break;
            case 1:
                ret = onChangeTitle((MutableLiveData<String>) object, fieldId);
                break;
            case 2:
                ret = onChangeRankText((MutableLiveData<String>) object, fieldId);
                break;
            case 3:
                ret = onChangeShowBadge((MutableLiveData<Boolean>) object, fieldId);
                break;
            case 4:
                ret = onChangeSummary((MutableLiveData<String>) object, fieldId);
                break;
            case 5:
                ret = onChangeBadge((MutableLiveData<String>) object, fieldId);
                break;
            case 6:
                ret = onChangeBadgeType((MutableLiveData<Integer>) object, fieldId);
                break;
            case 7:
                ret = onChangeCover((MutableLiveData<String>) object, fieldId);
                break;
            case 8:
                ret = onChangeRank((MutableLiveData<Integer>) object, fieldId);
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * This method and the eight onChange methods after it work the same way. A LiveData change
     * arrives with BR._all, which sets that field's bit. Returning true makes the base class
     * schedule a rebind, and any other fieldId is ignored.
     */
    private boolean onChangeScore(MutableLiveData<Integer> ViewModelScore, int fieldId) {
        boolean ret;
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                ret = true;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    private boolean onChangeTitle(MutableLiveData<String> ViewModelTitle, int fieldId) {
        boolean ret;
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
                ret = true;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    private boolean onChangeRankText(MutableLiveData<String> ViewModelRankText, int fieldId) {
        boolean ret;
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
                ret = true;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    private boolean onChangeShowBadge(MutableLiveData<Boolean> ViewModelShowBadge, int fieldId) {
        boolean ret;
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
                ret = true;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    private boolean onChangeSummary(MutableLiveData<String> ViewModelSummary, int fieldId) {
        boolean ret;
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
                ret = true;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    private boolean onChangeBadge(MutableLiveData<String> ViewModelBadge, int fieldId) {
        boolean ret;
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
                ret = true;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    private boolean onChangeBadgeType(MutableLiveData<Integer> ViewModelBadgeType, int fieldId) {
        boolean ret;
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
                ret = true;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    private boolean onChangeCover(MutableLiveData<String> ViewModelCover, int fieldId) {
        boolean ret;
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
                ret = true;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    private boolean onChangeRank(MutableLiveData<Integer> ViewModelRank, int fieldId) {
        boolean ret;
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
                ret = true;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * executeBindings
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a change that lands during this
            // bind sets fresh bits for the next pass and is not lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        RankItemViewModel localViewModel = this.viewModel;

        MutableLiveData<Integer> ViewModelScore = null;
        MutableLiveData<Integer> ViewModelRank = null;
        Integer ViewModelRankGetValue = null;
        int modRankGet2 = 0;
        boolean modRankGet2Is1 = false;
        boolean modRankGet2Is2 = false;
        String ViewModelTitleGetValue = null;
        String ViewModelRankTextGetValue = null;
        String ViewModelSummaryGetValue = null;
        String ViewModelBadgeGetValue = null;
        String ViewModelCoverGetValue = null;
        String scoreTextResourcesGetString = null;
        int ViewModelBadgeTypeGetValue = 0;
        int viewModShowBadgeViewVisibility = 0;
        float viewModelRankGetFloatMod = 0.0F;
        int iconDrawableRes;
        int rankTextOthersColor = 0;
        int iconOthersColor = 0;
        int iconNot1stColor = 0;
        int rankTextColor = 0;
        int iconColorOverride = 0;

        if ((dirtyFlags & 0x7ffL) != 0) {
            // Each field block's mask is its own bit plus 0x600. For example, a title change sets
            // 0x2, so only the 0x602 block runs and only titleText is updated.
            if ((dirtyFlags & 0x601L) != 0) {
                if (localViewModel != null) {
                    ViewModelScore = localViewModel.getPts();
                }
                // Points observer slot 0 at the current score LiveData, or drops it when that is
                // null, so later score changes reach onFieldChange.
                updateLiveDataRegistration(0, ViewModelScore);
                Integer ViewModelScoreGetValue = ViewModelScore != null ? ViewModelScore.getValue() : null;
                // A null score, from a missing model or LiveData, is passed to the format string
                // as it is.
                scoreTextResourcesGetString = this.scoreText.getResources().getString(R.string.bangumi_rank_score, ViewModelScoreGetValue);
            }
            if ((dirtyFlags & 0x602L) != 0) {
                MutableLiveData<String> ViewModelTitle = null;
                if (localViewModel != null) {
                    ViewModelTitle = localViewModel.getTitle();
                }
                updateLiveDataRegistration(1, ViewModelTitle);
                ViewModelTitleGetValue = ViewModelTitle != null ? ViewModelTitle.getValue() : null;
            }
            if ((dirtyFlags & 0x604L) != 0) {
                MutableLiveData<String> ViewModelRankText = null;
                if (localViewModel != null) {
                    ViewModelRankText = localViewModel.getRankIndexText();
                }
                updateLiveDataRegistration(2, ViewModelRankText);
                ViewModelRankTextGetValue = ViewModelRankText != null ? ViewModelRankText.getValue() : null;
            }
            if ((dirtyFlags & 0x608L) != 0) {
                MutableLiveData<Boolean> ViewModelShowBadge = null;
                if (localViewModel != null) {
                    ViewModelShowBadge = localViewModel.getBadgeVisible();
                }
                updateLiveDataRegistration(3, ViewModelShowBadge);
                // safeUnbox turns null into false, so the badge is GONE until visibility is set.
                boolean ViewModelShowBadgeGetValue = safeUnbox(ViewModelShowBadge != null ? ViewModelShowBadge.getValue() : null);
                if ((dirtyFlags & 0x608L) != 0) {
                    if (ViewModelShowBadgeGetValue) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                viewModShowBadgeViewVisibility = ViewModelShowBadgeGetValue ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x610L) != 0) {
                MutableLiveData<String> ViewModelSummary = null;
                if (localViewModel != null) {
                    ViewModelSummary = localViewModel.getSubtitle();
                }
                updateLiveDataRegistration(4, ViewModelSummary);
                ViewModelSummaryGetValue = ViewModelSummary != null ? ViewModelSummary.getValue() : null;
            }
            if ((dirtyFlags & 0x620L) != 0) {
                MutableLiveData<String> ViewModelBadge = null;
                if (localViewModel != null) {
                    ViewModelBadge = localViewModel.getBadge();
                }
                updateLiveDataRegistration(5, ViewModelBadge);
                ViewModelBadgeGetValue = ViewModelBadge != null ? ViewModelBadge.getValue() : null;
            }
            if ((dirtyFlags & 0x640L) != 0) {
                MutableLiveData<Integer> ViewModelBadgeType = null;
                if (localViewModel != null) {
                    ViewModelBadgeType = localViewModel.getBadgeType();
                }
                updateLiveDataRegistration(6, ViewModelBadgeType);
                ViewModelBadgeTypeGetValue = safeUnbox(ViewModelBadgeType != null ? ViewModelBadgeType.getValue() : null);
            }
            if ((dirtyFlags & 0x680L) != 0) {
                MutableLiveData<String> ViewModelCover = null;
                if (localViewModel != null) {
                    ViewModelCover = localViewModel.getCoverUrl();
                }
                updateLiveDataRegistration(7, ViewModelCover);
                ViewModelCoverGetValue = ViewModelCover != null ? ViewModelCover.getValue() : null;
            }
            if ((dirtyFlags & 0x700L) != 0) {
                if (localViewModel != null) {
                    ViewModelRank = localViewModel.getRankIndex();
                }
                updateLiveDataRegistration(8, ViewModelRank);
                ViewModelRankGetValue = ViewModelRank != null ? ViewModelRank.getValue() : null;
                // A null rank unboxes to 0, which matches none of ranks 1 to 3 and gives alpha
                // 0.8.
                modRankGet2 = safeUnbox(ViewModelRankGetValue);
                modRankGet2Is1 = modRankGet2 == 1;
                boolean modRankGet2Above3 = modRankGet2 > 3;
                if ((dirtyFlags & 0x700L) != 0) {
                    // Rank 1 sets 0x10000 and 0x1000000. Any other rank sets 0x8000, which leads
                    // to the text colour path, and 0x800000, which leads to the icon colour path.
                    if (modRankGet2Is1) {
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x1000000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x800000L;
                    }
                }
                if ((dirtyFlags & 0x700L) != 0) {
                    if (modRankGet2Above3) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
                // For example, rank 4 gets alpha 1.0, while ranks 1 to 3 and 0 get 0.8.
                viewModelRankGetFloatMod = modRankGet2Above3 ? 1.0F : 0.8F;
            }
        }

        // This block and the icon update further down use the same mask, so the 0 here never
        // reaches the icon.
        iconDrawableRes = (dirtyFlags & 0x700L) != 0 ? R.drawable.bangumi_vector_ic_rank : 0;
        // Runs only for ranks other than 1. It re-reads the rank and falls back to the earlier
        // value when the LiveData is null, and 0 when both are null.
        if ((dirtyFlags & 0x808000L) != 0) {
            if (localViewModel != null) {
                ViewModelRank = localViewModel.getRankIndex();
            }
            updateLiveDataRegistration(8, ViewModelRank);
            modRankGet2 = safeUnbox(ViewModelRank != null ? ViewModelRank.getValue() : ViewModelRankGetValue);
            modRankGet2Is2 = modRankGet2 == 2;
            // For ranks other than 1, rank 2 sets 0x1000 and 0x40000, while other ranks set 0x800
            // for the icon and 0x20000 for the text, so the next block chooses their 3rd-place or
            // other colours.
            if ((dirtyFlags & 0x800000L) != 0) {
                if (modRankGet2Is2) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 0x8000L) != 0) {
                if (modRankGet2Is2) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
            }
        }
        // Reached only for ranks other than 1 and 2. Rank 3 gets the 3rd-place text and icon
        // colours, and rank 5 or 0 gets the others colours.
        if ((dirtyFlags & 0x20800L) != 0) {
            boolean modRankGet2Is3 = modRankGet2 == 3;
            if ((dirtyFlags & 0x20000L) != 0) {
                if (modRankGet2Is3) {
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200000L;
                }
            }
            if ((dirtyFlags & 0x800L) != 0) {
                if (modRankGet2Is3) {
                    dirtyFlags |= 0x4000000L;
                } else {
                    dirtyFlags |= 0x2000000L;
                }
            }
            if ((dirtyFlags & 0x20000L) != 0) {
                if (modRankGet2Is3) {
                    rankTextOthersColor = getColorFromResource(this.rankText, R.color.bangumi_rank_text_3rd);
                } else {
                    rankTextOthersColor = getColorFromResource(this.rankText, R.color.bangumi_rank_text_others);
                }
            }
            if ((dirtyFlags & 0x800L) != 0) {
                if (modRankGet2Is3) {
                    iconOthersColor = getColorFromResource(this.icon, R.color.bangumi_rank_3rd);
                } else {
                    iconOthersColor = getColorFromResource(this.icon, R.color.bangumi_rank_others);
                }
            }
        }
        // The icon colour for a rank other than 1 is the rank-2 colour or the colour chosen just
        // above.
        if ((dirtyFlags & 0x800000L) != 0) {
            if (modRankGet2Is2) {
                iconNot1stColor = getColorFromResource(this.icon, R.color.bangumi_rank_2nd);
            } else {
                iconNot1stColor = iconOthersColor;
            }
        }
        if ((dirtyFlags & 0x8000L) != 0) {
            if (modRankGet2Is2) {
                rankTextColor = getColorFromResource(this.rankText, R.color.bangumi_rank_text_2nd);
            } else {
                rankTextColor = rankTextOthersColor;
            }
        }
        // Rank 1 replaces both colours with the first-place ones and skips the blocks above. Rank
        // 2, traced through: 0x8000 and 0x800000 are set, the 0x20800 block is skipped, and the
        // text and icon get the 2nd-place colours.
        if ((dirtyFlags & 0x700L) != 0) {
            if (modRankGet2Is1) {
                rankTextColor = getColorFromResource(this.rankText, R.color.bangumi_rank_text_1st);
            }
            if (modRankGet2Is1) {
                iconColorOverride = getColorFromResource(this.icon, R.color.bangumi_rank_1st);
            } else {
                iconColorOverride = iconNot1stColor;
            }
        } else {
            rankTextColor = 0;
        }
        // A null badge type unboxes to 0 before the BadgeViewsKt helper applies it.
        if ((dirtyFlags & 0x640L) != 0) {
            BadgeViewsKt.applyBadgeType(this.badge, ViewModelBadgeTypeGetValue);
        }
        if ((dirtyFlags & 0x620L) != 0) {
            this.badge.setText(ViewModelBadgeGetValue);
        }
        if ((dirtyFlags & 0x608L) != 0) {
            this.badge.setVisibility(viewModShowBadgeViewVisibility);
        }
        if ((dirtyFlags & 0x680L) != 0) {
            ViewBindings.loadImageUrl(this.cover, ViewModelCoverGetValue);
        }
        // Only a full refresh attaches the listener. A new view model needs no re-attach, because
        // onItemClick reads this.viewModel when the click happens.
        if ((dirtyFlags & 0x400L) != 0) {
            this.mboundView0.setOnClickListener(this.mCallback3);
        }
        if ((dirtyFlags & 0x700L) != 0) {
            // View.setAlpha needs API 11, so older builds keep the default alpha.
            if (getBuildSdkInt() >= 11) {
                this.icon.setAlpha(viewModelRankGetFloatMod);
            }
            // The drawable id and tint come from the rank blocks above, so both change together
            // with the alpha and the text colour.
            ViewBindings.setTintedVectorDrawable(this.icon, iconDrawableRes, iconColorOverride);
            this.rankText.setTextColor(rankTextColor);
        }
        if ((dirtyFlags & 0x604L) != 0) {
            this.rankText.setText(ViewModelRankTextGetValue);
        }
        if ((dirtyFlags & 0x602L) != 0) {
            this.titleText.setText(ViewModelTitleGetValue);
        }
        if ((dirtyFlags & 0x610L) != 0) {
            this.subtitleText.setText(ViewModelSummaryGetValue);
        }
        if ((dirtyFlags & 0x601L) != 0) {
            this.scoreText.setText(scoreTextResourcesGetString);
        }
    }

    /**
     * Ignores position and view and calls onClick on the view model bound at click time. Nothing
     * happens if no view model is bound.
     */
    @Override
    public final void onItemClick(int position, View view) {
        RankItemViewModel vmHandler = this.viewModel;
        boolean vmHandlerNull = (vmHandler != null);
        if (vmHandlerNull) {
            vmHandler.onClick();
        }
    }

}
