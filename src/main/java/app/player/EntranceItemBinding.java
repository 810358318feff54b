/*
 * Binds a HomeActionsViewModel to a single LinearLayout root by passing the model's actions list
 * and current navigator value to HomeActionBinder.bind. A bit mask records what changed: bit 1 the
 * actions list, bit 2 the navigator field, bit 4 a new holder, bit 8 a full invalidation. Setters
 * and observable callbacks only set bits and request a rebind, and executeBindings later reads and
 * clears the mask, re-registers listeners on the holder's current observables and runs the bind.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.bangumi.data.page.entrance.HomeAction;
import com.bilibili.bangumi.ui.page.entrance.holder.HomeActionBinder;
import com.bilibili.bangumi.ui.page.entrance.holder.HomeActionsViewModel;

public class EntranceItemBinding extends DataBindingBase  {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	private static final SparseIntArray viewIds = null;
	/**
	 * Starts with every bit set, and the constructor's invalidateAll replaces it with 8 before any
	 * binding runs.
	 */
	private long mDirtyFlags = -1L;
	@NonNull
	private final LinearLayout mboundView0;

	public EntranceItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		// mapBindings looks up one view, the root, while the private constructor declares two
		// observable slots to the superclass, one for each watched field of the holder.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includes, viewIds));
	}

	private EntranceItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 2);
		this.mboundView0 = (LinearLayout) bindings[0];
		this.mboundView0.setTag((Object) null);
		this.setRootTag(root);
		this.invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			this.mDirtyFlags = 8L;
		}

		this.requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return this.mDirtyFlags != 0L;
		}
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		if (BR.holder == variableId) {
			setHolder((HomeActionsViewModel) variable);
			return true;
		}
		return false;
	}

	@Override
	public void setHolder(@Nullable HomeActionsViewModel Holder) {
		this.holder = Holder;
		synchronized (this) {
			this.mDirtyFlags |= 4L;
		}

		this.notifyPropertyChanged(BR.holder);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Slot numbers match the updateRegistration calls in executeBindings: 0 is the actions
		// list and 1 is the navigator field.
		switch (localFieldId) {
			case 0:
				return this.onChangeList((ObservableArrayList<HomeAction>) object, fieldId);
			case 1:
				return this.onChangeField((ObservableField<com.bilibili.bangumi.ui.page.entrance.EntranceView>) object, fieldId);
			default:
				return false;
		}
	}

	private boolean onChangeList(ObservableArrayList<HomeAction> List, int fieldId) {
		// Only whole-object changes mark the list dirty. Any other field id returns false and
		// triggers no rebind.
		if (fieldId == BR._all) {
			synchronized (this) {
				this.mDirtyFlags |= 1L;
			}

			return true;
		} else {
			return false;
		}
	}

	private boolean onChangeField(ObservableField<com.bilibili.bangumi.ui.page.entrance.EntranceView> Field, int fieldId) {
		if (fieldId == BR._all) {
			synchronized (this) {
				this.mDirtyFlags |= 2L;
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		// The mask is read and cleared under the lock, so a change that arrives during this bind
		// sets fresh bits and schedules another pass instead of being lost.
		synchronized (this) {
			dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0L;
		}

		HomeActionsViewModel Holder = this.holder;
		ObservableField<com.bilibili.bangumi.ui.page.entrance.EntranceView> Holder_navigator = null;
		com.bilibili.bangumi.ui.page.entrance.EntranceView Holder_navigatorGet = null;
		ObservableArrayList<HomeAction> Holder_actions = null;
		// 15 covers every dirty bit: actions, navigator, holder and invalidateAll
		if ((dirtyFlags & 15L) != 0L) {
			if (Holder != null) {
				Holder_actions = Holder.getActions();
				Holder_navigator = Holder.getNavigator();
			}

			// Registration runs even when the holder is null, which replaces the earlier listeners
			// so an old holder's list and field stop driving this view.
			this.updateRegistration(0, Holder_actions);
			this.updateRegistration(1, Holder_navigator);
			if (Holder_navigator != null) {
				Holder_navigatorGet = Holder_navigator.get();
			}
		}

		if ((dirtyFlags & 15L) != 0L) {
			// The navigator is passed as its current value, not as the field, so later changes
			// reach the view only through the bit 2 callback and another pass.
			HomeActionBinder.bind(this.mboundView0, Holder_actions, Holder_navigatorGet);
		}

	}
}
