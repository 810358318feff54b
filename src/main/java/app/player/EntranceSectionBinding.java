/*
 * Abstract data binding for a timeline entrance section: it keeps final references to a cover
 * image, five header text views, eight row layouts and four footer texts, plus a nullable
 * TimelineViewModel item. Subclasses pass the inflated views through the constructor and implement
 * setItem; getItem only returns what was stored.
 */
package app.player;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.bangumi.ui.page.entrance.holder.TimelineViewModel;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

public abstract class EntranceSectionBinding extends ViewDataBinding {
	// views
	@NonNull
	public final TintImageView cover;
	@NonNull
	public final TintTextView titleView;
	@NonNull
	public final TintTextView subtitleView;
	@NonNull
	public final TintTextView badgeView;
	@NonNull
	public final TintTextView tagView;
	@NonNull
	public final TintTextView scoreView;
	@NonNull
	public final LinearLayout rowOne;
	@NonNull
	public final LinearLayout rowTwo;
	@NonNull
	public final LinearLayout rowThree;
	@NonNull
	public final LinearLayout rowFour;
	@NonNull
	public final LinearLayout rowFive;
	@NonNull
	public final LinearLayout rowSix;
	@NonNull
	public final LinearLayout rowSeven;
	@NonNull
	public final LinearLayout rowEight;
	@NonNull
	public final TintTextView footerTextOne;
	@NonNull
	public final TintTextView footerTextTwo;
	@NonNull
	public final TintTextView footerTextThree;
	@NonNull
	public final TintTextView footerTextFour;

	// variables
	@Nullable
	protected TimelineViewModel item;

	protected EntranceSectionBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
		, TintImageView cover
		, TintTextView titleView
		, TintTextView subtitleView
		, TintTextView badgeView
		, TintTextView tagView
		, TintTextView scoreView
		, LinearLayout rowOne
		, LinearLayout rowTwo
		, LinearLayout rowThree
		, LinearLayout rowFour
		, LinearLayout rowFive
		, LinearLayout rowSix
		, LinearLayout rowSeven
		, LinearLayout rowEight
		, TintTextView footerTextOne
		, TintTextView footerTextTwo
		, TintTextView footerTextThree
		, TintTextView footerTextFour
	) {
		// localFieldCount is the number of observable slots a subclass may register through the
		// base ViewDataBinding.
		super(bindingComponent, root, localFieldCount);
		this.cover = cover;
		this.titleView = titleView;
		this.subtitleView = subtitleView;
		this.badgeView = badgeView;
		this.tagView = tagView;
		this.scoreView = scoreView;
		this.rowOne = rowOne;
		this.rowTwo = rowTwo;
		this.rowThree = rowThree;
		this.rowFour = rowFour;
		this.rowFive = rowFive;
		this.rowSix = rowSix;
		this.rowSeven = rowSeven;
		this.rowEight = rowEight;
		this.footerTextOne = footerTextOne;
		this.footerTextTwo = footerTextTwo;
		this.footerTextThree = footerTextThree;
		this.footerTextFour = footerTextFour;

	}

	/**
	 * Has no body here; the item field stays null until an implementation assigns it.
	 */
	public abstract void setItem(@Nullable TimelineViewModel item);

	/**
	 * Returns null until a subclass has stored an item.
	 */
	@Nullable
	public TimelineViewModel getItem() {
	    return item;
	}

}
