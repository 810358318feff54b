/*
 * Shows the fold text of a PrimaryFoldedItemViewModel inside a CommentSpanTextView and routes taps
 * on the whole row to the model's foldClick. setComment and changes to foldText set bits in
 * mDirtyFlags and request a rebind, which executeBindings then applies. Bit 0x1 means foldText
 * changed, 0x2 a new model and 0x4 a full refresh.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.bilibili.app.comm.comment2.widget.CommentSpanTextView;

public class CommentSpanBindingImpl extends CommentSpanBinding  {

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
    private final CommentSpanTextView contentView;

    public CommentSpanBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two views: index 0 is the RelativeLayout root and index 1 is contentView; both are
        // private here, so the parent declares no view fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private CommentSpanBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, slot 0, for foldText.
        super(bindingComponent, root, 1
            );
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.contentView = (CommentSpanTextView) bindings[1];
        this.contentView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.comment == variableId) {
            setComment((PrimaryFoldedItemViewModel) variable);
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
    public void setComment(@Nullable PrimaryFoldedItemViewModel comment) {
        this.comment = comment;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.comment);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onContentChanged((ObservableField<CharSequence>) object, fieldId);
        }
        return false;
    }
    /**
     * The parameter holds the observed foldText, not the view of the same name. Only whole-object
     * changes set 0x1, which lies in 0x7 but not 0x6, so the text is redrawn and the click handler
     * kept.
     */
    private boolean onContentChanged(ObservableField<CharSequence> contentView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read and reset under the lock so bits set during the pass survive for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence comContentViewGet = null;
        PrimaryFoldedItemViewModel comment = this.comment;
        android.databinding.ObservableField<java.lang.CharSequence> contentView = null;
        GuardedMapper commentFoldClick = null;

        if ((dirtyFlags & 0x7L) != 0) {
                // foldClick has no listener, so it is refreshed only on a new model or a full
                // refresh (mask 0x6).
                if ((dirtyFlags & 0x6L) != 0 && comment != null) {
                    // read comment.foldClick
                    commentFoldClick = comment.foldClick;
                }
                if (comment != null) {
                    // read comment.foldText
                    contentView = comment.foldText;
                }
                // A null model unregisters slot 0, so the earlier model's foldText no longer
                // triggers rebinds.
                updateRegistration(0, contentView);
                // read comment.foldText.get()
                comContentViewGet = ((contentView) != null) ? contentView.get() : null;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // The click handler is attached to the root layout, so the whole row reacts, not only
            // the text.
            ClickBinder.setOnViewClick(this.root, commentFoldClick);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // updateSpannableText receives null when there is no model or no fold text.
            CommentSpanTextView.updateSpannableText(this.contentView, comContentViewGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
