/*
 * Abstract base that holds the avatar and name views of a notice row plus the NoticeViewModel a
 * subclass stores in setCommentItem; CommentUserBinding fills these views and binds them.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bilibili.app.comm.comment2.comments.viewmodel.NoticeViewModel;
import com.bilibili.magicasakura.widgets.TintImageView;

public abstract class CommentFooterBinding extends ViewDataBinding {
    @NonNull
    public final TintImageView avatar;
    @NonNull
    public final TextView name;
    protected NoticeViewModel viewModel;

    /**
     * avatar comes before name, and subclasses must pass them in this order.
     */
    protected CommentFooterBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , TintImageView avatar, TextView name
    ) {
        super(bindingComponent, root, localFieldCount);
        this.avatar = avatar;
        this.name = name;
    }

    public abstract void setCommentItem(@Nullable NoticeViewModel commentItem);

}
