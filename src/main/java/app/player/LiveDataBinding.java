package app.player;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;

/**
 * A binding whose layout reads LiveData (AccountFollowBinding, RankItemBinding): the generated
 * code registers each one with updateLiveDataRegistration and the holder gives the owner to
 * observe them with (setLifecycleOwner).
 */
public abstract class LiveDataBinding extends ViewDataBinding {

    protected LiveDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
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
}
