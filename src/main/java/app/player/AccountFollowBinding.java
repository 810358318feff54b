package app.player;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.biligame.viewmodel.AccountFollowViewModel;

/**
 * Base binding that holds the layout's views, fixed at construction. title and viewModel change
 * only through the abstract setters, which the implementation uses to mark which views to rebind.
 */
public abstract class AccountFollowBinding extends ViewDataBinding {
    @NonNull
    public final ImageView backIcon;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView followButton;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final ViewPager viewPager;
    protected String title;
    protected AccountFollowViewModel viewModel;

    protected AccountFollowBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView backIcon, Toolbar toolbar, TextView followButton, TextView titleView, ViewPager viewPager) {
        super(bindingComponent, root, localFieldCount);
        this.backIcon = backIcon;
        this.toolbar = toolbar;
        this.followButton = followButton;
        this.titleView = titleView;
        this.viewPager = viewPager;
    }

    /** The owner that the layout's LiveData are observed with (the served data binding library predates LiveData). */
    private LifecycleOwner lifecycleOwner;
    private final SparseArray<LiveData<Object>> liveDatas = new SparseArray<>();
    private final SparseArray<Observer<Object>> observers = new SparseArray<>();

    public void setLifecycleOwner(@Nullable LifecycleOwner owner) {
        lifecycleOwner = owner;
        for (int i = 0; i < liveDatas.size(); i++) {
            observe(liveDatas.keyAt(i), liveDatas.valueAt(i));
        }
    }

    @Nullable
    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /**
     * Observes the LiveData of the layout's field localFieldId in place of the one before: a new
     * value marks the field changed and rebinds. False when it is the one already observed.
     */
    @SuppressWarnings("unchecked")
    protected boolean updateLiveDataRegistration(int localFieldId, @Nullable LiveData<?> liveData) {
        LiveData<Object> old = liveDatas.get(localFieldId);
        if (old == liveData) {
            return false;
        }
        if (old != null && observers.get(localFieldId) != null) {
            old.removeObserver(observers.get(localFieldId));
        }
        liveDatas.remove(localFieldId);
        observers.remove(localFieldId);
        if (liveData != null) {
            liveDatas.put(localFieldId, (LiveData<Object>) liveData);
            observe(localFieldId, (LiveData<Object>) liveData);
        }
        return true;
    }

    private void observe(final int localFieldId, final LiveData<Object> liveData) {
        if (lifecycleOwner == null) {
            return;
        }
        Observer<Object> previous = observers.get(localFieldId);
        if (previous != null) {
            liveData.removeObserver(previous);
        }
        Observer<Object> observer = value -> {
            if (onFieldChange(localFieldId, liveData, BR._all)) {
                requestRebind();
            }
        };
        observers.put(localFieldId, observer);
        liveData.observe(lifecycleOwner, observer);
    }

    public abstract void setTitle(@Nullable String title);

    public abstract void setViewModel(@Nullable AccountFollowViewModel viewModel);
}
