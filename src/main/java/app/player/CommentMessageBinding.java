/*
 * Binds one value of a CommentItemViewModel, its badge observable, into the timeText view of a
 * four-view row; divider, nameText and messageText are only located, not bound. setItem or a badge
 * change sets dirty bits and requestRebind schedules a pass. executeBindings then reads the badge
 * value and pushes it through TextBindingAdapter.setText. The badge field is observed through
 * local slot 0, registered again on every pass.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableField;
import com.bilibili.magicasakura.widgets.TintTextView;

public class CommentMessageBinding extends CommentDividerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Views with plain ids go to fixed slots in the bindings array: divider 2, name 3, message
        // 4. Slot 0 is the root layout and slot 1 the time view, whose tag the constructor clears,
        // for five slots in all.
        sViewsWithIds.put(AppResources2.Id.divider, 2);
        sViewsWithIds.put(AppResources2.Id.name, 3);
        sViewsWithIds.put(AppResources2.Id.message, 4);
    }

    /**
     * Bit 0x1 marks a badge change, 0x2 a new item and 0x4 a full invalidate; executeBindings
     * copies and zeroes it under the lock.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout layout;

    public CommentMessageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private CommentMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map to superclass parameters as 2 divider, 4 messageText, 3 nameText, 1 timeText,
        // following CommentDividerBinding's constructor order.
        super(bindingComponent, root, 1
                , (View) bindings[2]
                , (TintTextView) bindings[4]
                , (TextView) bindings[3]
                , (TextView) bindings[1]
        );
        this.layout = ((ConstraintLayout) bindings[0]);
        this.layout.setTag(null);
        this.timeText.setTag(null);
        setRootTag(root);
        // Sets 0x4 so a first pass runs even if setItem is never called, in which case timeText
        // receives null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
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
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // Listeners of this binding hear about the data variable change before the rebind is
        // requested.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeBodyText((LazyObservableField<CharSequence>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeBodyText(LazyObservableField<CharSequence> bodyText, int fieldId) {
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

        CommentItemViewModel item = this.subViewModel;
        CharSequence bodyText = null;
        LazyObservableField<CharSequence> bodyTextBadge = null;

        // 0x7 covers all three bits, so any recorded change triggers the same read; for example a
        // badge change alone gives 0x1, which is nonzero under the mask.
        if (((dirtyFlags & 0x7L) != 0)) {


            if (item != null) {
                // read item.badge
                bodyTextBadge = item.badge;
            }
            // Slot 0 is registered again each pass so the listener follows the current item's
            // badge; a null item registers null and observes nothing.
            updateRegistration(0, bodyTextBadge);


            if (bodyTextBadge != null) {
                // read item.badge.value
                bodyText = bodyTextBadge.getValue();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The badge value, or null when the item or the field is null, goes to timeText.
            TextBindingAdapter.setText(this.timeText, bodyText);
        }
    }

}
