package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * The game module's binder mapper, as the data binding compiler writes one for each module: the
 * game's binding layout, biligame_activity_dynamic (the account dynamics page), to its binding,
 * AccountFollowBindingImpl.
 */
public class GameDataBinderMapper extends android.databinding.DataBinderMapper {
    private static final String TAG_ACTIVITY_DYNAMIC = "layout/biligame_activity_dynamic_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId != AppResources6.layout.biligame_activity_dynamic) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (TAG_ACTIVITY_DYNAMIC.equals(tag)) {
            return new AccountFollowBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for biligame_activity_dynamic is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return TAG_ACTIVITY_DYNAMIC.equals(tag) ? AppResources6.layout.biligame_activity_dynamic : 0;
    }
}
