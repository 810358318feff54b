/*
 * Abstract holder for a comment row binding: it keeps four view references handed in by a subclass
 * constructor and a CommentItemViewModel slot that the subclass's setItem fills and its binding
 * pass reads. CommentMessageBinding is the subclass shown, and it binds only timeText.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintTextView;

public abstract class CommentDividerBinding extends ViewDataBinding {
    @NonNull
    public final View divider;
    @NonNull
    public final TintTextView messageText;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView timeText;
    protected CommentItemViewModel subViewModel;

    /**
     * Views arrive in the order divider, messageText, nameText, timeText; nameText and timeText
     * are both TextView, so swapping them would still compile.
     */
    protected CommentDividerBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , View divider, TintTextView messageText, TextView nameText, TextView timeText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.divider = divider;
        this.messageText = messageText;
        this.nameText = nameText;
        this.timeText = timeText;
    }

    public abstract void setItem(@Nullable CommentItemViewModel item);

}
