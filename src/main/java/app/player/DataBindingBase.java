package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.bangumi.ui.page.entrance.holder.HomeActionsViewModel;

/**
 * The home page's function-entrance row (layout bangumi_item_home_actions): its view model, the
 * actions that EntranceItemBinding lays out in the row.
 */
public abstract class DataBindingBase extends ViewDataBinding {
    @Nullable
    protected HomeActionsViewModel holder;

    protected DataBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setHolder(@Nullable HomeActionsViewModel holder);

    @Nullable
    public HomeActionsViewModel getHolder() {
        return holder;
    }
}
