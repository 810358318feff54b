/*
 * Updates the follow-screen views by tracking in a bit mask what has changed and then applying
 * only the matching view updates. The setters and the observed followed LiveData each set a bit
 * under the object's lock and request a rebind. executeBindings later takes and clears the mask,
 * re-reads the LiveData if needed, and pushes the follow state and title into their views. The
 * bits are 0x1 for the followed value, 0x2 for the title, 0x4 for the view model and 0x8 for full
 * invalidation.
 */
package app.player;

import android.arch.lifecycle.MutableLiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.biligame.viewmodel.AccountFollowViewModel;

public class AccountFollowBindingImpl extends AccountFollowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(AppResources6.IdRes2.toolbar, 3);
        sViewsWithIds.put(AppResources6.IdRes2.iv_toolbar_back, 4);
        sViewsWithIds.put(AppResources6.IdRes2.view_pager, 5);
    }

    @NonNull
    private final LinearLayout container;

    /**
     * Starts with every bit set until the constructor's invalidateAll narrows it to 0x8.
     */
    private long mDirtyFlags = -1;

    public AccountFollowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // mapBindings fills an array of six views, indexed by the slot numbers used below.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds));
    }

    private AccountFollowBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // One local field is tracked: the followed LiveData, which executeBindings registers as
        // field 0.
        super(bindingComponent, view, 1
                , (ImageView) bindings[4], (Toolbar) bindings[3], (TextView) bindings[1], (TextView) bindings[2], (ViewPager) bindings[5]);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.followButton.setTag(null);
        this.titleView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 falls inside both masks that executeBindings tests, so every binding runs.
                mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.title == variableId) {
            setTitle((String) variable);
            return true;
        } else if (BR.viewModel == variableId) {
            setViewModel((com.bilibili.biligame.viewmodel.AccountFollowViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.title = title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable AccountFollowViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLiveData((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLiveData(MutableLiveData<Boolean> ViewModelLiveData, int fieldId) {
        // A new value of the LiveData (BR._all) marks bit 0x1; other field ids are ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is read and reset under the lock, so changes that arrive during binding set
            // fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = this.title;
        boolean viewModelFollowed = false;
        com.bilibili.biligame.viewmodel.AccountFollowViewModel viewModel = this.viewModel;
        // 0xd covers the followed value, the view model and full invalidation. For example,
        // setTitle alone sets 0x2, which skips this block and leaves the follow button untouched.
        if ((dirtyFlags & 0xdL) != 0) {
            // read viewModel.followed
            MutableLiveData<java.lang.Boolean> viewModelFollowed1 = null;
            if (viewModel != null) {
                // read viewModel.getFollowed()
                viewModelFollowed1 = viewModel.getFollowed();
            }
            // Re-registers field 0 on the current LiveData so its changes reach onFieldChange, and
            // passing null drops the earlier observation.
            updateLiveDataRegistration(0, viewModelFollowed1);
            // A null view model, LiveData or value unboxes to false.
            viewModelFollowed = ViewDataBinding.safeUnbox(viewModelFollowed1 != null ? viewModelFollowed1.getValue() : (Boolean) null);
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {
            WatchButtonBinder.bindWatchState(this.followButton, viewModelFollowed);
        }
        // 0xa is the title bit plus full invalidation, so a view model change alone leaves the
        // title as it is.
        if ((dirtyFlags & 0xaL) != 0) {
            TextBindingAdapter.setText(this.titleView, title);
        }
    }
}
