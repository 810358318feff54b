/*
 * Drives a RecyclerView home feed of columns: a banner carousel, a hotspot card, a hot-rank card,
 * a rank-entry row, then one card per displayable article. The four lists are filled by
 * updateFromTab, appendArticles or clearData, each ending in refresh(); configureAdapter then
 * turns the lists into typed groups, createItemViewHolder builds a holder per type, and bindItem
 * maps a row position back to an article through the section flags and articleAt. Like taps update
 * a card at once and go to the shared ColumnLikeHelper, which reports back through the LikeView
 * and LikeListener methods here. Banner auto-play follows the banner holder's attach, detach and
 * recycle callbacks, plus setBannerActive.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Task;

import com.bilibili.base.BiliContext;
import com.bilibili.column.api.response.Column;
import com.bilibili.column.api.response.ColumnBanner;
import com.bilibili.column.api.response.ColumnHomeTab;
import com.bilibili.column.api.response.ColumnHotspot;
import com.bilibili.column.base.ColumnApplication;
import com.bilibili.column.helper.AnimationHelper;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.ColumnLikeHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.helper.NumberFormatter;
import com.bilibili.column.ui.detail.ColumnDetailIntent;
import com.bilibili.column.ui.item.ColumnBannerItem;
import com.bilibili.column.ui.item.ColumnItemFactory;
import com.bilibili.column.ui.item.ColumnItemViewHolder;
import com.bilibili.column.ui.item.ColumnListHolder;
import com.bilibili.column.ui.item.ColumnRecommendHolder;
import com.bilibili.column.ui.widget.RankTextView;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tv.danmaku.bili.widget.Banner;

/**
 * Serves as both the LikeView and the LikeListener of its own ColumnLikeHelper, so login checks
 * and like results come back to this adapter.
 */
public class ColumnHomeAdapter extends BaseLoadingAdapter implements ColumnLikeHelper.LikeView, ColumnLikeHelper.LikeListener {
	private Context context;
	private ColumnLikeHelper actionHelper;
	/**
	 * The adapter owns these four lists; they are cleared and refilled in place and never
	 * replaced, so references handed out by getArticles stay current.
	 */
	private List<ColumnBanner> banners;
	private List<ColumnHotspot> hotspots;
	private List<Column> articles;
	private List<Column> ranks;

	/**
	 * Each section flag is 0 or 1, recorded by configureAdapter, and says whether that header row
	 * was added on the last rebuild.
	 */
	private int bannerSection = 0;
	private int hotspotSection = 0;
	private int rankSection = 0;
	private int articleSection = 0;

	/**
	 * Static so the static nested holders can read strings; it is reassigned by every adapter
	 * constructor, and the holders read it only after an adapter exists.
	 */
	private static Context appContext;
	/**
	 * The attached banner holder, or null while none is attached; setBannerActive works only
	 * through this reference.
	 */
	BannerHolder bannerHolder;

	/**
	 * True until the first banner attach, which sets the start page and starts auto-play once.
	 */
	boolean bannerInitPending = true;
	/**
	 * When set, every later banner attach restarts auto-play; nothing in this class clears it.
	 */
	boolean refreshPending = false;

	public ColumnHomeAdapter(Context context, Fragment fragment) {
		this.context = context;
		banners = new ArrayList<>();
		hotspots = new ArrayList<>();
		articles = new ArrayList<>();
		ranks = new ArrayList<>();
		// Passing this adapter as both callbacks ties like results and login checks back to it;
		// the fragment is later read as actionHelper.fragment to open articles.
		actionHelper = new ColumnLikeHelper(this, fragment, this);
		appContext = ColumnApplication.getInstance().getApplication();
	}

