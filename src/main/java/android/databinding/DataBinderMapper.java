package android.databinding;

import android.view.View;

/**
 * The app's binder mapper, which the data binding compiler writes and DataBindingUtil creates:
 * it hands a layout to the mapper of the module that holds it. Each module's mapper extends this
 * class; a module whose binding layouts join the build adds its mapper's name to MODULES.
 */
public class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    private static final String[] MODULES = {
            "app.player.CommentBinderMapper",
            "app.player.BangumiDataBinderMapper",
            "app.player.GameDataBinderMapper",
    };

    private static DataBinderMapper[] modules;

    private static synchronized DataBinderMapper[] modules() {
        if (modules == null) {
            java.util.List<DataBinderMapper> list = new java.util.ArrayList<>();
            for (String name : MODULES) {
                try {
                    list.add((DataBinderMapper) Class.forName(name).newInstance());
                } catch (ReflectiveOperationException e) {
                    // the module is not in this build
                }
            }
            modules = list.toArray(new DataBinderMapper[0]);
        }
        return modules;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        for (DataBinderMapper module : modules()) {
            ViewDataBinding binding = module.getDataBinder(component, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        for (DataBinderMapper module : modules()) {
            ViewDataBinding binding = module.getDataBinder(component, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public int getLayoutId(String tag) {
        for (DataBinderMapper module : modules()) {
            int id = module.getLayoutId(tag);
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    /** The name of a bindable property id of BR. */
    public String convertBrIdToString(int id) {
        for (java.lang.reflect.Field field : app.player.BR.class.getFields()) {
            try {
                if (field.getInt(null) == id) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
