/*
 * Binds a row of producers to a ProducerListViewModel by handing four of its observables, together
 * with the root LinearLayout, to ProducerRowBinder.bindProducers. setHolder, invalidateAll and a
 * change to any registered observable each set a dirty bit and request a rebind. Whenever any bit
 * is set, executeBindings re-reads and re-registers all four observables. It then makes one
 * bindProducers call with the producer list, the navigator value, the position and the page name.
 */
package app.player;

import android.databinding.ObservableArrayList;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.bangumi.data.page.entrance.Producer;
import com.bilibili.bangumi.ui.page.entrance.EntranceView;
import com.bilibili.bangumi.ui.page.entrance.holder.ProducerListViewModel;
import com.bilibili.bangumi.ui.page.entrance.holder.ProducerRowBinder;

public class ProducerListBinding extends HolderBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    
    /**
     * Bits: 1 pageName, 2 navigator, 4 producers, 8 position (local fields 0 to 3), 16 new holder,
     * 32 full rebind. The -1 start value is replaced by 32 when the constructor calls
     * invalidateAll.
     */
    private long dirtyFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;
    
    public ProducerListBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There is one view slot, the root layout, found by tag because viewsWithIds is null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includes, viewsWithIds));
    }
    
    private ProducerListBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] boundView) {
        // Reserves four local fields, one for each observable registered in executeBindings.
        super(bindingComponent, root, 4);
        rootLayout = (LinearLayout) boundView[0];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags with 32. Like any other bit, it falls inside mask 63 and leads to
            // the one full pass.
            dirtyFlags = 32L;
        }
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            boolean result;
            if (dirtyFlags != 0L) {
                result = true;
            } else {
                result = false;
            }
            return result;
        }
    }
    
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.holder == variableId) {
            setHolder((ProducerListViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setHolder(@Nullable ProducerListViewModel holder) {
        this.holder = holder;
        synchronized (this) {
            dirtyFlags |= 16L;
        }
        notifyPropertyChanged(BR.holder);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result;
        switch (localFieldId) {
            case 0:
                result = onTitleChanged((ObservableField<String>) object, fieldId);
                break;
            case 1:
                result = onHeaderChanged((ObservableField<EntranceView>) object, fieldId);
                break;
            case 2:
                result = onProducersChanged((ObservableArrayList<Producer>) object, fieldId);
                break;
            case 3:
                result = onCountChanged((ObservableInt) object, fieldId);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    
    private boolean onTitleChanged(ObservableField<String> title, int fieldId) {
        boolean result = true;
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 1L;
            }
        } else {
            result = false;
        }
        return result;
    }
    
    private boolean onHeaderChanged(ObservableField<EntranceView> header, int fieldId) {
        boolean result = true;
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 2L;
            }
        } else {
            result = false;
        }
        return result;
    }
    
    private boolean onProducersChanged(ObservableArrayList<Producer> producers, int fieldId) {
        boolean result = true;
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 4L;
            }
        } else {
            result = false;
        }
        return result;
    }
    
    private boolean onCountChanged(ObservableInt count, int fieldId) {
        boolean result = true;
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 8L;
            }
        } else {
            result = false;
        }
        return result;
    }
    
    @Override
    protected void executeBindings() {
        // Every bit leads to the same full pass. All four observables are read even when only one
        // changed, and bindProducers receives all of them in a single call.
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ProducerListViewModel holder = this.holder;
        String holderPageNameString = null;
        ObservableField<String> holderPageName = null;
        ObservableField<EntranceView> holderNavigator = null;
        EntranceView holderNavigatorEntranceView = null;
        ObservableInt holderPosition = null;
        ObservableArrayList<Producer> holderProducers = null;
        int holderPositionInteger = 0;
        if ((dirtyFlags & 63L) != 0L) {
            if (holder != null) {
                holderPageName = holder.getPageName();
                holderNavigator = holder.getNavigator();
                holderProducers = holder.getProducers();
                holderPosition = holder.getPosition();
            }
            // Registering all four, including null ones, keeps the ids aligned with onFieldChange
            // and drops registrations left from an earlier holder.
            updateRegistration(0, holderPageName);
            updateRegistration(1, holderNavigator);
            updateRegistration(2, holderProducers);
            updateRegistration(3, holderPosition);
            
            // A missing holder or observable reads as null, or as 0 for the position.
            holderPageNameString = (holderPageName != null) ? holderPageName.get() : null;
            holderNavigatorEntranceView = (holderNavigator != null) ? holderNavigator.get() : null;
            holderPositionInteger = (holderPosition != null) ? holderPosition.get() : 0;
        }
        // This is the same 63 mask as above, so the row is rebuilt on every rebind, even one
        // caused only by a change to position.
        if ((dirtyFlags & 63L) != 0L) {
            ProducerRowBinder.bindProducers(this.rootLayout, holderProducers, holderNavigatorEntranceView,
                                            holderPositionInteger, holderPageNameString);
        }
    }
}
