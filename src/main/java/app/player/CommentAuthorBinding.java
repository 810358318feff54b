/*
 * Declares the binding for a single name label tied to a ManuscriptViewModel stored in viewModel;
 * a subclass provides nameView through the constructor and implements setViewModel.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.magicasakura.widgets.TintTextView;

public abstract class CommentAuthorBinding extends ViewDataBinding {


    protected com.bilibili.app.comm.comment2.comments.viewmodel.ManuscriptViewModel viewModel;

    protected CommentAuthorBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TintTextView nameView) {
        super(bindingComponent, root, localFieldCount);
        this.nameView = nameView;
    }
    @NonNull
    public final TintTextView nameView;
    public abstract void setViewModel(@Nullable com.bilibili.app.comm.comment2.comments.viewmodel.ManuscriptViewModel viewModel);
}
