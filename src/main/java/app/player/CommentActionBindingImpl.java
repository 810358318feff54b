/*
 * Keeps a title, a popup anchor, an icon and an action label in step with a SortMenuItemViewModel
 * and four observables it holds. Setting the model, or a change in a watched observable, sets bits
 * in mDirtyFlags and requests a rebind. executeBindings later takes those bits under the object
 * lock, re-reads only the model parts the bits cover and writes them to the views. The bit values
 * used by setComment, invalidateAll and the change handlers must stay matched to the masks in
 * executeBindings.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.app.comm.comment2.basemvvm.observable.ObservableEqualField;
import com.bilibili.app.comm.comment2.widget.FixedPopupAnchor;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

public class CommentActionBindingImpl extends CommentActionBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final RelativeLayout root;
    @NonNull
    private final TintImageView iconView;

    /**
     * mapBindings walks root and collects the 5 views of the layout into an array by index; there
     * are no included layouts and no extra id map.
     */
    public CommentActionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CommentActionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable slots, matching cases 0 to 3 of onFieldChange. Array
        // slots map as 0 root, 1 popupAnchor, 2 iconView, 3 actionView, 4 titleView.
        super(bindingComponent, root, 4
            , (TextView) bindings[4]
            , (FixedPopupAnchor) bindings[1]
            , (TintTextView) bindings[3]
            );
        this.titleView.setTag(null);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.iconView = (TintImageView) bindings[2];
        this.iconView.setTag(null);
        this.popupAnchor.setTag(null);
        this.actionView.setTag(null);
        setRootTag(root);
        // Forces a complete first bind even before any model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than or-ed: 0x80 alone is contained in every mask in
                // executeBindings (0xb1, 0xd2, 0x94, 0x98, 0x90), so every view is refreshed on
                // the next pass.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.comment == variableId) {
            setComment((SortMenuItemViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setComment(@Nullable SortMenuItemViewModel comment) {
        this.comment = comment;
        synchronized(this) {
            // 0x10 means the model object was replaced; like 0x80 it appears in all five masks, so
            // every view is re-read.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.comment);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings: 0 title, 1
        // sortLabel, 2 canToggleSort, 3 canOpenMenu. Returning true tells the base class to
        // schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onTitleChanged((ObservableEqualField<CharSequence>) object, fieldId);
            case 1 :
                return onSubtitleChanged((ObservableEqualField<CharSequence>) object, fieldId);
            case 2 :
                return onVisibleFlagChanged((ObservableBoolean) object, fieldId);
            case 3 :
                return onExpandedChanged((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onTitleChanged(ObservableEqualField<CharSequence> comment, int fieldId) {
        // A whole-object change sets 0x1 and a change reported as BR.flag sets 0x20; both bits
        // fall only inside mask 0xb1, so only titleView is refreshed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.flag) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onSubtitleChanged(ObservableEqualField<CharSequence> comment, int fieldId) {
        // Same pattern for sortLabel: 0x2 or 0x40, both only inside mask 0xd2, which drives the
        // text of actionView.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.flag) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only whole-object changes are acted on for the two booleans; 0x4 belongs only to mask 0x94
     * and 0x8 only to 0x98.
     */
    private boolean onVisibleFlagChanged(ObservableBoolean comment, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onExpandedChanged(ObservableBoolean comment, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the bits under the lock means a change that arrives while views are
        // being updated sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence comTitleValue = null;
        java.lang.CharSequence comSubtitleValue = null;
        int comCanToggleSortFlagViewVISIBLEViewGONE = 0;
        android.databinding.ObservableBoolean comCanToggleSort = null;
        android.databinding.ObservableBoolean comCanOpenMenu = null;
        ObservableEqualField<java.lang.CharSequence> comTitle = null;
        int comCanOpenMenuFlagViewVISIBLEViewINVISIBLE = 0;
        ObservableEqualField<java.lang.CharSequence> comSubtitle = null;
        SortMenuItemViewModel comment = this.comment;
        boolean comCanOpenMenuFlag = false;
        boolean comCanToggleSortFlag = false;
        GuardedMapper<android.view.View, java.lang.Void> commentSortClick = null;
        if ((dirtyFlags & 0xffL) != 0) {


                // Example: only the title text changes, giving 0x1; 0x1 & 0xb1 is non-zero while
                // 0x1 & 0xd2, 0x94, 0x98 and 0x90 are all zero, so this block and setText on
                // titleView are the only work done.
                if ((dirtyFlags & 0xb1L) != 0) {


                    if (comment != null) {
                        // read comment.title
                        comTitle = comment.title;
                    }


                    // Runs even when comTitle is null, which drops the listener from the previous
                    // model's field so a stale model cannot trigger rebinds.
                    updateRegistration(0, comTitle);


                    if (comTitle != null) {
                        // read comment.title.value
                        comTitleValue = comTitle.getValue();
                    }
                }
                if ((dirtyFlags & 0xd2L) != 0) {


                    if (comment != null) {
                        // read comment.sortLabel
                        comSubtitle = comment.sortLabel;
                    }


                    updateRegistration(1, comSubtitle);


                    if (comSubtitle != null) {
                        // read comment.sortLabel.value
                        comSubtitleValue = comSubtitle.getValue();
                    }
                }
                // A false or absent canToggleSort yields GONE, so actionView takes no space in the
                // row.
                if ((dirtyFlags & 0x94L) != 0) {


                    if (comment != null) {
                        // read comment.canToggleSort
                        comCanToggleSort = comment.canToggleSort;
                    }


                    updateRegistration(2, comCanToggleSort);


                    if (comCanToggleSort != null) {
                        // read comment.canToggleSort.flag
                        comCanToggleSortFlag = comCanToggleSort.get();
                    }
                    if((dirtyFlags & 0x94L) != 0) {
                        if(comCanToggleSortFlag) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                    }


                        // read comment.canToggleSort.flag ? ViewVISIBLE : ViewGONE
                        comCanToggleSortFlagViewVISIBLEViewGONE = ((comCanToggleSortFlag) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // Unlike the action label, a false canOpenMenu yields INVISIBLE, so iconView keeps
                // its space.
                if ((dirtyFlags & 0x98L) != 0) {


                    if (comment != null) {
                        // read comment.canOpenMenu
                        comCanOpenMenu = comment.canOpenMenu;
                    }


                    updateRegistration(3, comCanOpenMenu);


                    if (comCanOpenMenu != null) {
                        // read comment.canOpenMenu.flag
                        comCanOpenMenuFlag = comCanOpenMenu.get();
                    }
                    if((dirtyFlags & 0x98L) != 0) {
                        if(comCanOpenMenuFlag) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                    }


                        // read comment.canOpenMenu.flag ? ViewVISIBLE : ViewINVISIBLE
                        comCanOpenMenuFlagViewVISIBLEViewINVISIBLE = ((comCanOpenMenuFlag) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                }
                // sortClick is read as a plain field without a listener, so a new handler on the
                // same model shows up only after setComment or invalidateAll (mask 0x90 is 0x80 |
                // 0x10).
                if ((dirtyFlags & 0x90L) != 0) {



                        if (comment != null) {
                            // read comment.sortClick
                            commentSortClick = comment.sortClick;
                        }
                }
        }
        // Second phase: values read above are written only to views whose mask matched, so an
        // untouched view keeps its current state; with a null comment the text is set to null.
        if ((dirtyFlags & 0xb1L) != 0) {
            TextBindingAdapter.setText(this.titleView, comTitleValue);
        }
        if ((dirtyFlags & 0x98L) != 0) {
            this.iconView.setVisibility(comCanOpenMenuFlagViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x90L) != 0) {
            ClickBinder.setOnViewClick(this.popupAnchor, commentSortClick);
        }
        if ((dirtyFlags & 0xd2L) != 0) {
            TextBindingAdapter.setText(this.actionView, comSubtitleValue);
        }
        // actionView is written by two groups, text under 0xd2 and visibility under 0x94, so each
        // can change without the other.
        if ((dirtyFlags & 0x94L) != 0) {
            this.actionView.setVisibility(comCanToggleSortFlagViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
