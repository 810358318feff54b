/*
 * Binds a ReplyCountModel into a small row: the replyCountText observable becomes the text of
 * tagText, and the hasReplies observable switches the other text view between VISIBLE and GONE.
 * Two observables use local slots 0 (hasReplies) and 1 (replyCountText), each registered during
 * the pass that reads it. Dirty bits are split so that a change to one observable re-reads and
 * re-applies only its own view, while a new item or a full invalidate refreshes both.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableBoolean;
import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableField;
import com.bilibili.magicasakura.widgets.TintTextView;

public class CommentReplyBinding2 extends CommentTagBinding2 {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Bits: 0x1 hasReplies reports all properties changed, 0x2 replyCountText change, 0x4 new
     * item, 0x8 hasReplies flag property change, 0x10 full invalidate.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout layout;
    @NonNull
    private final TintTextView labelText;

    public CommentReplyBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 root layout, 1 the view whose visibility is toggled, 2 tagText.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private CommentReplyBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots are declared, matching the two fields registered in
        // executeBindings.
        super(bindingComponent, root, 2
                , (TintTextView) bindings[2]
        );
        this.tagText.setTag(null);
        this.layout = ((LinearLayout) bindings[0]);
        this.layout.setTag(null);
        this.labelText = ((TintTextView) bindings[1]);
        this.labelText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.data == variableId) {
            setItem((ReplyCountModel) variable);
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
    public void setItem(@Nullable ReplyCountModel item) {
        this.viewModel = item;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeVisible((LazyObservableBoolean) object, fieldId);
            case 1:
                return onChangeLabel((LazyObservableField<CharSequence>) object, fieldId);
        }
        return false;
    }

    /**
     * Both BR._all and BR.flag mark the visibility path, with different bits; either one passes
     * the 0x1d mask and triggers a re-read.
     */
    private boolean onChangeVisible(LazyObservableBoolean visible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BR.flag) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLabel(LazyObservableField<CharSequence> label, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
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

        ReplyCountModel item = this.viewModel;
        LazyObservableBoolean visible = null;
        boolean visibleFlag = false;
        int labelTextVisibleV = 0;
        LazyObservableField<CharSequence> label = null;
        CharSequence labelText = null;

        // 0x1d is 0x10 | 0x8 | 0x4 | 0x1, every bit except the label's 0x2; a replyCountText
        // change alone (0x2) skips this block and leaves visibility as it was.
        if (((dirtyFlags & 0x1dL) != 0)) {


            if (item != null) {
                // read item.hasReplies
                visible = item.hasReplies;
            }
            updateRegistration(0, visible);


            // With no item or no hasReplies field the flag stays false, so the view ends up GONE.
            if (visible != null) {
                // read item.hasReplies.value
                visibleFlag = visible.getValue();
            }
            if (((dirtyFlags & 0x1dL) != 0)) {
                if (visibleFlag) {
                    dirtyFlags |= (visibleFlag && !visibleFlag) ? 0x0L : 0x40L;
                } else {
                    dirtyFlags |= (!visibleFlag && visibleFlag) ? 0x0L : 0x20L;
                }
            }

            // visibleFlag ? View.VISIBLE : View.GONE
            labelTextVisibleV = ((visibleFlag) ? (View.VISIBLE) : (View.GONE));
        }
        // 0x16 is 0x10 | 0x4 | 0x2, so a hasReplies change (0x1 or 0x8) skips the text read and
        // leaves tagText untouched.
        if (((dirtyFlags & 0x16L) != 0)) {


            if (item != null) {
                // read item.replyCountText
                label = item.replyCountText;
            }
            updateRegistration(1, label);


            if (label != null) {
                // read item.replyCountText.value
                labelText = label.getValue();
            }
        }
        if ((dirtyFlags & 0x16L) != 0) {
            // A null item or a null value passes null text.
            TextBindingAdapter.setText(this.tagText, labelText);
        }
        if ((dirtyFlags & 0x1dL) != 0) {
            // Example: a hasReplies value of true gives VISIBLE; false or a missing field gives
            // GONE.
            this.labelText.setVisibility(labelTextVisibleV);
        }
    }

}
