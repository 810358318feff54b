/*
 * Shows the label held in a ManuscriptViewModel's viewLabel on nameView and wires the model's
 * clickAction to taps on it. setViewModel and a change to viewLabel mark bits in mDirtyFlags and
 * request a rebind; executeBindings then re-reads what those bits cover and updates nameView. Bit
 * 0x1 is a label change, 0x2 a new model and 0x4 a full refresh.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.magicasakura.widgets.TintTextView;

public class CommentAuthorBindingImpl extends CommentAuthorBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final LinearLayout root;

    public CommentAuthorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout has 2 views: index 0 is the LinearLayout root and index 1 is nameView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private CommentAuthorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, slot 0, used for viewLabel.
        super(bindingComponent, root, 1
            , (TintTextView) bindings[1]
            );
        this.nameView.setTag(null);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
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
        if (BR.viewModel == variableId) {
            setViewModel((com.bilibili.app.comm.comment2.comments.viewmodel.ManuscriptViewModel) variable);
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
    public void setViewModel(@Nullable com.bilibili.app.comm.comment2.comments.viewmodel.ManuscriptViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x2 lies in both masks 0x7 and 0x6, so a new model refreshes the text and the click
            // handler.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onNameChanged((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only whole-object notifications count; 0x1 lies in 0x7 but not in 0x6, so a label change
     * re-sets the text and leaves the click handler alone.
     */
    private boolean onNameChanged(ObservableField<String> viewModel, int fieldId) {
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
            // Taken and cleared under the lock so changes made during the pass are kept for the
            // next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelViewLabelGet = null;
        com.bilibili.app.comm.comment2.comments.viewmodel.ManuscriptViewModel viewModel = this.viewModel;
        GuardedMapper viewModelClickAction = null;
        android.databinding.ObservableField<java.lang.String> viewModelViewLabel = null;

        if ((dirtyFlags & 0x7L) != 0) {


                // clickAction is read only when a new model or a full refresh is pending, since it
                // has no listener of its own.
                if ((dirtyFlags & 0x6L) != 0 && viewModel != null) {
                    // read viewModel.clickAction
                    viewModelClickAction = viewModel.clickAction;
                }
                if (viewModel != null) {
                    // read viewModel.viewLabel
                    viewModelViewLabel = viewModel.viewLabel;
                }


                // Called with null when there is no model, which removes the listener from the
                // previous label field.
                updateRegistration(0, viewModelViewLabel);


                // read viewModel.viewLabel.get()
                viewModelViewLabelGet = ((viewModelViewLabel) != null) ? viewModelViewLabel.get() : null;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // A null model or a null label gives null text.
            TextBindingAdapter.setText(this.nameView, viewModelViewLabelGet);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            ClickBinder.setOnClick(this.nameView, viewModelClickAction);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
