/*
 * Hooks the statusClick handler of a CommentItemViewModel to a FakeRecyclerView that is the layout
 * root itself. No model field is observed, so only setComment and invalidateAll lead to a rebind;
 * bit 0x1 means a new model and 0x2 a full refresh.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.bilibili.app.comm.comment2.widget.FakeRecyclerView;

public class FakeRecyclerBindingImpl extends FakeRecyclerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public FakeRecyclerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One view in the layout, at index 0, which is also the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private FakeRecyclerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots; the model's fields are read without listeners.
        super(bindingComponent, root, 0
            , (FakeRecyclerView) bindings[0]
            );
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.comment == variableId) {
            setComment((CommentItemViewModel) variable);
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
    public void setComment(@Nullable CommentItemViewModel comment) {
        this.comment = comment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.comment);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since no observable is ever registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        GuardedMapper<java.lang.String, java.lang.Void> commentStatusClick = null;
        CommentItemViewModel comment = this.comment;
        // Both masks are 0x3, covering a new model and a full refresh; a null model yields a null
        // handler.
        if ((dirtyFlags & 0x3L) != 0) {
                // read comment.statusClick
                if (comment != null) {
                    commentStatusClick = comment.statusClick;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The handler, possibly null, is passed along with the constant string "1" as its
            // extra argument.
            ClickBinder.setOnStringClick(this.recyclerView, commentStatusClick, "1");
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
