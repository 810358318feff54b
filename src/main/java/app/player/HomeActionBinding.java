package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.bangumi.ui.page.entrance.holder.HomeActionHolder;

/**
 * One function entrance of the home page (layout bangumi_item_home_action): the action's icon and
 * title; a tap reports and opens the action. Dirty bits: 0x1 icon, 0x2 title, 0x4 view model, 0x8
 * all.
 */
public class HomeActionBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final SparseIntArray VIEWS_WITH_IDS = null;

    @NonNull
    public final LinearLayout actionRoot;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final TextView titleView;

    @Nullable
    protected HomeActionHolder viewModel;

    private long dirtyFlags = -1L;

    public HomeActionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, INCLUDES, VIEWS_WITH_IDS));
    }

    private HomeActionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Observable slot 0 is viewModel.icon and slot 1 is viewModel.title.
        super(bindingComponent, root, 2);
        this.actionRoot = (LinearLayout) bindings[0];
        this.iconView = (ImageView) bindings[1];
        this.titleView = (TextView) bindings[2];
        this.actionRoot.setTag(null);
        this.iconView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        this.actionRoot.setOnClickListener(v -> {
            HomeActionHolder model = this.viewModel;
            if (model != null) {
                model.onClick();
            }
        });
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((HomeActionHolder) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable HomeActionHolder viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Nullable
    public HomeActionHolder getViewModel() {
        return viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if ((localFieldId == 0 || localFieldId == 1) && fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= localFieldId == 0 ? 0x1L : 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        HomeActionHolder model = this.viewModel;
        ObservableField<String> icon = model != null ? model.getIcon() : null;
        ObservableField<String> title = model != null ? model.getTitle() : null;
        if ((flags & 0xdL) != 0) {
            updateRegistration(0, icon);
            String url = icon != null ? icon.get() : null;
            if (url != null && !url.isEmpty()) {
                iconView.setImageURI(Uri.parse(url));
            }
        }
        if ((flags & 0xeL) != 0) {
            updateRegistration(1, title);
            titleView.setText(title != null ? title.get() : null);
        }
    }
}
