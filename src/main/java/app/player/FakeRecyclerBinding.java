/*
 * Declares the binding whose only view is a FakeRecyclerView, driven by the app.player
 * CommentItemViewModel in comment; a subclass passes the view in and implements setComment.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.app.comm.comment2.widget.FakeRecyclerView;

public abstract class FakeRecyclerBinding extends ViewDataBinding {


    protected CommentItemViewModel comment;

    protected FakeRecyclerBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, FakeRecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
    }
    @NonNull
    public final FakeRecyclerView recyclerView;
    /**
     * Null is accepted as the model.
     */
    public abstract void setComment(@Nullable CommentItemViewModel comment);
}
