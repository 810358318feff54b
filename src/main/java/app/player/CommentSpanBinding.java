/*
 * Declares a binding with no public views for a folded item, bound to a PrimaryFoldedItemViewModel
 * in comment through the abstract setComment.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class CommentSpanBinding extends ViewDataBinding {


    protected PrimaryFoldedItemViewModel comment;

    protected CommentSpanBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
    public abstract void setComment(@Nullable PrimaryFoldedItemViewModel comment);
}