	/**
	 * Shared by all article rows; bindItem attaches it together with the row's Column tag, and
	 * unbindHolder removes it.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onColumnClick(v);
		}
	};

	/**
	 * Only views tagged with a Column open anything, so rows without a tag ignore clicks.
	 */
	public void onColumnClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof Column) {
			Column column = (Column) tag;
			ColumnRouter.openArticleWithSource(v.getContext(), actionHelper.fragment, column, 0, 0, getSourceTag());
		}
	}

	/**
	 * The three RecyclerView callbacks only forward to the public handlers below, which call the
	 * base versions themselves; calling super here as well would run the base logic twice.
	 */
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		unbindHolder((CallbackViewHolder) holder);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		onHolderAttached((CallbackViewHolder) holder);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		// Detach goes to onHolderRecycled, which stops the banner and drops the stored reference.
		onHolderRecycled((CallbackViewHolder) holder);
	}

	/**
	 * Affects later banner attaches only; a banner already on screen is not restarted.
	 */
	public void setRefreshPending(boolean refreshPending) {
		this.refreshPending = refreshPending;
	}

	/**
	 * Returns the live list, so callers that change it must call refresh or appendArticles for the
	 * rows to follow.
	 */
	public List<Column> getArticles() {
		return articles;
	}

	public boolean hasHotspots() {
		return hotspots != null && !hotspots.isEmpty();
	}

	/**
	 * Group order fixes the row layout: banner (100), hotspots (101), hot ranks (102), rank-entry
	 * row (103), then one group per article; bindItem's headerSize assumes the four headers come
	 * first.
	 */
	@Override
	protected void configureAdapter(GroupBuilder source) {
		int section = 0;
		// The first argument is the group size, so an empty list adds a zero-size group and its
		// section flag stays 0.
		source.addGroup(section = banners.size() > 0 ? 1 : 0, 100);
		bannerSection = section;
		source.addGroup(section = hotspots.size() > 0 ? 1 : 0, 101);
		hotspotSection = section;
		// The rank card needs at least three ranks, though bindRankColumns can fill fewer slots,
		// so two ranks give no card at all.
		source.addGroup(section = ranks.size() >= 3 ? 1 : 0, 102);
		rankSection = section;
		int size = articles.size();
		// The rank-entry row is tied to having any articles, which is why articleSection counts
		// toward the header size.
		source.addGroup(section = size > 0 ? 1 : 0, 103);
		articleSection = section;
		Column article;
		// A null article adds no group, and articleAt skips nulls too, so the two stay aligned.
		for (int i = 0; i < size; ++i) {
			article = articles.get(i);
			if (article != null) {
				// A non-empty recImage wins over templateId; such an article becomes a feed card
				// (999) whatever its template.
				if (!TextUtils.isEmpty(article.recImage)) {
					source.addGroup(1, 999);
				} else {
					switch (article.templateId) {
					case 3:
						source.addGroup(1, 3);
						break;
					case 4:
						source.addGroup(1, 4);
						break;
					default:
						// Templates other than 3 and 4 get a zero-size group, so they take no row;
						// articleAt applies the same filter.
						source.addGroup(0, -2233);
						break;
					}
				}
			}
		}
	}

	/**
	 * Infers the new like state by comparing the given count with the stored one: 10 stored and 11
	 * given marks it liked, 10 and 9 marks it unliked, and equal counts change nothing.
	 */
	public void updateLikeState(long columnId, int likesCount) {
		boolean like;
		if (articles != null) {
			Column column;
			for (int i = 0; i < articles.size(); i++) {
				column = articles.get(i);
				if (column != null && columnId == column.id) {
					if (likesCount != column.getLikeCount()) {
						if (likesCount > column.getLikeCount()) {
							like = true;
							column.likeState = 1;
							column.changeMyLikeState(like);
						} else {
							like = false;
							column.likeState = 0;
							column.changeMyLikeState(like);
						}
						// Runs once for each matching entry, so an id listed twice notifies twice.
						notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Each view type from configureAdapter maps to exactly one holder; any other type returns
	 * null.
	 */
	@Override
	protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int type) {
		switch (type) {
		case 4:
			return ColumnCardCompactHolder.create(parent, this, actionHelper, getSourceTag());
		case 3:
			return ColumnCardHolder.create(parent, this, actionHelper, getSourceTag());
		case 999:
			return FeedColumnHolder.create(parent, this, actionHelper, getSourceTag());
		case 103:
			return TagRankHolder.create(parent, this);
		case 101:
			return HotspotCardsHolder.create(parent, this);
		case 100:
			return BannerHolder.create(parent, this);
		case 102:
			return RankCardsHolder.create(parent, this);
		case -2233:
			return new PlaceholderHolder(parent, this);
		}
		return null;
	}

	@Override
	protected void bindItem(CallbackViewHolder holder, int position, View payload) {
		if (holder instanceof BannerHolder) {
			((BannerHolder) holder).bindBanner(banners);
		}
		if (holder instanceof HotspotCardsHolder) {
			((HotspotCardsHolder) holder).bindHotspots(hotspots);
		}
		if (holder instanceof RankCardsHolder) {
			((RankCardsHolder) holder).bindRankColumns(ranks);
		}
		if (holder instanceof TagRankHolder) {
			((TagRankHolder) holder).showRankEntry(articles == null ? 0 : articles.size());
		}

		// Each section field is 0 or 1, so this sum is the number of header rows above the first
		// article. For example, with banner, hotspots, ranks and the tag row all present,
		// headerSize is 4 and position 6 maps to the third article that has a row.
		int headerSize = bannerSection + articleSection + rankSection + hotspotSection;

		if (holder instanceof ColumnCardCompactHolder) {
			// The index counts displayable articles, not raw list entries; articleAt converts it.
			int index = position - headerSize;
			int size = articles.size();
			if (index < 0 || index >= size) {
				return;
			}
			// articleAt returns null when fewer articles have rows than the list holds, so the
			// null check catches positions past the last card.
			Column column = articleAt(index);
			if (column == null) return;
			((ColumnCardCompactHolder) holder).bind(column);
			((ColumnCardCompactHolder) holder).itemView.setOnClickListener(itemClickListener);
			((ColumnCardCompactHolder) holder).itemView.setTag(column);
		}
		// Same binding as the compact card, through bindColumn instead of bind.
		if (holder instanceof ColumnCardHolder) {
			int index = position - headerSize;
			int size = articles.size();
			if (index < 0 || index >= size) {
				return;
			}
			Column column = articleAt(index);
			if (column == null) return;
			((ColumnCardHolder) holder).bindColumn(column);
			((ColumnCardHolder) holder).itemView.setOnClickListener(itemClickListener);
			((ColumnCardHolder) holder).itemView.setTag(column);
		}
		if (holder instanceof FeedColumnHolder) {
			int index = position - headerSize;
			int size = articles.size();
			if (index < 0 || index >= size) {
				return;
			}
			Column column = articleAt(index);
			if (column == null) return;
			((FeedColumnHolder) holder).bind(column);
			((FeedColumnHolder) holder).itemView.setOnClickListener(itemClickListener);
			((FeedColumnHolder) holder).itemView.setTag(column);

		}
	}

	/**
	 * tab itself must be non-null; each null or empty list in it just leaves the matching list
	 * empty.
	 */
	public void updateFromTab(ColumnHomeTab tab, boolean showHotRankCard) {
		banners.clear();
		if (tab.banners != null && !tab.banners.isEmpty()) banners.addAll(tab.banners);
		hotspots.clear();
		if (tab.hotspots != null && !tab.hotspots.isEmpty()) hotspots.addAll(tab.hotspots);
		articles.clear();
		if (tab.articles != null && !tab.articles.isEmpty()) articles.addAll(tab.articles);
		ranks.clear();
		// When showHotRankCard is false the rank list stays empty, so no rank card is added.
		if (showHotRankCard && tab.ranks != null && !tab.ranks.isEmpty()) ranks.addAll(tab.ranks);
		// One refresh after all four lists are replaced, so the rebuild sees a consistent set.
		refresh();
	}

	/**
	 * Returns the index-th article that gets a row, using the same rule as configureAdapter: not
	 * null and either a recImage or template 3 or 4.
	 */
	private Column articleAt(int index) {
		for (Column c : articles) {
			if (c != null && (!TextUtils.isEmpty(c.recImage) || c.templateId == 3 || c.templateId == 4)
					&& index-- == 0) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Empties every section at once, so the next rebuild adds no rows.
	 */
	public void clearData() {
		banners.clear();
		hotspots.clear();
		articles.clear();
		ranks.clear();
		refresh();
	}

	/**
	 * A null list changes nothing, even when append is false; a non-null list replaces the
	 * articles when append is false and adds to them otherwise.
	 */
	public void appendArticles(List<Column> firstPage, boolean append) {
		if (firstPage != null) {
			if (!append) articles.clear();
			articles.addAll(firstPage);
			refresh();
		}
	}

	/**
	 * 获取最近的专栏id（多个），以逗号分隔
	 */
	public String recentArticleIds(int recentCount) {
		// Ids are taken newest first from the end of the list: for ids [5, 6, 7, 8] and
		// recentCount 2 the result is "8,7"; an empty list or a recentCount of zero or less gives
		// an empty string.
		String articleIds = "";
		if (articles != null && !articles.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			int size = articles.size();
			if (size >= recentCount) {
				for (int i = size - 1; i >= size - recentCount; i--) {
					// A null entry is skipped but still uses up one of the recentCount slots.
					if (articles.get(i) != null) sb.append(String.valueOf(articles.get(i).id)).append(",");
				}
			} else {
				for (int i = size - 1; i >= 0; i--) {
					if (articles.get(i) != null) sb.append(String.valueOf(articles.get(i).id)).append(",");
				}
			}
			if (sb.length() < 1) {
				articleIds = "";
			} else {
				// Removes the trailing comma left by the loop.
				sb.delete(sb.length() - 1, sb.length());
				articleIds = sb.toString();
			}
		}
		return articleIds;
	}

	/**
	 * Passed to article holders and article navigation as the source tag; it is always "0" here.
	 */
	public String getSourceTag() {
		return 0 + "";
	}

	/**
	 * Holder for type -2233, which configureAdapter only uses for zero-size groups.
	 */
	private static class PlaceholderHolder extends CallbackViewHolder {
		public PlaceholderHolder(View root, ItemAdapter2 callback) {
			super(root, callback);
		}
	}

	/**
	 * Called from onViewAttachedToWindow; it calls the base method so the base bookkeeping still
	 * runs without looping back into the override.
	 */
	public void onHolderAttached(CallbackViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if (holder instanceof BannerHolder) {
			// Keeps the first banner holder seen; a later one is stored only after
			// onHolderRecycled clears the field.
			if (bannerHolder == null) {
				bannerHolder = (BannerHolder) holder;
			}
			// The start page is set only on the first attach; later attaches skip loopBannerPage
			// and start auto-play only when refreshPending is set.
			if (bannerInitPending) {
				loopBannerPage(bannerHolder);
				bannerInitPending = false;
				bannerHolder.startAutoPlay();
			}
			if (refreshPending) {
				bannerHolder.startAutoPlay();
			}
		}
	}

	/**
	 * Moves the banner to a high start page: one item gives page 10000, and four items give page
	 * 40, a multiple of the item count; zero items leave it unchanged.
	 */
	private void loopBannerPage(BannerHolder bannerHolder) {
		if (bannerHolder != null) {
			if (bannerHolder.getItemCount() == 1) {
				bannerHolder.setCurrentPage(10000);
			} else if (bannerHolder.getItemCount() > 1) {
				bannerHolder.setCurrentPage(bannerHolder.getItemCount() * 10);
			}
		}
	}

	/**
	 * Runs on detach; clearing bannerHolder makes setBannerActive do nothing until the banner is
	 * attached again.
	 */
	public void onHolderRecycled(CallbackViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder instanceof BannerHolder) {
			((BannerHolder) holder).stopAutoPlay();
			bannerHolder = null;
		}
	}

	/**
	 * Removes the row click listener that bindItem attached, so a recycled holder cannot open its
	 * old article before it is bound again.
	 */
	public void unbindHolder(CallbackViewHolder holder) {
		super.onViewRecycled(holder);
		holder.itemView.setOnClickListener(null);
		if (holder instanceof BannerHolder) {
			((BannerHolder) holder).stopAutoPlay();
		}
	}

	/**
	 * Does nothing while no banner holder is attached.
	 */
	public void setBannerActive(boolean active) {
		if (bannerHolder != null) {
			if (active) {
				bannerHolder.startAutoPlay();
			} else {
				bannerHolder.stopAutoPlay();
			}
		}
	}

	/**
	 * The logout runs on a bolts background thread, and its result is not observed.
	 */
	@Override
	public void onLoginRequired() {
		Task.callInBackground(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				BiliAccount.getInstance(context).logout();
				return null;
			}
		});
	}

	/**
	 * Writes the local like fields only when they differ from the reported state, so repeated
	 * reports are harmless.
	 */
	@Override
	public void onLikeStateChanged(boolean like, Column column, boolean restore) {
		if (like != column.isMyLike()) {
			column.likeState = like ? 1 : 0;
			column.changeMyLikeState(like);
		}
	}

	/**
	 * Has a side effect: when signed out it opens the login screen with request code 100 and
	 * returns false.
	 */
	private boolean requireLogin() {
		final boolean signed = BiliAccount.getInstance(BiliContext.getApplication()).isLoggedIn();
		if (!signed) {
			ColumnRouter.openLogin(context, 100);
		}
		return signed;
	}

	/**
	 * Delegates to requireLogin, so asking this check can open the login screen.
	 */
	@Override
	public boolean isLoggedIn() {
		return requireLogin();
	}

	/**
	 * The hot-rank card: three fixed rank slots plus a right-hand title that opens the full rank
	 * list.
	 */
	private static class RankCardsHolder extends CallbackViewHolder implements View.OnClickListener {
		TextView titleLeft;
		TextView titleRight;
		RankTextView rankItem1;
		RankTextView rankItem2;
		RankTextView rankItem3;

		public RankCardsHolder(View itemView, ItemAdapter2 callback) {
			super(itemView, callback);
			titleLeft = (TextView) itemView.findViewById(ColumnRes.IdRes2.title_left);
			titleRight = (TextView) itemView.findViewById(ColumnRes.IdRes2.title_right);
			rankItem1 = (RankTextView) itemView.findViewById(ColumnRes.IdRes2.card_rank_item1);
			rankItem2 = (RankTextView) itemView.findViewById(ColumnRes.IdRes2.card_rank_item2);
			rankItem3 = (RankTextView) itemView.findViewById(ColumnRes.IdRes2.card_rank_item3);
			// Listeners are attached once at construction; onClick tells the targets apart by view
			// id and tag.
			setClickListeners(rankItem1, rankItem2, rankItem3, titleRight);
		}

		private void setClickListeners(View... views) {
			for (View view : views) {
				view.setOnClickListener(this);
			}
		}

		public static RankCardsHolder create(ViewGroup parent, ItemAdapter2 callback) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					ColumnRes.LayoutRes2.bili_column_layout_list_item_column_hot_cards,
					parent, false);
			return new RankCardsHolder(itemView, callback);
		}

		/**
		 * An empty or null list returns early and leaves the slots as the last bind left them.
		 */
		public void bindRankColumns(List<Column> ranks) {
			if (ranks == null || ranks.size() == 0) {
				return;
			}
			titleLeft.getPaint().setFakeBoldText(true);
			// All slots are hidden first, so slots without data from this bind stay hidden.
			rankItem1.setVisibility(View.GONE);
			rankItem2.setVisibility(View.GONE);
			rankItem3.setVisibility(View.GONE);
			// At most three entries are used: five ranks fill three slots, two ranks fill two.
			int size = ranks.size() > 3 ? 3 : ranks.size();
			for (int i = 0; i < size; i++) {
				Column item = ranks.get(i);
				// A null rank leaves its slot hidden; later ranks still go to their own slots.
				if (item == null) {
					continue;
				}
				if (i == 0) {
					bindRankItem(rankItem1, item);
				} else if (i == 1) {
					bindRankItem(rankItem2, item);
				} else if (i == 2) {
					bindRankItem(rankItem3, item);
				}
			}
		}

		/**
		 * The Column is stored as the view tag so onClick can open the article.
		 */
		private void bindRankItem(RankTextView rankItem, Column data) {
			rankItem.setVisibility(View.VISIBLE);
			rankItem.setSimpleText(data.getTitle(), NumberFormatter.formatCountPlain(data.getViewCount())
					+ appContext.getString(ColumnRes.StringRes2.column_category_feed_card_read));
			rankItem.setTag(data);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == ColumnRes.IdRes2.title_right) {
				ColumnRouter.openRank(v.getContext(), 2, "rankCard", 1);
			} else if (v instanceof RankTextView) {
				Object tag = v.getTag();
				if (tag instanceof Column) {
					Column data = (Column) tag;
					ColumnRouter.openColumnArticle(v.getContext(), data, 0, 0, "rankCard");
				}
			}
		}
	}

	/**
	 * The hotspot card: up to four topic slots, each tagged with its ColumnHotspot for onClick.
	 */
	private static class HotspotCardsHolder extends CallbackViewHolder implements View.OnClickListener {
		TextView hotTitle;
		RankTextView hotItem1;
		RankTextView hotItem2;
		RankTextView hotItem3;
		RankTextView hotItem4;

		public HotspotCardsHolder(View itemView, ItemAdapter2 callback) {
			super(itemView, callback);
			hotTitle = (TextView) itemView.findViewById(ColumnRes.IdRes2.card_hot_title);
			hotItem1 = (RankTextView) itemView.findViewById(ColumnRes.IdRes2.card_hot_item1);
			hotItem2 = (RankTextView) itemView.findViewById(ColumnRes.IdRes2.card_hot_item2);
			hotItem3 = (RankTextView) itemView.findViewById(ColumnRes.IdRes2.card_hot_item3);
			hotItem4 = (RankTextView) itemView.findViewById(ColumnRes.IdRes2.card_hot_item4);
			// Null views are skipped here when listeners are attached.
			setClickListeners(hotItem1, hotItem2, hotItem3, hotItem4);
		}

		private void setClickListeners(View... views) {
			for (View view : views) {
				if (view != null) {
					view.setOnClickListener(this);
				}
			}
		}

		@Override
		public void onClick(View v) {
			if (v instanceof RankTextView) {
				Object tag = v.getTag();
				if (tag instanceof ColumnHotspot) {
					ColumnHotspot data = (ColumnHotspot) tag;
					// The hotspot id is narrowed to int before being passed to the router.
					ColumnRouter.openHotspotFragment(v.getContext(), (int) data.id, "homeTab");
				}
			}
		}

		/**
		 * Same pattern as the rank card: an empty list leaves the view as it was, otherwise every
		 * slot is hidden and up to four are refilled.
		 */
		public void bindHotspots(List<ColumnHotspot> hotspots) {
			if (hotspots == null || hotspots.size() == 0) {
				return;
			}
			hotTitle.getPaint().setFakeBoldText(true);
			setVisibilityAll(View.GONE, hotItem1, hotItem2, hotItem3, hotItem4);
			int size = hotspots.size() > 4 ? 4 : hotspots.size();
			for (int i = 0; i < size; i++) {
				ColumnHotspot item = hotspots.get(i);
				if (item == null) {
					continue;
				}
				if (i == 0) {
					bindHotspotItem(hotItem1, item);
				} else if (i == 1) {
					bindHotspotItem(hotItem2, item);
				} else if (i == 2) {
					bindHotspotItem(hotItem3, item);
				} else if (i == 3) {
					bindHotspotItem(hotItem4, item);
				}
			}
		}

		private void setVisibilityAll(int visibility, View... items) {
			for (View item : items) {
				item.setVisibility(visibility);
			}
		}

		private void bindHotspotItem(RankTextView hotItem, ColumnHotspot data) {
			hotItem.setVisibility(View.VISIBLE);
			setHotIcon(hotItem, data.icon);
			// With no stats the read-count text is empty, so the slot shows only the title.
			String desc = data.stats == null ? "" : NumberFormatter.formatCount(data.stats.read)
					+ appContext.getString(ColumnRes.StringRes2.column_category_feed_card_read);
			hotItem.setSingleLineText(data.title, desc);
			hotItem.setTag(data);
		}

		private void setHotIcon(TextView hotItem, boolean icon) {
			if (icon) {
				Drawable draw = ColumnUtils.getDrawableCompat(ColumnRes.DrawableRes2.ic_hot);
				// setCompoundDrawables uses the drawable's own bounds, so they must be set first
				// or the icon is drawn with no size.
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
				hotItem.setCompoundDrawables(draw, null, null, null);
			} else {
				// Clearing the icon matters because a recycled slot may still show one from an
				// earlier hotspot.
				hotItem.setCompoundDrawables(null, null, null, null);
			}
		}

		public static HotspotCardsHolder create(ViewGroup parent, ItemAdapter2 callback) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					ColumnRes.LayoutRes2.bili_column_layout_list_item_column_hotspot_cards,
					parent, false);
			return new HotspotCardsHolder(itemView, callback);
		}
	}

	/**
	 * The feed card used for articles with a recImage; it keeps the bound Column for its like,
	 * comment and category clicks.
	 */
	private static class FeedColumnHolder extends ColumnRecommendHolder {
		private Column column;
		private ColumnLikeHelper helper;
		private String source;

		public FeedColumnHolder(View itemView, ItemAdapter2 callback, ColumnLikeHelper helper, String source) {
			super(itemView, callback);
			this.helper = helper;
			this.source = source;
		}

		public static FeedColumnHolder create(ViewGroup parent, ItemAdapter2 callback, ColumnLikeHelper helper, String source) {
			View root = ColumnItemFactory.createRecommend(2, parent);
			return new FeedColumnHolder(root, callback, helper, source);
		}

		/**
		 * A null column is ignored and the previous binding stays.
		 */
		@Override
		public void bind(Column data) {
			if (data == null) return;
			super.bind(data);
			column = data;
			if (column.isMyLike()) {
				setLikedStyle();
			} else {
				setUnlikedStyle();
			}
		}

		/**
		 * The base click handling runs first, then this holder's own like, comment and category
		 * handling.
		 */
		@Override
		public void onClick(View v) {
			super.onClick(v);
			if (v.getId() == ColumnRes.IdRes2.likes_layout || v.getId() == ColumnRes.IdRes2.like_icon || v.getId() == ColumnRes.IdRes2.likes) {
				// The like UI changes only when the check passes; otherwise nothing changes on the
				// card.
				if (helper.isLoggedIn()) {
					if (!column.isMyLike()) {
						AnimationHelper.bounceScale(likeIcon);
						setLikedStyle();
						// The card shows the expected count before the helper responds: an unliked
						// column with 5 likes shows 6.
						likes.setText(String.valueOf(NumberFormatter.formatCountPlain(column.getLikeCount() + 1)));
					} else {
						setUnlikedStyle();
						// Unliking a column with 1 like shows the plain like label instead of 0.
						if (column.getLikeCount() - 1 <= 0) {
							likes.setText(appContext.getString(ColumnRes.StringRes2.column_category_feed_card_like));
						} else {
							likes.setText(String.valueOf(NumberFormatter.formatCountPlain(column.getLikeCount() - 1)));
						}
					}
					// The Column's own like fields are not changed here; they change only through
					// onLikeStateChanged or updateLikeState.
					helper.onLikeClick(column, column.id);
				}
			} else if (v.getId() == ColumnRes.IdRes2.comments_layout) {
				// Passes -2 as the fourth argument, as ColumnCardHolder does; the compact card
				// passes 1.
				ColumnRouter.openArticleWithSource(v.getContext(), helper.fragment, column, 0, -2, source);
			} else if (v.getId() == ColumnRes.IdRes2.category) {
				// Opens the tag page only when exactly two categories are present, using the first
				// and second ids.
				if (column != null && column.categories != null && column.categories.size() == 2) {
					ColumnRouter.openTag(v.getContext(), column.categories.get(0).id,
							column.categories.get(1).id);
				}
			}
		}

		private void setUnlikedStyle() {
			likeIcon.setImageResource(ColumnRes.DrawableRes2.ic_column_input_unlike);
			likes.setTextColor(ColumnUtils.getColorCompat(ColumnRes.ColorRes2.gray_dark));
		}

		private void setLikedStyle() {
			likeIcon.setImageResource(ColumnRes.DrawableRes2.ic_column_input_like);
			ThemeUtils.tintDrawable(likeIcon.getContext(), likeIcon.getDrawable(),
					ColumnRes.ColorRes2.theme_color_secondary);
			int likedColor = ThemeUtils.getThemeColor(likes.getContext(), ColumnRes.ColorRes2.theme_color_secondary);
			likes.setTextColor(likedColor);
		}
	}

	/**
	 * The rank-entry row that sits right above the articles, whose label opens the rank list and
	 * posts a rank-click tracking event.
	 */
	private static class TagRankHolder extends CallbackViewHolder {
		TextView rankLabel;
		TextView recommendLabel;

		public TagRankHolder(View itemView, ItemAdapter2 callback) {
			super(itemView, callback);
			rankLabel = (TextView) itemView.findViewById(ColumnRes.IdRes2.rank);
			recommendLabel = (TextView) itemView.findViewById(ColumnRes.IdRes2.recommend);
			rankLabel.setOnClickListener(v -> {
				ColumnRouter.openRank(v.getContext(), 0, "homeTab", 0);
				ColumnEventBus.post(
						new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.HOME_RANK_CLICK)
				);
			});
		}

		/**
		 * Only ever makes the row visible; it never hides it again.
		 */
		public void showRankEntry(int articleSize) {
			if (articleSize > 0) {
				itemView.setVisibility(View.VISIBLE);
				recommendLabel.getPaint().setFakeBoldText(true);
			}
		}

		public static TagRankHolder create(ViewGroup parent, ItemAdapter2 callback) {
			return new TagRankHolder(LayoutInflater.from(parent.getContext()).inflate(
					ColumnRes.LayoutRes2.bili_column_layout_tag_rank_item, parent, false), callback);
		}
	}

	/**
	 * Card for template 3 articles; the time view is hidden once at construction.
	 */
	private static class ColumnCardHolder extends ColumnItemViewHolder {
		private Column column;
		private ColumnLikeHelper helper;
		private String source;

		public ColumnCardHolder(View itemView, ItemAdapter2 callback, ColumnLikeHelper helper, String source) {
			super(itemView, callback);
			if (time != null) time.setVisibility(View.GONE);
			this.helper = helper;
			this.source = source;
		}

		/**
		 * The count views fall back to their labels when the count is zero or less, and each view
		 * is set only if the layout has it.
		 */
		@Override
		public void bindColumn(Column data) {
			super.bindColumn(data);
			column = data;
			if (comments != null) {
				if (column.getReplyCount() <= 0) {
					comments.setText(appContext.getString(ColumnRes.StringRes2.column_category_feed_card_comment));
				} else {
					comments.setText(NumberFormatter.formatCountPlain(column.getReplyCount()));
				}
			}
			if (category != null) {
				String sub;
				// With no views the line shows only the category name; with 1200 views it shows
				// the name, a separator, the formatted count and the read label.
				if (column.getViewCount() <= 0) {
					sub = column.getCategoryName();
				} else {
					sub = column.getCategoryName() + " · "
							+ NumberFormatter.formatCountPlain(column.getViewCount()) + appContext.getString(ColumnRes.StringRes2.column_category_feed_card_read);
				}
				category.setText(sub);
			}
			if (views != null) {
				views.setText(NumberFormatter.formatCountPlain(column.getViewCount()));
			}
			if (likes != null) {
				if (column.getLikeCount() <= 0) {
					likes.setText(appContext.getString(ColumnRes.StringRes2.column_category_feed_card_like));
				} else {
					likes.setText(NumberFormatter.formatCountPlain(column.getLikeCount()));
				}
			}
			if (column.isMyLike()) {
				setLikedStyle();
			} else {
				setUnlikedStyle();
			}
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			// Same optimistic like handling as FeedColumnHolder.
			if (v.getId() == ColumnRes.IdRes2.likes_layout || v.getId() == ColumnRes.IdRes2.like_icon || v.getId() == ColumnRes.IdRes2.likes) {
				if (helper.isLoggedIn()) {
					if (!column.isMyLike()) {
						AnimationHelper.bounceScale(likeIcon);
						setLikedStyle();
						likes.setText(String.valueOf(NumberFormatter.formatCountPlain(column.getLikeCount() + 1)));
					} else {
						setUnlikedStyle();
						if (column.getLikeCount() - 1 <= 0) {
							likes.setText(appContext.getString(ColumnRes.StringRes2.column_category_feed_card_like));
						} else {
							likes.setText(String.valueOf(NumberFormatter.formatCountPlain(column.getLikeCount() - 1)));
						}
					}
					helper.onLikeClick(column, column.id);
				}
			} else if (v.getId() == ColumnRes.IdRes2.comments_layout) {
				ColumnRouter.openArticleWithSource(v.getContext(), helper.fragment, column, 0, -2, source);
			} else if (v.getId() == ColumnRes.IdRes2.category) {
				if (column != null && column.categories != null && column.categories.size() == 2) {
					ColumnRouter.openTag(v.getContext(), column.categories.get(0).id,
							column.categories.get(1).id);
				}
			}
		}

		private void setUnlikedStyle() {
			likeIcon.setImageResource(ColumnRes.DrawableRes2.ic_column_input_unlike);
			likes.setTextColor(ColumnUtils.getColorCompat(ColumnRes.ColorRes2.gray_dark));
		}

		private void setLikedStyle() {
			likeIcon.setImageResource(ColumnRes.DrawableRes2.ic_column_input_like);
			ThemeUtils.tintDrawable(likeIcon.getContext(), likeIcon.getDrawable(),
					ColumnRes.ColorRes2.theme_color_secondary);
			int likedColor = ThemeUtils.getThemeColor(likes.getContext(), ColumnRes.ColorRes2.theme_color_secondary);
			likes.setTextColor(likedColor);
		}

		public static ColumnCardHolder create(ViewGroup parent, ItemAdapter2 callback, ColumnLikeHelper helper, String source) {
			View itemView = ColumnItemFactory.createMultiPictureForCategory(2, parent);
			return new ColumnCardHolder(itemView, callback, helper, source);
		}
	}

	/**
	 * Card for template 4 articles; binding and like handling match ColumnCardHolder.
	 */
	private static class ColumnCardCompactHolder extends ColumnListHolder {
		private Column column;
		private ColumnLikeHelper helper;
		private String source;

		public ColumnCardCompactHolder(View itemView, ItemAdapter2 callback, ColumnLikeHelper helper, String source) {
			super(itemView, callback);
			if (time != null) time.setVisibility(View.GONE);
			this.helper = helper;
			this.source = source;
		}

		@Override
		public void bind(Column data) {
			super.bind(data);
			column = data;
			if (comments != null) {
				if (column.getReplyCount() <= 0) {
					comments.setText(appContext.getString(ColumnRes.StringRes2.column_category_feed_card_comment));
				} else {
					comments.setText(NumberFormatter.formatCountPlain(column.getReplyCount()));
				}
			}
			if (category != null) {
				String sub;
				if (column.getViewCount() <= 0) {
					sub = column.getCategoryName();
				} else {
					sub = column.getCategoryName() + " · "
							+ NumberFormatter.formatCountPlain(column.getViewCount()) + appContext.getString(ColumnRes.StringRes2.column_category_feed_card_read);
				}
				category.setText(sub);
			}
			if (views != null) {
				views.setText(NumberFormatter.formatCountPlain(column.getViewCount()));
			}
			if (likes != null) {
				if (column.getLikeCount() <= 0) {
					likes.setText(appContext.getString(ColumnRes.StringRes2.column_category_feed_card_like));
				} else {
					likes.setText(NumberFormatter.formatCountPlain(column.getLikeCount()));
				}
			}
			if (column.isMyLike()) {
				setLikedStyle();
			} else {
				setUnlikedStyle();
			}
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			if (v.getId() == ColumnRes.IdRes2.likes_layout || v.getId() == ColumnRes.IdRes2.like_icon || v.getId() == ColumnRes.IdRes2.likes) {
				if (helper.isLoggedIn()) {
					if (!column.isMyLike()) {
						AnimationHelper.bounceScale(likeIcon);
						setLikedStyle();
						likes.setText(String.valueOf(NumberFormatter.formatCountPlain(column.getLikeCount() + 1)));
					} else {
						setUnlikedStyle();
						if (column.getLikeCount() - 1 <= 0) {
							likes.setText(appContext.getString(ColumnRes.StringRes2.column_category_feed_card_like));
						} else {
							likes.setText(String.valueOf(NumberFormatter.formatCountPlain(column.getLikeCount() - 1)));
						}
					}
					helper.onLikeClick(column, column.id);
				}
			} else if (v.getId() == ColumnRes.IdRes2.comments_layout) {
				// Passes 1 as the fourth argument, while the other two article cards pass -2.
				ColumnRouter.openArticleWithSource(v.getContext(), helper.fragment, column, 0, 1, source);
			} else if (v.getId() == ColumnRes.IdRes2.category) {
				if (column != null && column.categories != null && column.categories.size() == 2) {
					ColumnRouter.openTag(v.getContext(), column.categories.get(0).id,
							column.categories.get(1).id);
				}
			}
		}

		private void setUnlikedStyle() {
			likeIcon.setImageResource(ColumnRes.DrawableRes2.ic_column_input_unlike);
			likes.setTextColor(ColumnUtils.getColorCompat(ColumnRes.ColorRes2.gray_dark));
		}

		private void setLikedStyle() {
			likeIcon.setImageResource(ColumnRes.DrawableRes2.ic_column_input_like);
			ThemeUtils.tintDrawable(likeIcon.getContext(), likeIcon.getDrawable(),
					ColumnRes.ColorRes2.theme_color_secondary);
			int likedColor = ThemeUtils.getThemeColor(likes.getContext(), ColumnRes.ColorRes2.theme_color_secondary);
			likes.setTextColor(likedColor);
		}

		public static ColumnCardCompactHolder create(ViewGroup parent, ItemAdapter2 callback, ColumnLikeHelper helper, String source) {
			View itemView = ColumnItemFactory.createHeaderPictureForCategory(2, parent);
			return new ColumnCardCompactHolder(itemView, callback, helper, source);
		}
	}

	/**
	 * Banner carousel holder that wraps each ColumnBanner so the base banner class can read its
	 * image and target URL.
	 */
	private static class BannerHolder extends com.bilibili.column.ui.item.BannerHolder<ColumnBanner> {

		public BannerHolder(View itemView, ItemAdapter2 callback) {
			super(itemView, callback);
		}

		public static BannerHolder create(ViewGroup parent, ItemAdapter2 callback) {
			return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(
					ColumnRes.LayoutRes2.bili_column_layout_banner,
					parent, false), callback);
		}

		@Override
		protected ColumnBannerItem<ColumnBanner> createItem(List<ColumnBanner> data, int position) {
			return new ColumnBannerItem<ColumnBanner>(data.get(position)) {
				@Override
				public String getImageUrl() {
					return data.image;
				}

				@Override
				public String getTargetUrl() {
					return data.url;
				}
			};
		}

		/**
		 * Reports the click before navigating; any exception in either step is logged and
		 * swallowed so a bad banner cannot crash the feed.
		 */
		@Override
		protected void onClick(ColumnBannerItem<ColumnBanner> item) {
			try {
				if (item == null || item.data == null) return;
				ColumnBanner b = item.data;
				ColumnTracker.reportClick(b.isAdLoc, b.isAd, b.adCb, b.srcId,
						b.index, b.ip, b.serverType, b.resourceId, b.id);
				ColumnRouter.openUri(itemView.getContext(), item.getTargetUrl());
			} catch (Exception e) {
				ErrorLogger2.log(e);
			}
		}

		/**
		 * Reports an exposure each time a slide is shown, so returning to the same slide reports
		 * it again.
		 */
		@Override
		public void onSlideTo(Banner.BannerItem slide) {
			super.onSlideTo(slide);
			if (slide instanceof ColumnBannerItem) {
				ColumnBannerItem item = (ColumnBannerItem) slide;
				if (item.data instanceof ColumnBanner) {
					ColumnBanner b = (ColumnBanner) item.data;
					ColumnTracker.reportExposure(b.isAdLoc, b.isAd, b.adCb, b.srcId,
							b.index, b.ip, b.serverType, b.resourceId, b.id, b.requestId);
				}
			}
		}
	}
}
