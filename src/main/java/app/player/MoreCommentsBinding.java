/*
 * Wires a CommandViewModel's sendCommand as the click handler of a LinearLayout root that contains
 * the more_comments view. No observable fields are used, so only setModel and invalidateAll cause
 * a new binding pass, and executeBindings just reads the command and passes it to ClickBinder.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.magicasakura.widgets.TintTextView;

public class MoreCommentsBinding extends CommentTagBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The more_comments id goes to slot 1, which is passed to the superclass; slot 0 is the
        // root, for two slots in all.
        sViewsWithIds.put(AppResources2.Id.more_comments, 1);
    }

    /**
     * Bit 0x1 new model, 0x2 full invalidate; the 0x3 mask in executeBindings covers both.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout root;

    public MoreCommentsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private MoreCommentsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots are declared, matching an onFieldChange that always returns false.
        super(bindingComponent, root, 0
                , (TintTextView) bindings[1]
        );
        this.root = ((LinearLayout) bindings[0]);
        this.root.setTag(null);
        // Here root is the constructor parameter, which shadows the field of the same name
        // assigned just above.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.data == variableId) {
            setModel((CommandViewModel) variable);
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
    public void setModel(@Nullable CommandViewModel model) {
        this.model = model;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        GuardedMapper<Void, Void> sendCommand = null;
        CommandViewModel data = this.model;

        // Example: setModel(null) sets 0x1, the pass reads no command, and the root gets a null
        // click handler.
        if (((dirtyFlags & 0x3L) != 0)) {

            if (data != null) {
                // read data.sendCommand
                sendCommand = data.sendCommand;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ClickBinder.setOnClick(this.root, sendCommand);
        }
    }

}
