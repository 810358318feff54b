/*
 * Binds the timeText observable of a CommentItemViewModel to the ellipsizing content view. Setting
 * the item, or a change in that observable, marks bits in a dirty-flag mask, and requestRebind
 * schedules a pass. executeBindings then reads the current value and hands it to
 * CommentSpanEllipsisTextView.setEllipsisText. The one observed field uses local slot 0, and each
 * binding pass registers it again so later value changes come back through onFieldChange.
 * setViewModel only stores its argument and does not request a rebind.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableField;
import com.bilibili.app.comm.comment2.widget.CommentSpanEllipsisTextView;

public class CommentEllipsisBinding extends CommentTextBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Bit 0x1 means the observed timeText field changed, 0x2 a new item and 0x8 a full invalidate;
     * the constructor's invalidateAll replaces the initial -1 with 0x8.
     */
    private long mDirtyFlags = -1L;

    public CommentEllipsisBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings locates one view here, slot 0, which the private constructor casts to the
        // ellipsizing text view and passes to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private CommentEllipsisBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (CommentSpanEllipsisTextView) bindings[0]
        );
        // Clearing the tag removes the marker mapBindings used to find the view.
        this.contentText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.data == variableId) {
            setItem((CommentItemViewModel) variable);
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
    public void setItem(@Nullable CommentItemViewModel item) {
        this.subViewModel = item;
        // The flag update is locked because executeBindings reads and clears the same mask under
        // this object's monitor.
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable com.bilibili.app.comm.comment2.comments.viewmodel.CommentViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeContent((LazyObservableField<CharSequence>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeContent(LazyObservableField<CharSequence> content, int fieldId) {
        // Only BR._all is acted on; any other property id returns false and leaves the mask
        // unchanged.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        CharSequence contentTimeText = null;
        CommentItemViewModel item = this.subViewModel;
        LazyObservableField<CharSequence> contentTime = null;

        // 0xb is 0x1 | 0x2 | 0x8, so a new item, a full invalidate or a timeText change all lead
        // here; for example setItem alone leaves 0x2, and 0x2 & 0xb is nonzero.
        if (((dirtyFlags & 0xbL) != 0)) {


            if (item != null) {
                // read item.timeText
                contentTime = item.timeText;
            }
            // Registering slot 0 again on each pass moves the listener to the current item's
            // field; with a null item it registers null, so no field is observed.
            updateRegistration(0, contentTime);


            if (contentTime != null) {
                // read item.timeText.value
                contentTimeText = contentTime.getValue();
            }
        }
        if ((dirtyFlags & 0xbL) != 0) {
            // A null item or a null field value passes null to setEllipsisText.
            CommentSpanEllipsisTextView.setEllipsisText(this.contentText, contentTimeText);
        }
    }

}
