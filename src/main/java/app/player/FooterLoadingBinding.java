/*
 * Drives a load-more footer from a LoadMoreState: the progress bar shows while hasMore is true,
 * the text shows a loading, error or no-more message picked from count, and tapping the footer
 * root calls loadMore. The count ObservableInt and the hasMore ObservableBoolean are registered as
 * local fields 0 and 1. Their changes, a new model and invalidateAll set bits 0x1, 0x2, 0x4 and
 * 0x8 in dirtyFlags. executeBindings takes and clears those bits, recomputes only the views whose
 * inputs are dirty, and records the branch each condition took in higher bits of its local copy.
 */
package app.player;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.bangumi.ui.widget.LoadMoreState;
import com.bilibili.magicasakura.widgets.TintProgressBar;

public class FooterLoadingBinding extends FooterBinding implements RankClickListener.ItemClickHandler  {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

	@Nullable
	private static final SparseIntArray VIEWS_WITH_IDS = null;

	// listeners
	@Nullable
	private final View.OnClickListener callback;

	// General
	private long dirtyFlags = -1L;

	public FooterLoadingBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
		// Three views are mapped: index 0 is the footer root, 1 the progress bar and 2 the text.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 3, INCLUDES, VIEWS_WITH_IDS));
	}

	private FooterLoadingBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Two observable slots: 0 for count, 1 for hasMore.
		super(bindingComponent, root, 2
			, (TintProgressBar) bindings[1]
			, (LinearLayout) bindings[0]
			, (TextView) bindings[2]
		);

		this.progressBar.setTag(null);
		this.footerRoot.setTag(null);
		this.footerText.setTag(null);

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
			// 0x8 falls inside both the 0xd and 0xe masks, so a full invalidate rebinds every view
			// and attaches the click listener.
			dirtyFlags = 0x8L;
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
		if (BR.viewModel == variableId) {
			setViewModel((LoadMoreState) variable);
			return true;
		}
		return false;
	}

	@Override
	public void setViewModel(@Nullable LoadMoreState viewModel) {
		this.viewModel = viewModel;
		synchronized(this) {
			// 0x4 is in both the 0xd and 0xe masks, so a new model re-reads and re-registers both
			// observables.
			dirtyFlags |= 0x4L;
		}
		notifyPropertyChanged(BR.viewModel);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0 :
				return onCountChanged((ObservableInt) object, fieldId);
			case 1 :
				// Slot 1 is the hasMore observable registered in executeBindings.
				return onLoadingChanged((ObservableBoolean) object, fieldId);
		}
	    return false;
	}

	private boolean onCountChanged(ObservableInt object, int fieldId) {
		if (fieldId == BR._all) {
			synchronized (this) {
				this.dirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	private boolean onLoadingChanged(ObservableBoolean object, int fieldId) {
		if (fieldId == BR._all) {
			synchronized (this) {
				this.dirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = this.dirtyFlags;
			// Taken and cleared under the lock so that bits set during this pass trigger another
			// one.
			this.dirtyFlags = 0;
		}
		LoadMoreState viewModel = this.viewModel;
		boolean countGetEq0 = false;
		ObservableInt count = null;
		int viewModelHasMoreViewVISIBLEViewGONE = 0;
		int countGet = 0;

		if ((dirtyFlags & 0xfL) != 0) {


			// 0xd = 0x1|0x4|0x8: count changed, the model changed, or a full invalidate. A hasMore
			// change alone (0x2) skips this block and leaves the text as it is.
			if ((dirtyFlags & 0xdL) != 0) {
				// read viewModel.count
				if (viewModel != null) {
					count = viewModel.getCount();
				}
				// A null model registers null, which drops any earlier count listener; countGet
				// then stays 0, so the loading text is shown.
				updateRegistration(0, count);


				if (count != null) {
					// read viewModel.count.get()
					countGet = count.get();
				}


				// a count of 0 shows the loading text
				countGetEq0 = (countGet) == (0);
				if((dirtyFlags & 0xdL) != 0) {
					if(countGetEq0) {
							// 0x20 records count == 0 and 0x10 count != 0; only 0x10 is tested
							// below, to choose between the error and the no-more text.
							dirtyFlags |= 0x20L;
					}
					else {
							dirtyFlags |= 0x10L;
					}
				}
			}
			// 0xe = 0x2|0x4|0x8: hasMore changed, the model changed, or a full invalidate.
			if ((dirtyFlags & 0xeL) != 0) {
				ObservableBoolean hasMore;
				// read viewModel.hasMore
				if (viewModel != null) {
					hasMore = viewModel.getHasMore();
				}
				else {
					hasMore = null;
				}
				updateRegistration(1, hasMore);


				boolean viewModelHasMore;
				if (hasMore != null) {
					// read viewModel.hasMore.get()
					viewModelHasMore = hasMore.get();
				}
				else {
					// With no model or no hasMore observable, the progress bar ends up GONE.
					viewModelHasMore = false;
				}
				if((dirtyFlags & 0xeL) != 0) {
					if(viewModelHasMore) {
							dirtyFlags |= 0x80L;
					}
					else {
							dirtyFlags |= 0x40L;
					}
				}
				// read viewModel.hasMore ? View.VISIBLE : View.GONE
				viewModelHasMoreViewVISIBLEViewGONE = viewModelHasMore ? View.VISIBLE : View.GONE;
			}
		}
		String footerTextString;
		// Reached only when count was read as nonzero on this pass. Example: count 1 gives
		// footer_error, count 5 gives footer_no_more.
		if ((dirtyFlags & 0x10L) != 0) {
			// read count.get() == 1
			boolean countGetEq1 = (countGet) == (1);
			if((dirtyFlags & 0x10L) != 0) {
				if(countGetEq1) {
						dirtyFlags |= 0x200L;
				}
				else {
						dirtyFlags |= 0x100L;
				}
			}
			// read count.get() == 1 ? @string/footer_error : @string/footer_no_more
			footerTextString = countGetEq1 ? footerText.getResources().getString(R.string.footer_error)
				: footerText.getResources().getString(R.string.footer_no_more);
		}
		else {
			footerTextString = null;
		}
		// A count of 0 replaces the value with footer_loading. When the count inputs are not dirty
		// the text is null, and the setText below is skipped by the same mask.
		if ((dirtyFlags & 0xdL) != 0) {
			if (countGetEq0) {
				// read count.get() == 0 ? @string/footer_loading
				footerTextString = footerText.getResources().getString(R.string.footer_loading);
			}
		}
		else {
			footerTextString = null;
		}
		if ((dirtyFlags & 0xeL) != 0) {
			// GONE rather than INVISIBLE, so the bar takes no space once there is nothing more to
			// load.
			this.progressBar.setVisibility(viewModelHasMoreViewVISIBLEViewGONE);
		}
		if ((dirtyFlags & 0x8L) != 0) {
			// Attached only on a full invalidate, which the constructor performs once.
			this.footerRoot.setOnClickListener(callback);
		}
		if ((dirtyFlags & 0xdL) != 0) {
			TextBindingAdapter.setText(this.footerText, footerTextString);
		}
	}

	// callback impls
	@Override
	public final void onItemClick(int position, View view) {
		// viewModel != null
		boolean viewModelJavaLangObjectNull = false;
		// localize the view model for thread safety
		LoadMoreState viewModel = this.viewModel;



		viewModelJavaLangObjectNull = (viewModel) != (null);
		// Taps before a model is set do nothing.
		if (viewModelJavaLangObjectNull) {




			viewModel.loadMore();
		}
	}
}
