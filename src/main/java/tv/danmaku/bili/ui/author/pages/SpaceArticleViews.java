/*
 * Builds the list rows that show an author's articles. Each holder binds a BiliSpaceArticle, or a
 * SpaceArchiveItem turned into one with toArticle, into title, summary, counts, category and one
 * or three covers. On click it opens the article and sends report events chosen by clickMode.
 * ArticleSectionAdapter reads space.getArticles() and yields a header plus at most one article,
 * choosing the single- or multi-picture holder from templateId. A click works only after
 * bindArticle has stored the bound object as the row's tag, and position reporting in clickMode 2
 * also needs setSource.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.ThemeUtils;
import app.player.RecyclerAdapterBase.ViewHolderBase;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.ColorRes2;
import tv.danmaku.bili.AppResources.LayoutRes2;
import tv.danmaku.bili.AppResources.StringRes2;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.author.AuthorSpaceActivity;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.api.BiliSpaceArticle;
import tv.danmaku.bili.ui.author.api.BiliSpaceArticleList;
import tv.danmaku.bili.ui.author.api.SpaceArchiveItem;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.AuthorSection;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.HeaderItem;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.HeaderViewHolder;
import tv.danmaku.bili.utils.CountFormatter;

class SpaceArticleViews {

	/**
	 * Returns a detached FrameLayout carrying the card background. The create methods put the
	 * inflated row inside it when displayStyle is 2, so the card shows behind a row whose covers
	 * are pulled outward by negative margins.
	 */
	static ViewGroup wrapInFrame(ViewGroup parent) {
		Context context = parent.getContext();
		FrameLayout frame = new FrameLayout(context);
		frame.setBackgroundResource(AppResources.AppDrawable.ic_tm_card_bg);
		return frame;
	}

	/**
	 * Looks up its views by id from the view it is given, which may be the wrapping frame;
	 * findViewById searches descendants, so the lookups still reach the inflated row.
	 */
	static abstract class ArticleHolderBase extends ViewHolderBase {

		protected ViewGroup coverLayout;
		protected TextView titleView;
		protected TextView summaryView;
		protected TextView viewsView;
		protected TextView commentsView;
		protected TextView categoryView;
		protected ScalableImageView cover1View;
		protected ScalableImageView cover2View;
		protected ScalableImageView cover3View;

		/**
		 * A displayStyle of 1 gives rounded covers with no side margin, and any other value widens
		 * the covers by 12dp on each side. clickMode 1 sends module-click reports, 2 sends
		 * contribution reports, and any other value only opens the article.
		 */
		protected int displayStyle;
		protected int clickMode;

		public ArticleHolderBase(View v, int displayStyle, int clickMode) {
			super(v);
			titleView = (TextView) v.findViewById(AppId.title);
			summaryView = (TextView) v.findViewById(AppId.summary);
			viewsView = (TextView) v.findViewById(AppId.views);
			commentsView = (TextView) v.findViewById(AppId.comments);
			categoryView = (TextView) v.findViewById(AppId.category);
			coverLayout = (ViewGroup) v.findViewById(AppId.cover_layout);
			cover1View = (ScalableImageView) v.findViewById(AppId.cover1);
			cover2View = (ScalableImageView) v.findViewById(AppId.cover2);
			cover3View = (ScalableImageView) v.findViewById(AppId.cover3);
			this.displayStyle = displayStyle;
			this.clickMode = clickMode;
		}
	}

	static class ArticleMultiPicHolder extends ArticleHolderBase {
		private TimelineAdapter articleSource;
		/**
		 * Reads the tag written by bindArticle, so an unbound row does nothing. The position
		 * report sends the 1-based index of the tag in articleSource, and runs only for
		 * SpaceArchiveItem tags because those are the entries indexOf can find there. For example,
		 * an item at index 2 reports "3", and a missing one reports "0".
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				Activity activity = ThemeUtils.findActivity(v.getContext());
				if (activity == null) {
					return;
				}
				BiliSpaceArticle item = null;
				if (tag instanceof BiliSpaceArticle) {
					item = (BiliSpaceArticle) tag;
				} else if (tag instanceof SpaceArchiveItem) {
					item = ((SpaceArchiveItem) tag).toArticle();
				}
				if (item != null) {
					BiliRouter.openArticle(activity, item.id, "3");
					if (clickMode == 1) {
						SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent
								.buildTestableEvent("1", "4", "1",
										SpaceReportHelper.IdFormatter.f2mCvId(item.id)));
						if (activity instanceof AuthorSpaceDataSource) {
							SpaceReportHelper.reportModuleClick(
									((AuthorSpaceDataSource) activity).getMid(),
									SpaceReportHelper.SpaceModeEnum.ARTICLE.type,
									String.valueOf(item.id));
						}
					} else if (clickMode == 2) {
						SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent
								.buildTestableEvent("3", "1", "2",
										SpaceReportHelper.IdFormatter.f2mCvId(item.id)));
						if (activity instanceof AuthorSpaceDataSource && articleSource != null
								&& tag instanceof SpaceArchiveItem) {
							SpaceReportHelper.reportContributionContent(
									((AuthorSpaceDataSource) activity).getMid(),
									SpaceReportHelper.SpaceModeEnum.ARTICLE.type,
									String.valueOf(item.id),
									String.valueOf(articleSource.getItems().indexOf(tag) + 1));
						}
					} else if (clickMode == 3) {
					}
				}
			}
		};

		/**
		 * Needed only for clickMode 2. Without it the contribution report is skipped, but the
		 * article still opens and the event is still logged.
		 */
		public void setSource(TimelineAdapter articleSource) {
			this.articleSource = articleSource;
		}

		ArticleMultiPicHolder(View v, int displayStyle, int clickMode) {
			super(v, displayStyle, clickMode);
			v.setOnClickListener(clickListener);
			// The cast assumes the cover container sits in a parent whose layout params carry
			// margins. The margins are written directly into these params before the first layout.
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) coverLayout.getLayoutParams();
			int roundRadius = 0;
			if (displayStyle == 1) {
				p.leftMargin = 0;
				p.rightMargin = 0;
				roundRadius = 4;
			} else {
				roundRadius = 0;
				// Converts 12dp to pixels and negates it. At density 3.0 this gives -36 px on each
				// side, so the covers reach past the row padding.
				int margin = (int) -(v.getResources().getDisplayMetrics().density * 12);
				p.leftMargin = margin;
				p.rightMargin = margin;
			}
			cover1View.setRoundRadius(roundRadius);
			cover2View.setRoundRadius(roundRadius);
			cover3View.setRoundRadius(roundRadius);
		}

		@Override
		public void bindData(Object obj) {
			bindArticle(obj);
		}

		/**
		 * Any object of another type returns early, so the row keeps its previous text, images and
		 * tag. The tag is set to the original object, not the converted article. The click
		 * listener therefore converts again, and indexOf in clickMode 2 can match the entry in the
		 * source list.
		 */
		public void bindArticle(Object obj) {
			BiliSpaceArticle item = null;
			if (obj instanceof SpaceArchiveItem) {
				item = ((SpaceArchiveItem) obj).toArticle();
			} else if (obj instanceof BiliSpaceArticle) {
				item = (BiliSpaceArticle) obj;
			}
			if (item == null) {
				return;
			}
			titleView.setText(item.title);
			summaryView.setText(item.getSummary());
			commentsView.setText(CountFormatter.formatCount(item.stats.reply, "0"));
			viewsView.setText(CountFormatter.formatCount(item.stats.view, "0"));
			categoryView.setText(item.category.name);
			if (cover1View != null) {
				ImageLoader.getInstance().loadImage(item.getImageUrl1(), cover1View);
			}
			if (cover2View != null) {
				ImageLoader.getInstance().loadImage(item.getImageUrl2(), cover2View);
			}
			if (cover3View != null) {
				ImageLoader.getInstance().loadImage(item.getImageUrl3(), cover3View);
			}
			itemView.setTag(obj);
		}

		/**
		 * Inflates without attaching, because the recycler attaches the row itself. With
		 * displayStyle 2 the holder's itemView is the card frame. Any other style puts the
		 * day/night card colour on the row itself.
		 */
		public static ArticleMultiPicHolder create(int displayStyle, ViewGroup parent, int clickMode) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View v = inflater.inflate(LayoutRes2.bili_app_list_item_space_column_multi_pic, parent,
					false);
			ArticleMultiPicHolder holder;
			if (displayStyle == 2) {
				ViewGroup frame = wrapInFrame(parent);
				frame.addView(v);
				holder = new ArticleMultiPicHolder(frame, displayStyle, clickMode);
			} else {
				v.setBackgroundResource(ColorRes2.daynight_color_background_card);
				holder = new ArticleMultiPicHolder(v, displayStyle, clickMode);
			}
			return holder;

		}

	}

	static class ArticleSectionAdapter extends AuthorSection {

		/**
		 * Switches the host screen to the article contribution tab and reports a "more" click. It
		 * casts the found activity to AuthorSpaceActivity, so it relies on being shown there.
		 */
		private View.OnClickListener contributeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AuthorSpaceActivity) ThemeUtils.findActivity(v.getContext())).selectTab("contribute_article");
				SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent
						.buildTestableEvent("1", "4", "1", "4"));
				SpaceReportHelper.reportModuleMoreClick(
						space.getMid(), SpaceReportHelper.SpaceModeEnum.ARTICLE.type);
			}

		};

		ArticleSectionAdapter(Context context, AuthorSpaceDataSource space) {
			super(context, space);
		}

		/**
		 * Returns no rows at all while the result is missing, failed, complete, null or empty.
		 * Otherwise it returns one header plus at most one article. For example, 5 articles give 2
		 * rows, and an empty article list on a non-empty result gives the header only.
		 */
		@Override
		public int getCount5() {
			LoadResult<BiliSpaceArticleList> res = getArticleResult();
			if (res == null || res.hasError || res.complete || res.value == null
					|| res.value.isEmpty()) {
				return 0;
			}
			return Math.min(res.value.articles.size(), 1) + 1;
		}

		@Override
		public Object getItem2(int position) {
			LoadResult<BiliSpaceArticleList> res = getArticleResult();
			position = toLocalPosition(position);
			Object item = null;
			if (position == 0) {
				item = new HeaderItem(StringRes2.author_space_header_columns, res.value.count,
						contributeListener);
				return item;
			} else {
				return res.value.articles.get(position - 1);
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (toLocalPosition(position) == 0) {
				return 1;
			} else {
				// Type 1 is the header. templateId 3 selects the multi-picture row (6), and
				// templateIds 1, 4 and any other value select the single-picture row (5).
				switch (((BiliSpaceArticle) getItem2(position)).templateId) {
					case 1:
					case 4:
						return 5;
					case 3:
						return 6;
					default:
						return 5;
				}
			}
		}

		@Override
		public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 1) {
				return HeaderViewHolder.create(parent);
			}
			if (viewType == 5) {
				return ArticleSinglePicHolder.create(2, parent, 1);
			} else if (viewType == 6) {
				return ArticleMultiPicHolder.create(2, parent, 1);
			}
			return null;
		}

		private LoadResult<BiliSpaceArticleList> getArticleResult() {
			return space.getArticles();
		}
	}

	/**
	 * Holds the same fields as ArticleHolderBase, but with a single cover view instead of a cover
	 * container and three covers.
	 */
	static abstract class ArticleSinglePicHolderBase extends ViewHolderBase {

		protected TextView titleView;
		protected TextView summaryView;
		protected TextView viewsView;
		protected TextView commentsView;
		protected TextView categoryView;
		protected ScalableImageView coverView;

		protected int displayStyle;
		protected int clickMode;

		public ArticleSinglePicHolderBase(View v, int displayStyle, int clickMode) {
			super(v);
			titleView = (TextView) v.findViewById(AppId.title);
			summaryView = (TextView) v.findViewById(AppId.summary);
			viewsView = (TextView) v.findViewById(AppId.views);
			commentsView = (TextView) v.findViewById(AppId.comments);
			categoryView = (TextView) v.findViewById(AppId.category);
			coverView = (ScalableImageView) v.findViewById(AppId.cover);
			this.displayStyle = displayStyle;
			this.clickMode = clickMode;
		}
	}

	static class ArticleSinglePicHolder extends ArticleSinglePicHolderBase {
		private TimelineAdapter articleSource;
		/**
		 * Follows the same flow as the multi-picture listener: it needs the bound tag and an
		 * Activity, opens the article, then reports by clickMode. The 1-based position is sent
		 * only for SpaceArchiveItem tags when a source has been set.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				Activity activity = ThemeUtils.findActivity(v.getContext());
				if (activity == null) {
					return;
				}
				BiliSpaceArticle item = null;
				if (tag instanceof BiliSpaceArticle) {
					item = (BiliSpaceArticle) tag;
				} else if (tag instanceof SpaceArchiveItem) {
					item = ((SpaceArchiveItem) tag).toArticle();
				}
				if (item != null) {
					BiliRouter.openArticle(activity, item.id, "3");
					if (clickMode == 1) {
						SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent
								.buildTestableEvent("1", "4", "1",
										SpaceReportHelper.IdFormatter.f2mCvId(item.id)));
						if (activity instanceof AuthorSpaceDataSource) {
							SpaceReportHelper.reportModuleClick(
									((AuthorSpaceDataSource) activity).getMid(),
									SpaceReportHelper.SpaceModeEnum.ARTICLE.type,
									String.valueOf(item.id));
						}
					} else if (clickMode == 2) {
						SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent
								.buildTestableEvent("3", "1", "2",
										SpaceReportHelper.IdFormatter.f2mCvId(item.id)));
						if (activity instanceof AuthorSpaceDataSource && articleSource != null
								&& tag instanceof SpaceArchiveItem) {
							SpaceReportHelper.reportContributionContent(
									((AuthorSpaceDataSource) activity).getMid(),
									SpaceReportHelper.SpaceModeEnum.ARTICLE.type,
									String.valueOf(item.id),
									String.valueOf(articleSource.getItems().indexOf(tag) + 1));
						}
					} else if (clickMode == 3) {
					}
				}
			}
		};

		public void setSource(TimelineAdapter articleSource) {
			this.articleSource = articleSource;
		}

		public ArticleSinglePicHolder(View v, int displayStyle, int clickMode) {
			super(v, displayStyle, clickMode);
			v.setOnClickListener(clickListener);
			// Unlike the multi-picture row, the margins and round radius apply to the single cover
			// view itself.
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) coverView.getLayoutParams();
			int roundRadius = 0;
			if (this.displayStyle == 1) {
				p.leftMargin = 0;
				p.rightMargin = 0;
				roundRadius = 4;
			} else {
				roundRadius = 0;
				int margin = (int) -(v.getResources().getDisplayMetrics().density * 12);
				p.leftMargin = margin;
				p.rightMargin = margin;
			}
			coverView.setRoundRadius(roundRadius);
		}

		@Override
		public void bindData(Object obj) {
			if (obj == null) {
				return;
			}
			bindArticle(obj);
		}

		public void bindArticle(Object obj) {
			BiliSpaceArticle item = null;
			if (obj instanceof SpaceArchiveItem) {
				item = ((SpaceArchiveItem) obj).toArticle();
			} else if (obj instanceof BiliSpaceArticle) {
				item = (BiliSpaceArticle) obj;
			}
			if (item == null) {
				return;
			}
			titleView.setText(item.title);
			summaryView.setText(item.getSummary());
			viewsView.setText(CountFormatter.formatCount(item.stats.view, "0"));
			commentsView.setText(CountFormatter.formatCount(item.stats.reply, "0"));
			categoryView.setText(item.category.name);

			String imageUrl = item.getImageUrl1();
			// The cover is hidden for templateId 1 or a missing first image URL. VISIBLE is set
			// again in the other branch because a recycled holder may still be GONE from an
			// earlier row.
			if (item.templateId == 1 || imageUrl == null) {
				coverView.setVisibility(View.GONE);
			} else {
				coverView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().loadImage(imageUrl, coverView);
			}
			itemView.setTag(obj);
		}

		/**
		 * Uses the same wrapping rule as the multi-picture create: displayStyle 2 puts the row in
		 * the card frame, and any other style gives the row the card colour.
		 */
		public static ArticleSinglePicHolder create(int displayStyle, ViewGroup parent, int clickMode) {

			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View v = inflater.inflate(LayoutRes2.bili_app_list_item_space_column_single_pic, parent,
					false);
			ArticleSinglePicHolder holder;
			if (displayStyle == 2) {
				ViewGroup frame = wrapInFrame(parent);
				frame.addView(v);
				holder = new ArticleSinglePicHolder(frame, displayStyle, clickMode);
			} else {
				v.setBackgroundResource(ColorRes2.daynight_color_background_card);
				holder = new ArticleSinglePicHolder(v, displayStyle, clickMode);
			}
			return holder;
		}
	}
}
