/*
 * Base binding that keeps two things: the ScalableImageView that ImageSectionBinding passes in
 * from slot 1 of its mapped views, and the ProducerItemViewModel holder that ImageSectionBinding's
 * setHolder stores and getHolder returns.
 */
package app.player;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.bangumi.ui.page.entrance.holder.ProducerItemViewModel;
import com.bilibili.lib.image.ScalableImageView;

public abstract class ImageHolderBinding extends ViewDataBinding {
    @NonNull
    public final ScalableImageView image;
    protected ProducerItemViewModel holder;
    
    protected ImageHolderBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount,
                                 ScalableImageView image) {
        super(bindingComponent, root, localFieldCount);
        this.image = image;
    }
    
    public abstract void setHolder(@Nullable ProducerItemViewModel holder);

    
    @Nullable
    
    public ProducerItemViewModel getHolder() {
    
        return holder;
    
    }
}
