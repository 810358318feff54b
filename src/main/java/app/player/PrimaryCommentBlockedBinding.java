/*
 * Binds the blocked primary comment layout to a CommentItemViewModel, tracking which inputs
 * changed as bits in mDirtyFlags and refreshing only the affected views. setViewModel,
 * invalidateAll and observable callbacks routed through onFieldChange set bits and request a
 * rebind. executeBindings then reads and clears the bits, re-registers the model's three
 * observables and writes text and visibility. The model's badge text goes to contentText and its
 * hint text goes to the badge view.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableBoolean;
import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableField;
import com.bilibili.magicasakura.widgets.TintConstraintLayout;

public class PrimaryCommentBlockedBinding extends CommentBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    /**
     * Bits: 0x1 isReplyHidden default change, 0x2 badge text, 0x4 hint text, 0x8 new view model,
     * 0x10 isReplyHidden flag change, 0x20 full invalidation; the initial -1 is replaced by 0x20
     * when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final TintConstraintLayout rootLayout;

    static {
        sIncludes = null;
        // Maps view ids to bindings-array slots: avatar_layout to 3, name to 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(AppResources2.Id.avatar_layout, 3);
        sViewsWithIds.put(AppResources2.Id.name, 4);
    }

    public PrimaryCommentBlockedBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: root 0, contentText 1, badge 2, container 3, nameText 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private PrimaryCommentBlockedBinding(DataBindingComponent bindingComponent, View root,
                                         Object[] bindings) {
        // 3 matches the three observable slots handled in onFieldChange.
        super(bindingComponent, root, 3
                , (FrameLayout) bindings[3]
                , (TextView) bindings[2]
                , (TextView) bindings[4]
                , (TextView) bindings[1]
        );
        // The tags served only to locate views during mapBindings, so they are cleared.
        this.badge.setTag(null);
        this.rootLayout = (TintConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, since 0x20 alone already selects every binding step.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only PROPERTY_DATA is accepted; any other id returns false.
        if (BindingIds.PROPERTY_DATA == variableId) {
            setViewModel((CommentItemViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void setViewModel(@Nullable CommentItemViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x8 lies in all three masks of executeBindings, so a new model refreshes every bound
            // view.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BindingIds.PROPERTY_DATA);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls in executeBindings: 0 isReplyHidden, 1
        // badge, 2 hint.
        switch (localFieldId) {
            case 0:
                return onBooleanChanged((LazyObservableBoolean) object, fieldId);
            case 1:
                return onTitleChanged((LazyObservableField<CharSequence>) object, fieldId);
            case 2:
                return onSubtitleChanged((LazyObservableField<CharSequence>) object, fieldId);
        }
        return false;
    }

    private boolean onBooleanChanged(LazyObservableBoolean lazy, int fieldId) {
        if (fieldId == BindingIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BindingIds.PROPERTY_FLAG) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onTitleChanged(LazyObservableField<CharSequence> title, int fieldId) {
        if (fieldId == BindingIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onSubtitleChanged(LazyObservableField<CharSequence> subtitle, int fieldId) {
        if (fieldId == BindingIds.PROPERTY_DEFAULT) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock so a change arriving during binding sets fresh
            // bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CharSequence title = null;
        CharSequence subtitle = null;
        LazyObservableBoolean lazy = null;
        CommentItemViewModel viewModel = this.viewModel;
        int visibility = 0;
        // 0x3f covers all six input bits; if only the hint changed the flags are 0x4, which skips
        // 0x39 and 0x2a and passes 0x2c, so only the badge text is rewritten.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x39L) != 0) {
                if (viewModel != null) {
                    lazy = viewModel.isReplyHidden;
                }
                // Re-registering moves the listener to the current model's observable, and drops
                // it when lazy is null.
                updateRegistration(0, lazy);
                // A missing model or observable counts as false.
                boolean flag = lazy != null && lazy.getValue();
                if ((dirtyFlags & 0x39L) != 0) {
                    if (flag) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                // The badge view shows only when
                // isReplyHidden is true; a null model hides it.
                visibility = flag ? View.VISIBLE : View.GONE;
            }
            // 0x2a is 0x20, 0x8 and 0x2; 0x2c below is 0x20, 0x8 and 0x4.
            if ((dirtyFlags & 0x2aL) != 0) {
                LazyObservableField<CharSequence> title_ = null;
                if (viewModel != null) {
                    title_ = viewModel.badge;
                }
                updateRegistration(1, title_);
                if (title_ != null) {
                    title = title_.getValue();
                }
            }
            if ((dirtyFlags & 0x2cL) != 0) {
                LazyObservableField<CharSequence> subtitle_ = null;
                if (viewModel != null) {
                    subtitle_ = viewModel.hint;
                }
                updateRegistration(2, subtitle_);
                if (subtitle_ != null) {
                    subtitle = subtitle_.getValue();
                }
            }
        }
        if ((dirtyFlags & 0x2cL) != 0) {
            // subtitle holds the model's hint, so the badge view shows hint text.
            TextBindingAdapter.setText(this.badge, subtitle);
        }
        if ((dirtyFlags & 0x39L) != 0) {
            this.badge.setVisibility(visibility);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            TextBindingAdapter.setText(this.contentText, title);
        }
    }
}
