/*
 * Holds typed references to twelve views of an entrance item layout, plus the view model bound to
 * them, for concrete binding subclasses to build on. Each view field is final and is set once by
 * the protected constructor. Reading the view model is shared here, while setting it is left
 * abstract so that each subclass decides how a new model triggers a rebind.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bilibili.bangumi.ui.widget.BadgeTextView;
import com.bilibili.bangumi.ui.widget.RoundFrameLayout;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public abstract class EntranceItemBindingBase extends ViewDataBinding {
	@NonNull
	public final BadgeTextView badge;
	@NonNull
	public final TintTextView title;
	@NonNull
	public final ScalableImageView cover;
	@NonNull
	public final TintTextView subtitle;
	@NonNull
	public final TextView label;
	@NonNull
	public final FrameLayout container;
	@NonNull
	public final StaticImageView thumbnail;
	@NonNull
	public final SimpleDraweeView avatar;
	@NonNull
	public final RoundFrameLayout roundContainer;
	@NonNull
	public final TintTextView tag;
	@NonNull
	public final TintTextView score;
	@NonNull
	public final TintTextView followButton;
	/**
	 * The constructor leaves this unset, so getViewModel returns null until the field is assigned.
	 */
	protected EntranceViewModel viewModel;

	/**
	 * localFieldCount goes straight to ViewDataBinding as the number of observable slots. The view
	 * arguments come in the same order as the fields they fill.
	 */
	protected EntranceItemBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount, BadgeTextView badge, TintTextView title, ScalableImageView cover, TintTextView subtitle, TextView label, FrameLayout container, StaticImageView thumbnail, SimpleDraweeView avatar, RoundFrameLayout roundContainer, TintTextView tag, TintTextView score, TintTextView followButton) {
		super(bindingComponent, root, localFieldCount);
		this.badge = badge;
		this.title = title;
		this.cover = cover;
		this.subtitle = subtitle;
		this.label = label;
		this.container = container;
		this.thumbnail = thumbnail;
		this.avatar = avatar;
		this.roundContainer = roundContainer;
		this.tag = tag;
		this.score = score;
		this.followButton = followButton;
	}

	@Nullable
	public EntranceViewModel getViewModel() {
		return this.viewModel;
	}

	public abstract void setViewModel(@Nullable EntranceViewModel viewModel);
}
