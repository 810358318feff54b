/*
 * Binds an entrance item layout to an OperationClickHandler: a LinearLayout container that passes
 * clicks on to the handler, and an icon that rotates while the handler's loading flag is true.
 * Setting the handler, a change of the loading ObservableBoolean, or invalidateAll each OR a bit
 * into dirtyFlags and request a rebind. executeBindings then takes and clears those bits under the
 * lock, re-reads holder.getLoading(), registers it as local field 0 and applies the rotation. The
 * click listener is attached only on a full invalidate, and onItemClick reads whichever holder is
 * current at click time.
 */
package app.player;

import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.bangumi.ui.page.entrance.holder.LoadingAnimator;
import com.bilibili.bangumi.ui.page.entrance.holder.OperationClickHandler;
import com.bilibili.magicasakura.widgets.TintImageView;

public class EntranceItemBinding3 extends IconHolderBinding implements RankClickListener.ItemClickHandler  {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

	@Nullable
	private static final SparseIntArray VIEWS_WITH_IDS = null;

	// views
	@NonNull
	private final LinearLayout container;

	// listeners
	@Nullable
	private final View.OnClickListener callback;

	// General
	private long dirtyFlags = -1L;

	public EntranceItemBinding3(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
		// mapBindings gathers the layout's two views into an array: index 0 is the root container,
		// index 1 the icon handed to the superclass.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 2, INCLUDES, VIEWS_WITH_IDS));
	}

	private EntranceItemBinding3(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// One observable local field, slot 0, which holds the handler's loading flag.
		super(bindingComponent, root, 1
			, (TintImageView) bindings[1]
		);

		this.container = (LinearLayout) bindings[0];

		this.container.setTag(null);
		this.iconView.setTag(null);

		setRootTag(root);

		// listeners
		this.callback = new RankClickListener(this, 1);

		// general
		this.invalidateAll();
	}

	/**
	 * Marks every binding dirty and schedules a rebind.
	 */
	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Bit 0x4 alone stands for a full invalidate; in executeBindings it triggers both the
			// click listener and the rotation.
			dirtyFlags = 0x4L;
		}
		requestRebind();
	}

	/**
	 * Determines if there are any fields that are currently dirty.
	 */
	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			return dirtyFlags != 0;
		}
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		if (BR.holder == variableId) {
			setHolder((OperationClickHandler) variable);
			return true;
		}
		return false;
	}

	@Override
	public void setHolder(@Nullable OperationClickHandler holder) {
		this.holder = holder;
		synchronized(this) {
			// Bit 0x2 marks a new holder, which makes executeBindings re-read and re-register its
			// loading flag.
			dirtyFlags |= 0x2L;
		}
		notifyPropertyChanged(BR.holder);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0 :
				// Slot 0 is the loading observable registered in executeBindings.
				return onLoadingChanged((ObservableBoolean) object, fieldId);
		}
	    return false;
	}

	private boolean onLoadingChanged(ObservableBoolean object, int fieldId) {
		// BR._all is the id an observable field reports when its value changes; any other id
		// returns false, so no rebind is requested.
		if (fieldId == BR._all) {
			synchronized (this) {
				this.dirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			// Copying and clearing in one locked step means a change that arrives during the
			// rebind sets fresh bits for the next pass instead of being lost.
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}

		boolean loadingGet = false;
		OperationClickHandler holder = this.holder;
		ObservableBoolean loading = null;

		// 0x7 covers all three bits. With a null holder, loading stays null, slot 0 is
		// unregistered and loadingGet stays false, so the icon stops rotating.
		if ((dirtyFlags & 0x7L) != 0) {
			// read holder.loading
			loading = holder!=null?holder.getLoading():null;
			updateRegistration(0, loading);


			if (loading != null) {
				// read holder.loading.get()
				loadingGet = loading.get();
			}
		}
		if ((dirtyFlags & 0x4L) != 0) {
			this.container.setOnClickListener(callback);
		}
		if ((dirtyFlags & 0x7L) != 0) {
			LoadingAnimator.setRotating(this.iconView, loadingGet);
		}
	}

	// callback impls
	@Override
	public final void onItemClick(int position, View view) {
		// holder != null
		boolean holderJavaLangObjectNull = false;
		// localize the holder for thread safety
		OperationClickHandler holder = this.holder;



		holderJavaLangObjectNull = (holder) != (null);
		// A click while no holder is set is ignored.
		if (holderJavaLangObjectNull) {



			holder.onClick();
		}
	}
}
