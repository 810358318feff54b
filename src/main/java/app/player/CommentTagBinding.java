/*
 * Declares the binding for a single tag label driven by a CommandViewModel held in model; a
 * subclass passes tagView to the constructor and implements setModel.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.magicasakura.widgets.TintTextView;

public abstract class CommentTagBinding extends ViewDataBinding {


    protected CommandViewModel model;

    protected CommentTagBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TintTextView tagView) {
        super(bindingComponent, root, localFieldCount);
        this.tagView = tagView;
    }
    @NonNull
    public final TintTextView tagView;
    /**
     * The model may be null.
     */
    public abstract void setModel(@Nullable CommandViewModel model);
}
