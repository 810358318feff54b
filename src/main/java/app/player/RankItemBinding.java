/*
 * Abstract binding for a rank list item. It keeps final references to a badge, a scalable cover
 * image, an icon and four text views for rank, title, subtitle and score, plus a nullable
 * RankItemViewModel. It extends LiveDataBinding; subclasses supply the views and implement
 * setViewModel.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bangumi.ui.page.rank.holder.RankItemViewModel;
import com.bilibili.bangumi.ui.widget.BadgeTextView;
import com.bilibili.lib.image.ScalableImageView;

public abstract class RankItemBinding extends LiveDataBinding {
	// views
	@NonNull
	public final BadgeTextView badge;
	@NonNull
	public final ScalableImageView cover;
	@NonNull
	public final ImageView icon;
	@NonNull
	public final TextView rankText;
	@NonNull
	public final TextView titleText;
	@NonNull
	public final TextView subtitleText;
	@NonNull
	public final TextView scoreText;

	// variables
	@Nullable
	protected RankItemViewModel viewModel;

	/**
	 * Views are stored exactly as passed, and localFieldCount goes to the superclass unchanged.
	 */
	protected RankItemBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
		, BadgeTextView badge
		, ScalableImageView cover
		, ImageView icon
		, TextView rankText
		, TextView titleText
		, TextView subtitleText
		, TextView scoreText
	) {
		super(bindingComponent, root, localFieldCount);
		this.badge = badge;
		this.cover = cover;
		this.icon = icon;
		this.rankText = rankText;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.scoreText = scoreText;

	}

	/**
	 * The viewModel field stays null until an implementation assigns it; this class offers no
	 * getter for it.
	 */
	public abstract void setViewModel(@Nullable RankItemViewModel viewModel);
}
