/*
 * Builds the rows for an author's short clips. ClipSectionAdapter reads space.getClips() for a
 * header plus up to two BiliSpaceClip rows, shown through ClipItemHolder, whose click opens the
 * clip's uri and sends a module-click report. ClipArchiveHolder reuses the video row of
 * SpaceVideos.BaseVideoHolder for SpaceArchiveItem entries of a TimelineAdapter list. Its click
 * sends a contribution report with the item's 1-based list position. Both holders store the bound
 * item as the row's tag, and their click listeners read it back from there.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ThemeUtils;
import app.player.RecyclerAdapterBase.ViewHolderBase;
import app.player.TimeFormatter5;

import com.bilibili.lib.image.ImageLoader;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.StringRes2;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.author.AuthorSpaceActivity;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.api.BiliSpaceClip;
import tv.danmaku.bili.ui.author.api.BiliSpaceClipList;
import tv.danmaku.bili.ui.author.api.SpaceArchiveItem;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.AuthorSection;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.HeaderItem;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.HeaderViewHolder;
import tv.danmaku.bili.utils.CountFormatter;

class SpaceClipViews {
	static class ClipArchiveHolder extends SpaceVideos.BaseVideoHolder {
		/**
		 * Acts only when bindData has tagged the row with a SpaceArchiveItem. The position is the
		 * index of that item in archiveSource plus one, so the third entry reports "3". The
		 * contribution report is skipped when no source was passed in.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag instanceof SpaceArchiveItem) {
					Activity activity = ThemeUtils.findActivity(v.getContext());
					SpaceArchiveItem item = (SpaceArchiveItem) tag;
					BiliRouter.openUri(activity, item.uri);
					SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent
							.buildTestableEvent("3", "1", "2",
									SpaceReportHelper.IdFormatter.f2mVcId(item.archiveId)));
					if (activity instanceof AuthorSpaceDataSource && archiveSource != null) {
						SpaceReportHelper.reportContributionContent(((AuthorSpaceDataSource) activity).getMid(),
								SpaceReportHelper.SpaceModeEnum.CLICP.type, String.valueOf(item.archiveId),
								String.valueOf(archiveSource.getItems().indexOf(item) + 1));
					}
				}
			}

		};
		/**
		 * Set in the constructor after the listener field is initialised. That is fine because the
		 * listener reads it only when a click happens.
		 */
		private TimelineAdapter archiveSource;

		public ClipArchiveHolder(View v, TimelineAdapter archiveSource) {
			super(v);
			v.setOnClickListener(clickListener);
			this.archiveSource = archiveSource;
		}

		@Override
		public void bindData(Object obj) {
			// Other types return early and leave the previous binding, including the tag, in
			// place.
			if (obj == null || !(obj instanceof SpaceArchiveItem)) {
				return;
			}
			SpaceArchiveItem item = (SpaceArchiveItem) obj;

			ImageLoader.getInstance().loadImage(item.cover, coverView);
			// Duration is in seconds and is scaled to milliseconds, so 90 becomes 90000 ms. A zero
			// duration makes the label INVISIBLE, which keeps its space in the layout.
			if (item.duration > 0L) {
				durationView.setVisibility(View.VISIBLE);
				durationView.setText(TimeFormatter5.formatDuration(item.duration * 1000L));
			} else {
				durationView.setVisibility(View.INVISIBLE);
			}
			titleView.setText(item.title);
			playedView.setText(CountFormatter.formatCount(item.playCount, "0"));
			danmakuView.setText(CountFormatter.formatCount(item.danmakuCount, "0"));
			bindBadges(item.badges);
			// The tag and more views of the shared video row are hidden because clip entries never
			// use them.
			tagView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
			itemView.setTag(item);
		}

		/**
		 * Inflates the shared author video row without attaching it and hands on the list that
		 * click reports index into.
		 */
		public static ClipArchiveHolder create(ViewGroup parent, TimelineAdapter archiveSource) {
			View v = LayoutInflater
					.from(parent.getContext())
					.inflate(
							AppResources.LayoutRes2.bili_app_list_item_author_video_item,
							parent, false);
			return new ClipArchiveHolder(v, archiveSource);
		}
	}

	static class ClipSectionAdapter extends AuthorSection {
		/**
		 * Opens the clip contribution tab and reports a "more" click. It casts the found activity
		 * to AuthorSpaceActivity.
		 */
		View.OnClickListener contributeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AuthorSpaceActivity) ThemeUtils.findActivity(v.getContext()))
						.selectTab("contribute_clip");
				SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent
						.buildTestableEvent("1", "6", "1", "4"));
				SpaceReportHelper.reportModuleMoreClick(
						space.getMid(),
						SpaceReportHelper.SpaceModeEnum.CLICP.type);
			}

		};

		ClipSectionAdapter(Context context, AuthorSpaceDataSource space) {
			super(context, space);

		}

		@Override
		public int getCount5() {
			LoadResult<BiliSpaceClipList> res = getClipResult();
			if (res == null || res.hasError || res.complete || res.value == null
					|| res.value.isEmpty()) {
				return 0;
			}
			return Math.min(res.value.videos.size(), 2) + 1;
		}

		@Override
		public Object getItem2(int position) {
			LoadResult<BiliSpaceClipList> res = getClipResult();
			position = toLocalPosition(position);
			if (position == 0) {
				HeaderItem item = new HeaderItem(
						StringRes2.author_space_header_clip_video,
						res.value.count, contributeListener);
				return item;
			} else {
				return res.value.videos.get(position - 1);
			}
		}

		@Override
		public int getItemViewType(int position) {
			return toLocalPosition(position) == 0 ? 1 : 8;
		}

		@Override
		public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 1) {
				return HeaderViewHolder.create(parent);
			} else if (viewType == 8) {
				return ClipItemHolder.create(parent);
			}
			return null;
		}

		private LoadResult<BiliSpaceClipList> getClipResult() {
			return space.getClips();
		}
	}

	static class ClipItemHolder extends ViewHolderBase {

		private View.OnClickListener clickListener = new View.OnClickListener() {

			// Needs a BiliSpaceClip tag written by bindData. It opens the clip's uri and sends the
			// module-click report only when the activity is an AuthorSpaceDataSource.
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag instanceof BiliSpaceClip) {
					Activity activity = ThemeUtils.findActivity(v.getContext());
					BiliSpaceClip item = (BiliSpaceClip) tag;

					BiliRouter.openUri(activity, item.uri);
					SpaceReportHelper
							.logEvent(SpaceReportHelper.ReportEvent
									.buildTestableEvent("1", "6", "1",
											SpaceReportHelper.IdFormatter
													.f2mVcId(item.id)));
					if (activity instanceof AuthorSpaceDataSource) {
						SpaceReportHelper.reportModuleClick(((AuthorSpaceDataSource) activity).getMid(),
								SpaceReportHelper.SpaceModeEnum.CLICP.type,
								String.valueOf(item.id));
					}
				}
			}

		};
		private ImageView coverView;
		private TextView durationView;
		private TextView titleView;
		private TextView viewsView;
		private TextView danmakuView;

		public ClipItemHolder(View v) {
			super(v);
			titleView = (TextView) v.findViewById(AppId.title);
			viewsView = (TextView) v.findViewById(AppId.views);
			danmakuView = (TextView) v.findViewById(AppId.danmakus);
			durationView = (TextView) v.findViewById(AppId.duration);
			coverView = (ImageView) v.findViewById(AppId.cover);
			v.setOnClickListener(clickListener);
			// The view and danmaku counts are hidden once here. bindData never shows them again,
			// so these rows display only the cover, title and duration.
			viewsView.setVisibility(View.GONE);
			danmakuView.setVisibility(View.GONE);
		}

		@Override
		public void bindData(Object obj) {
			if (obj == null || !(obj instanceof BiliSpaceClip)) {
				return;
			}
			BiliSpaceClip item = (BiliSpaceClip) obj;

			ImageLoader.getInstance().loadImage(item.cover, coverView);
			titleView.setText(item.title);
			// The duration is taken as seconds and formatted from milliseconds, so 125 becomes
			// 125000 ms. A duration of zero or less hides the label but keeps its space.
			if (item.duration > 0) {

				durationView.setVisibility(View.VISIBLE);
				durationView.setText(TimeFormatter5
						.formatDuration(item.duration * 1000L));
			} else {
				durationView.setVisibility(View.INVISIBLE);
			}
			itemView.setTag(item);
		}

		/**
		 * Inflates without attaching, and the new holder registers its own click listener.
		 */
		public static ClipItemHolder create(ViewGroup parent) {
			// 参考用户空间视频列表
			View v = LayoutInflater
					.from(parent.getContext())
					.inflate(
							AppResources.LayoutRes2.bili_app_list_item_author_space_video_item,
							parent, false);
			return new ClipItemHolder(v);
		}
	}

}
