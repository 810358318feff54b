/*
 * Abstract binding base holding four view references, passed in by a subclass constructor, and a
 * view model slot that subclasses fill through setViewModel.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class CommentBindingBase extends ViewDataBinding {

    /**
     * Read by subclasses when they bind; may be null.
     */
    protected CommentItemViewModel viewModel;
    @NonNull public final FrameLayout container;
    @NonNull public final TextView badge;
    @NonNull public final TextView nameText;
    @NonNull public final TextView contentText;

    /**
     * localFieldCount goes to ViewDataBinding as the number of observable registration slots;
     * PrimaryCommentBlockedBinding passes 3.
     */
    protected CommentBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount, FrameLayout container, TextView badge, TextView nameText, TextView contentText) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.badge = badge;
        this.nameText = nameText;
        this.contentText = contentText;
    }

    public abstract void setViewModel(@Nullable CommentItemViewModel viewModel);
}
