/*
 * Abstract base holding the tagText view and the ReplyCountModel that a subclass's setItem stores
 * and its binding pass reads; CommentReplyBinding2 is the concrete subclass shown, binding reply
 * count text and visibility.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.magicasakura.widgets.TintTextView;

public abstract class CommentTagBinding2 extends ViewDataBinding {
    @NonNull
    public final TintTextView tagText;
    protected ReplyCountModel viewModel;

    protected CommentTagBinding2(DataBindingComponent bindingComponent, View root, int localFieldCount
            , TintTextView tagText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.tagText = tagText;
    }

    public abstract void setItem(@Nullable ReplyCountModel item);

}
