/*
 * Base binding for a layout with one TintImageView and an OperationClickHandler holder. The
 * subclass constructor hands in the view, which is exposed as iconView. Subclasses store the
 * holder in setHolder, and getHolder returns the last value stored.
 */
package app.player;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.bangumi.ui.page.entrance.holder.OperationClickHandler;
import com.bilibili.magicasakura.widgets.TintImageView;

public abstract class IconHolderBinding extends ViewDataBinding {
    @NonNull
    public final TintImageView iconView;
    protected OperationClickHandler holder;
    
    protected IconHolderBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount,
                                TintImageView iconView) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconView;
    }
    
    public abstract void setHolder(@Nullable OperationClickHandler holder);

    
    @Nullable
    
    public OperationClickHandler getHolder() {
    
        return holder;
    
    }
}
