/*
 * Base binding that holds a ProducerListViewModel for the data binding layer. Subclasses assign
 * the field in setHolder, and getHolder returns whatever was last stored there.
 */
package app.player;

import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.bangumi.ui.page.entrance.holder.ProducerListViewModel;

public abstract class HolderBinding extends ViewDataBinding {
    protected ProducerListViewModel holder;
    
    protected HolderBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
    
    public abstract void setHolder(@Nullable ProducerListViewModel holder);

    
    @Nullable
    
    public ProducerListViewModel getHolder() {
    
        return holder;
    
    }
}
