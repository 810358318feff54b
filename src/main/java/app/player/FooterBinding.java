/*
 * Abstract binding for a list footer holding a progress bar, the footer's LinearLayout root and a
 * text view, with a nullable LoadMoreState model; FooterLoadingBinding fills and observes them.
 */
package app.player;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.bangumi.ui.widget.LoadMoreState;
import com.bilibili.magicasakura.widgets.TintProgressBar;

public abstract class FooterBinding extends ViewDataBinding {
	// views
	@NonNull
	public final TintProgressBar progressBar;
	@NonNull
	public final LinearLayout footerRoot;
	@NonNull
	public final TextView footerText;

	// variables
	@Nullable
	protected LoadMoreState viewModel;

	protected FooterBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
		, TintProgressBar progressBar
		, LinearLayout footerRoot
		, TextView footerText
	) {
		super(bindingComponent, root, localFieldCount);
		this.progressBar = progressBar;
		this.footerRoot = footerRoot;
		this.footerText = footerText;

	}

	/**
	 * In FooterLoadingBinding this stores the model, marks it dirty and requests a rebind.
	 */
	public abstract void setViewModel(@Nullable LoadMoreState viewModel);
}
