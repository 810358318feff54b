/*
 * Abstract base for a comment body binding: it keeps the ellipsizing content view plus two model
 * slots, the app.player CommentItemViewModel set through setItem and the comment2 CommentViewModel
 * set through setViewModel. In CommentEllipsisBinding only the first drives rendering; the second
 * is just stored.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.app.comm.comment2.widget.CommentSpanEllipsisTextView;

public abstract class CommentTextBinding extends ViewDataBinding {
    @NonNull
    public final CommentSpanEllipsisTextView contentText;
    protected CommentItemViewModel subViewModel;
    protected com.bilibili.app.comm.comment2.comments.viewmodel.CommentViewModel viewModel;

    protected CommentTextBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , CommentSpanEllipsisTextView contentText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.contentText = contentText;
    }

    public abstract void setItem(@Nullable CommentItemViewModel item);

    public abstract void setViewModel(@Nullable com.bilibili.app.comm.comment2.comments.viewmodel.CommentViewModel viewModel);

}
