/*
 * Builds the three video sections of an author space page (uploaded, coin and liked videos) and
 * the view holders that draw video rows. Each section reads one LoadResult from the shared
 * AuthorSpaceDataSource and reports its row count from getCount5. It then hands rows out through
 * getItem2: local row 0 is a HeaderItem, and every later row is a two-element array holding a
 * video and an int mode of 1, 2 or 3. SpaceVideoHolder keeps that mode, which decides both how
 * invalid videos are drawn and how a click is reported and routed through BiliRouter.
 * ArchiveVideoHolder, built on BaseVideoHolder, draws SpaceArchiveItem rows for a TimelineAdapter,
 * with a watch-later menu and a one-based position report.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.RecyclerAdapterBase;
import app.player.ThemeUtils;
import app.player.ToastHelper;
import app.player.TimeFormatter;

import com.bilibili.app.comm.list.common.widget.ListMenus;
import com.bilibili.app.comm.list.widget.tag.TagsView;
import com.bilibili.commons.StringUtils;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.umeng.UmengEventReporter;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.author.AuthorSpaceActivity;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.SpaceStatsReporter;
import tv.danmaku.bili.ui.author.api.Badge;
import tv.danmaku.bili.ui.author.api.BiliSpaceArchiveVideo;
import tv.danmaku.bili.ui.author.api.BiliSpaceVideo;
import tv.danmaku.bili.ui.author.api.SpaceArchiveItem;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.AuthorSection;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.AuthorViewHolder;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.HeaderItem;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.HeaderViewHolder;
import tv.danmaku.bili.utils.CountFormatter;

class SpaceVideos {


    /**
     * Keeps the videos whose state is true, in their original order. When none is true, including
     * an empty list, the same list instance is returned unfiltered. When exactly one of several is
     * true, the first video whose param differs from it is appended, so [A off, B on, C off]
     * yields [B, A]. Any video with state true is already in valids, so that appended row always
     * has state false, and SpaceVideoHolder draws it as invalid in coin and like modes. The list
     * must not be null, because the for-each dereferences it.
     */
    public static List<BiliSpaceVideo> filterVideos(List<BiliSpaceVideo> list) {
        List<BiliSpaceVideo> valids = new ArrayList<>();
        boolean noValid = true;
        for (BiliSpaceVideo video : list) {
            if (video.state) {
                valids.add(video);
                noValid = false;
            }
        }
        if (!noValid) {
            // The inner loop skips entries that share the valid video's param; if every other
            // entry shares it, nothing is appended and a single row remains.
            if (list.size() > 1 && valids.size() == 1) {
                BiliSpaceVideo validVideo = valids.get(0);
                for (BiliSpaceVideo video : list) {
                    if (!TextUtils.equals(validVideo.param, video.param)) {
                        valids.add(video);
                        break;
                    }
                }

            }
            return valids;
        }
        return list;
    }

    /**
     * Section for uploaded videos read from getArchiveList. It shows up to four of them without
     * filtering, so videos with state false still appear as normal rows in mode 1.
     */
    static class SubmitVideoAdapter extends AuthorSection {
        SubmitVideoAdapter(Context context, AuthorSpaceDataSource space) {
            super(context, space);
        }

        /**
         * View type 1 is the header and 4 is a video row, matching getItemViewType; any other type
         * yields null.
         */
        @Override
        public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return HeaderViewHolder.create(parent);
            } else if (viewType == 4) {
                return SpaceVideoHolder.create(parent);
            }
            return null;
        }

        @Override
        public Object getItem2(int position) {
            // Local row 0 becomes the header with the archive's total count, and row n maps to
            // videos.get(n - 1), so local row 1 shows the first video.
            LoadResult<BiliSpaceArchiveVideo> archive = getArchive();
            int lpos = toLocalPosition(position);
            if (lpos == 0) {
                return new HeaderItem(R.string.author_space_header_videos,
                    archive.value.count, moreClickListener);
            } else {
                // Mode 1 tells SpaceVideoHolder to draw the row normally whatever its state, and
                // to open it with jumpFrom 66 when clicked.
                return new Object[] {
                    archive.value.videos.get(lpos - 1),
                    1// mode
                };
            }
        }

        @Override
        public int getCount5() {
            LoadResult<BiliSpaceArchiveVideo> archive = getArchive();
            if (archive != null && !archive.hasError && !archive.complete
                    && archive.value != null && !archive.value.isEmpty()) {
                // The header row plus at most four unfiltered videos: 7 videos give 5 rows, 2 give
                // 3. getItem2 reads archive.value without null checks, so it relies on this count
                // having been non-zero.
                return Math.min(archive.value.videos.size(), 4) + 1;
            }
            return 0;
        }

        /**
         * Local row 0 is the header type 1, and every other row is type 4, which createViewHolder
         * turns into a SpaceVideoHolder.
         */
        @Override
        public int getItemViewType(int position) {
            int lpos = toLocalPosition(position);
            if (lpos == 0) {
                return 1;
            }
            return 4;
        }

        /**
         * The result is asked of the data source on each call, not stored, so the count and the
         * items both follow whatever LoadResult it currently holds.
         */
        private LoadResult<BiliSpaceArchiveVideo> getArchive() {
            return space.getArchiveList();
        }

        /**
         * Reports the click, switches the host activity to the "contribute_av" tab, then logs two
         * more events. The activity that ThemeUtils.getActivity returns is cast to
         * AuthorSpaceActivity, so any other activity type makes the cast throw.
         */
        private View.OnClickListener moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpaceStatsReporter.reportStatus(AuthorViewHolder.isInSpace(v.getContext()), "space_index_submitcheckmorebutton_click");
                UmengEventReporter.reportEvent(v.getContext(), "up_zone_submit_more");
                AuthorSpaceActivity activity = (AuthorSpaceActivity)ThemeUtils.getActivity(v.getContext());
                activity.selectTab("contribute_av");
                SpaceReportHelper.logEvent(
                    SpaceReportHelper.ReportEvent.buildTestableEvent("1", "3", "1", "4"));
                SpaceReportHelper.reportModuleMoreClick(space.getMid(), SpaceReportHelper.SpaceModeEnum.VIDEO.type);
            }
        };
    }

    /**
     * Section for coin videos read from getArchiveSeries. Unlike the upload section, it runs the
     * list through filterVideos and shows at most two video rows, and only when the data came from
     * cache or isInSpace(context) holds.
     */
    static class CoinVideoAdapter extends AuthorSection {
        /**
         * Filtered list written by getCount5. It stays null until getCount5 first passes its
         * checks, and it keeps the last filtered list when a later count returns 0.
         */
        private List<BiliSpaceVideo> videos;

        CoinVideoAdapter(Context context, AuthorSpaceDataSource space) {
            super(context, space);
        }

        /**
         * Type 12 marks this section's video rows; like the other sections, it builds a
         * SpaceVideoHolder for them and returns null for unknown types.
         */
        @Override
        public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return HeaderViewHolder.create(parent);
            } else if (viewType == 12) {
                return SpaceVideoHolder.create(parent);
            }
            return null;
        }

        @Override
        public Object getItem2(int position) {
            // The header's third argument is true only when the data is fresh (fromCache false)
            // and isInSpace(context) holds. Video rows index the cached list by lpos - 1, so with
            // two filtered videos, local rows 1 and 2 read indices 0 and 1.
            LoadResult<BiliSpaceArchiveVideo> archive = getArchive();
            int lpos = toLocalPosition(position);
            if (lpos == 0) {
                return new HeaderItem(
                    R.string.author_space_header_coins_videos,
                    archive.value.count, !archive.fromCache && AuthorViewHolder.isInSpace(context), moreClickListener);
            } else if (videos != null) {
                // Mode 2 makes SpaceVideoHolder draw state-false videos as invalid and answer
                // clicks on them with a toast instead of opening them.
                return new Object[] {
                    videos.get(lpos - 1),
                    2// mode
                };
            }
            return null;
        }

        @Override
        public int getCount5() {
            LoadResult<BiliSpaceArchiveVideo> archive = getArchive();
            if (archive != null && !archive.hasError && !archive.complete
                    && archive.value != null && !archive.value.isEmpty()) {

                // Fresh data outside isInSpace gives 0 rows and hides the section, while cached
                // data is shown whatever isInSpace answers. Example: three videos where only the
                // second has state true filter to two, giving 2 + 1 = 3 rows.
                if (archive.fromCache || AuthorViewHolder.isInSpace(context)) {
                    // The filtered list is cached in this field and getItem2 reads it, so getCount5
                    // must run before getItem2 for the same data. Until then getItem2 returns null
                    // for video rows.
                    videos = SpaceVideos.filterVideos(archive.value.videos);
                    // The cap is two video rows plus the header, so five valid videos still give 3
                    // rows.
                    return Math.min(videos.size(), 2) + 1;
                }
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            int lpos = toLocalPosition(position);
            if (lpos == 0) {
                return 1;
            }
            return 12;
        }

        private LoadResult<BiliSpaceArchiveVideo> getArchive() {
            return space.getArchiveSeries();
        }

        /**
         * Opens SpaceCoinVideoFragment with the author's mid, the cache flag and the whole archive
         * value, plus the literal arguments 1 and 207 as given. This listener reads archive
         * without a null check, so it relies on getArchive returning a result at click time.
         */
        private View.OnClickListener moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ThemeUtils.getActivity(v.getContext());
                SpaceStatsReporter.reportStatus(AuthorViewHolder.isInSpace(v.getContext()), "space_index_coincheckmorebutton_click");
                LoadResult<BiliSpaceArchiveVideo> archive = getArchive();
                SpaceCoinVideoFragment.start(activity, space.getMid(), archive.fromCache,
                    archive.value, 1, 207);
                SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "11", "1", "4"));
                SpaceReportHelper.reportModuleMoreClick(space.getMid(), SpaceReportHelper.SpaceModeEnum.COIN.type);
            }
        };
    }

    /**
     * Section for liked videos read from getArchiveRecent. It uses the same filtering, visibility
     * rule and two-row cap as the coin section; its header title depends on isInSpace(context) and
     * its rows carry mode 3.
     */
    static class LikeVideoAdapter extends AuthorSection {
        /**
         * Written by getCount5 and read by getItem2, so getCount5 must run first for the same
         * data, as in the coin section.
         */
        private List<BiliSpaceVideo> videos;

        LikeVideoAdapter(Context context, AuthorSpaceDataSource space) {
            super(context, space);
        }

        @Override
        public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return HeaderViewHolder.create(parent);
            } else if (viewType == 16) {
                return SpaceVideoHolder.create(parent);
            }
            return null;
        }

        @Override
        public int getCount5() {
            LoadResult<BiliSpaceArchiveVideo> archive = getArchive();
            if (archive != null && !archive.hasError && !archive.complete
                    && archive.value != null && !archive.value.isEmpty()) {
                // Same gate as the coin section: fresh data outside isInSpace returns 0 and hides
                // the section.
                if (archive.fromCache || AuthorViewHolder.isInSpace(context)) {
                    videos = SpaceVideos.filterVideos(archive.value.videos);
                    return Math.min(videos.size(), 2) + 1;
                }
            }
            return 0;
        }

        @Nullable
        private LoadResult<BiliSpaceArchiveVideo> getArchive() {
            return space.getArchiveRecent();
        }

        /**
         * Every non-header row of this section gets type 16.
         */
        @Override
        public int getItemViewType(int position) {
            int lpos = toLocalPosition(position);
            if (lpos == 0) {
                return 1;
            }
            return 16;
        }

        @Override
        public Object getItem2(int position) {
            LoadResult<BiliSpaceArchiveVideo> archive = getArchive();
            int lpos = toLocalPosition(position);
            // Unlike the other two sections, this getItem2 tolerates a null archive or value and
            // returns null for them.
            if (archive != null && archive.value != null) {
                if (lpos == 0) {
                    // isInSpace(context) picks the mine or the guest title string, and the flag
                    // argument follows the coin section's fresh-and-in-space rule.
                    Object header = new HeaderItem(
                        AuthorViewHolder.isInSpace(context) ? R.string.recommend_video_title_mine : R.string.recommend_video_title_guest,
                        archive.value.count, !archive.fromCache && AuthorViewHolder.isInSpace(context), moreClickListener);
                    return header;
                } else if (videos != null) {
                    // Mode 3 gives like-specific click handling: invalid videos show a toast, and
                    // valid ones open with jumpFrom 65.
                    return new Object[] { videos.get(lpos - 1), 3// mode
                    };
                }
            }
            return null;
        }

        /**
         * Checks archive for null before opening SpaceLikeVideoFragment, so a missing result makes
         * the click do nothing; 208 is passed on as given. It logs events, but unlike the other
         * two sections it makes no SpaceStatsReporter call.
         */
        private View.OnClickListener moreClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = ThemeUtils.getActivity(v.getContext());
                LoadResult<BiliSpaceArchiveVideo> archive = getArchive();
                if (archive != null) {
                    SpaceLikeVideoFragment.start(activity, space.getMid(), archive.fromCache, archive.value,
                        208);
                    SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "12", "1", "4"));
                    SpaceReportHelper.reportModuleMoreClick(space.getMid(), SpaceReportHelper.SpaceModeEnum.LIKE.type);
                }
            }
        };
    }

    /**
     * Row holder shared by all three sections. bindData stores the mode and clickListener reads it
     * later, so a reused holder always clicks with the mode of its latest bind.
     */
    public static class SpaceVideoHolder extends AuthorViewHolder {
        protected ImageView coverView;
        protected TextView  durationView;
        protected TextView  titleView;
        protected TextView  viewsView;
        protected TextView  danmakuView;
        private TagsView tagsView;
        protected View invalidCoverView;
        protected View maskView;

        /**
         * Stays 0 until a bind succeeds; any value other than 1, 2 or 3 leaves jumpFrom at its
         * default of 6.
         */
        private int mode;

        public SpaceVideoHolder(View itemView) {
            super(itemView);
            coverView = (ImageView)itemView.findViewById(R.id.cover);
            durationView = (TextView)itemView.findViewById(R.id.duration);
            titleView = (TextView)itemView.findViewById(R.id.title);
            viewsView = (TextView)itemView.findViewById(R.id.views);
            danmakuView = (TextView)itemView.findViewById(R.id.danmakus);
            tagsView = (TagsView)itemView.findViewById(R.id.tags);
            invalidCoverView = itemView.findViewById(R.id.rl_invalid_cover);
            maskView = itemView.findViewById(R.id.mask);
            // clickListener is a field initializer, which Java runs before this constructor body,
            // so the listener is already set when it is passed here.
            itemView.setOnClickListener(clickListener);
        }

        @Override
        public void bindData(Object data) {
            // Data that is not an array of at least two entries, with a BiliSpaceVideo first, is
            // ignored, and the views keep whatever the last bind left. array[1] is unboxed to int,
            // so it must be an Integer; the sections pass 1, 2 or 3.
            if (data != null && data instanceof Object[]) {
                Object[] array = (Object[])data;
                if (array.length >= 2 && (array[0] instanceof BiliSpaceVideo)) {
                    mode = (int)array[1];
                    BiliSpaceVideo video = (BiliSpaceVideo)array[0];
                    ImageLoader.getInstance().loadImage(video.cover, coverView);
                    viewsView.setText(CountFormatter.formatCount(video.play, "0"));
                    danmakuView.setText(CountFormatter.formatCount(video.danmaku, "0"));
                    // Duration is multiplied by 1000 before formatting, so 95 is passed as 95000.
                    // A value of zero or less hides the text but keeps its space.
                    if (video.duration > 0) {
                        durationView.setVisibility(View.VISIBLE);
                        durationView.setText(TimeFormatter.formatDuration(video.duration * 1000));
                    } else {
                        durationView.setVisibility(View.INVISIBLE);
                    }
                    // Old tags are cleared first because the holder is reused across rows. Each
                    // badge sets day and night colors for text, background and border, and bgStyle
                    // becomes the stroke width.
                    if (video.badges != null && !video.badges.isEmpty()) {
                        tagsView.clearTags();
                        TagsView.TagsBuilder tagsBuilder = tagsView.createTagParams();
                        for (Badge badge : video.badges) {
                            tagsBuilder.setText(badge.text).setTextFillColor(badge.textColor).setTextTintColor(badge.textColorNight).setBackgroundFillColor(badge.bgColor)
                                    .setBackgroundTintColor(badge.bgColorNight).setBorderFillColor(badge.borderColor).setBorderTintColor(badge.borderColorNight).setStrokeWidth(badge.bgStyle).addTag();
                        }
                        tagsBuilder.refresh(true);
                        tagsView.setVisibility(View.VISIBLE);
                    } else {
                        tagsView.setVisibility(View.GONE);
                    }
                    // 针对硬币和点赞，展示稿件无效
                    if ((mode == 2 || mode == 3) && !video.state) {
                        titleView.setText(R.string.space_video_invalid);
                        maskView.setVisibility(View.GONE);
                        invalidCoverView.setVisibility(View.VISIBLE);
                        coverView.setVisibility(View.INVISIBLE);
                        titleView.setTextColor(titleView.getResources().getColor(R.color.theme_color_primary_tr_subtitle));
                        viewsView.setVisibility(View.GONE);
                        danmakuView.setVisibility(View.GONE);
                        durationView.setVisibility(View.GONE);
                        tagsView.setVisibility(View.GONE);
                    } else {
                        // This branch also covers mode 1 videos with state false, which are drawn
                        // as normal. Each visibility the invalid branch changed is set back here,
                        // because a holder that showed an invalid row may be rebound to a valid
                        // one.
                        titleView.setText(video.title);
                        maskView.setVisibility(View.VISIBLE);
                        invalidCoverView.setVisibility(View.GONE);
                        coverView.setVisibility(View.VISIBLE);
                        // 需要重新设置cover，因为上面针对无效稿件做过处理
                        ImageLoader.getInstance().loadImage(video.cover, coverView);
                        titleView.setTextColor(titleView.getResources().getColor(R.color.theme_color_primary_tr_title));
                        viewsView.setVisibility(View.VISIBLE);
                        danmakuView.setVisibility(View.VISIBLE);
                        durationView.setVisibility(video.duration > 0 ? View.VISIBLE : View.INVISIBLE);
                        tagsView.setVisibility(video.badges != null && !video.badges.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    // The click listener reads this tag from itemView, so it always opens the
                    // video of the latest bind.
                    itemView.setTag(video);
                }
            }
        }

        /**
         * The layout is inflated with attachToRoot false, leaving it to the RecyclerView to add
         * the view to the parent.
         */
        public static SpaceVideoHolder create(ViewGroup parent) {
            return new SpaceVideoHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_list_item_author_space_video_item, parent, false));
        }

        /**
         * Takes the video from the view tag and does nothing when the context is null, the tag is
         * absent or param is empty. Each mode reports its own events and picks jumpFrom: 66 for
         * mode 1, 62 for mode 2, 65 for mode 3, and 6 otherwise. Modes 2 and 3 stop at a toast for
         * a state-false video, so invalid coin and like rows never navigate.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = itemView.getContext();
                if (context == null) {
                    return;
                }

                BiliSpaceVideo item = (BiliSpaceVideo) v.getTag();
                if (item == null || StringUtils.isEmpty(item.param)) {
                    return;
                }

                int jumpFrom = 6;
                if (mode == 1) {
                    jumpFrom = 66;
                    SpaceStatsReporter.reportStatus(isInSpace(context), "space_index_submit_click");
                    SpaceReportHelper.logEvent(
                            SpaceReportHelper.ReportEvent.buildTestableEvent("1","3","1", SpaceReportHelper.IdFormatter.formatAvId(item.param))
                    );
                    // The module click is reported only when the item view's context is itself the
                    // AuthorSpaceDataSource that supplies the author mid; otherwise that report is
                    // skipped.
                    if (context instanceof AuthorSpaceDataSource) {
                        SpaceReportHelper.reportModuleClick(((AuthorSpaceDataSource)context).getMid(),
                                SpaceReportHelper.SpaceModeEnum.VIDEO.type, item.param);
                    }
                } else if (mode == 2) {
                    if (!item.state) { // 硬币无效视频
                        ToastHelper.showShort(context, R.string.space_video_resource_invalid);
                        return;
                    }
                    jumpFrom = 62;
                    SpaceStatsReporter.reportStatus(isInSpace(context), "space_index_coin_click");
                    SpaceReportHelper.logEvent(
                            SpaceReportHelper.ReportEvent.buildTestableEvent("1","11","1", SpaceReportHelper.IdFormatter.formatAvId(item.param))
                    );
                    InfoEyesManager.reportDeprecatedStatic("zone_homepage_coin_click", new String[] { "a1", String.valueOf(1) });

                    if (context instanceof AuthorSpaceDataSource) {
                        SpaceReportHelper.reportModuleClick(((AuthorSpaceDataSource)context).getMid(),
                                SpaceReportHelper.SpaceModeEnum.COIN.type, item.param);
                    }
                } else if (mode == 3) {
                    if (!item.state) { // 点赞无效视频
                        ToastHelper.showShort(context, R.string.space_video_resource_invalid);
                        return;
                    }
                    jumpFrom = 65;
                    SpaceReportHelper.logEvent(
                            SpaceReportHelper.ReportEvent.buildTestableEvent("1","12","1", SpaceReportHelper.IdFormatter.formatAvId(item.param))
                    );
                    if (context instanceof AuthorSpaceDataSource) {
                        SpaceReportHelper.reportModuleClick(((AuthorSpaceDataSource)context).getMid(),
                                SpaceReportHelper.SpaceModeEnum.LIKE.type, item.param);
                    }
                }

                // A non-empty item.uri is parsed and extended with its existing parts kept.
                // Otherwise a URI is built with authority "video" and param as its path. Example:
                // mode 2, no uri, param "170001" gives path /170001 with query
                // jumpFrom=62&from_spmid=main.space.0.0.
                Uri.Builder builder;
                if (!TextUtils.isEmpty(item.uri)) {
                    builder = Uri.parse(item.uri).buildUpon();
                } else {
                    builder = new Uri.Builder()
                        .scheme("bilibili")
                        .authority("video")
                        .appendPath(item.param);
                }

                Uri uri = builder
                    .appendQueryParameter("jumpFrom", String.valueOf(jumpFrom))
                    .appendQueryParameter("from_spmid", "main.space.0.0")
                    .build();
                BiliRouter.open(context, uri, false);
            }
        };

    }

    /**
     * Row holder for SpaceArchiveItem entries in a TimelineAdapter. A single listener serves both
     * the row and its more button, told apart by view id. The adapter is kept only to compute the
     * clicked item's position for reporting.
     */
    public static class ArchiveVideoHolder extends BaseVideoHolder implements View.OnClickListener {
        private TimelineAdapter adapter;

        public ArchiveVideoHolder(View itemView, TimelineAdapter adapter) {
            super(itemView);
            // moreView is looked up in the BaseVideoHolder constructor, so it is ready once super
            // returns.
            itemView.setOnClickListener(this);
            moreView.setOnClickListener(this);
            this.adapter = adapter;
        }

        @Override
        public void bindData(Object data) {
            // Anything other than a SpaceArchiveItem, including null, is ignored.
            if (data == null || !(data instanceof SpaceArchiveItem)) {
                return;
            }

            SpaceArchiveItem item = (SpaceArchiveItem)data;
            ImageLoader.getInstance().loadImage(item.cover, coverView);
            if (item.duration > 0) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(TimeFormatter.formatDuration(item.duration * 1000));
            } else {
                durationView.setVisibility(View.INVISIBLE);
            }
            titleView.setText(item.title);
            // The single tag text view is always hidden, and badges go through bindBadges into
            // tagsView instead.
            tagView.setVisibility(View.GONE);
            playedView.setText(CountFormatter.formatCount(item.playCount, "0"));
            danmakuView.setText(CountFormatter.formatCount(item.danmakuCount, "0"));

            bindBadges(item.badges);

            // Both the more button and the row carry the item as their tag, because onClick reads
            // the tag from whichever view was clicked.
            moreView.setVisibility(View.VISIBLE);
            moreView.setTag(item);
            itemView.setTag(item);
        }

        public static ArchiveVideoHolder create(ViewGroup parent, TimelineAdapter adapter) {
            return new ArchiveVideoHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_list_item_author_video_item, parent, false), adapter);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.more) {
                showMoreMenu(v);
            } else {
                openVideo(v);
            }
        }

        /**
         * Builds a one-entry menu holding a watch-later item for item.param. It passes 0L and a
         * callback that reports the watch-later action when the context is an
         * AuthorSpaceDataSource, then returns null. The menu is anchored to the more button, and
         * the more-click report is sent after the menu is shown.
         */
        private void showMoreMenu(View v) {
            Object tag = v.getTag();
            if (tag instanceof SpaceArchiveItem) {
                Context context = v.getContext();
                List items = new ArrayList<>();

                SpaceArchiveItem item = (SpaceArchiveItem)tag;
                items.add(ListMenus.createWatchLaterItem(context,
                    context.getString(R.string.author_space_script_page_name_report), item.param, 0L, () -> {
                            if (context instanceof AuthorSpaceDataSource) {
                                SpaceReportHelper.reportContributionLater(((AuthorSpaceDataSource) context).getMid(), item.param);
                            }
                            return null;
                        }));

                ListMenus.showFloatMenu(context, v, items);
                if (context instanceof AuthorSpaceDataSource) {
                    SpaceReportHelper.reportContributionMore(((AuthorSpaceDataSource) context).getMid());
                }
            }
        }

        /**
         * Builds the URI the same way as SpaceVideoHolder, but always with jumpFrom 66 and the
         * contribution from_spmid; it opens the URI first and then logs. The reported position is
         * one-based: the third item in adapter.getItems() gives "3", and an indexOf result of -1
         * would give "0".
         */
        private void openVideo(View v) {
            Object tag = v.getTag();
            if (tag instanceof SpaceArchiveItem) {
                SpaceArchiveItem item = (SpaceArchiveItem)tag;

                Uri.Builder builder;
                if (!TextUtils.isEmpty(item.uri)) {
                    builder = Uri.parse(item.uri).buildUpon();
                } else {
                    builder = new Uri.Builder()
                        .scheme("bilibili")
                        .authority("video")
                        .appendPath(item.param);
                }

                Uri uri = builder
                    .appendQueryParameter("jumpFrom", String.valueOf(66))
                    .appendQueryParameter("from_spmid", "main.space-contribution.0.0")
                    .build();
                BiliRouter.open(v.getContext(), uri, false);
                SpaceReportHelper.logEvent(
                        SpaceReportHelper.ReportEvent.buildTestableEvent("3","3","2",
                                SpaceReportHelper.IdFormatter.formatAvId(item.param)));

                if (v.getContext() instanceof AuthorSpaceDataSource) {
                    SpaceReportHelper.reportContributionContent(
                            ((AuthorSpaceDataSource)v.getContext()).getMid(),
                            SpaceReportHelper.SpaceModeEnum.VIDEO.type,
                            item.param,
                            String.valueOf(adapter.getItems().indexOf(item) + 1));
                }
            }

        }
    }

    /**
     * Base for archive-style rows that looks up its views by ids differing from SpaceVideoHolder's
     * (icon, played, tag, more). Subclasses bind through these fields, so the inflated layout must
     * provide every one of these ids.
     */
    public static abstract class BaseVideoHolder extends RecyclerAdapterBase.ViewHolderBase {
        protected ImageView coverView;
        protected TextView  durationView;
        protected TextView  titleView;
        protected TextView  playedView;
        protected TextView  danmakuView;
        protected TextView  tagView;
        protected TagsView tagsView;
        protected View      moreView;

        public BaseVideoHolder(View itemView) {
            super(itemView);
            coverView = (ImageView)itemView.findViewById(R.id.icon);
            durationView = (TextView)itemView.findViewById(R.id.duration);
            titleView = (TextView)itemView.findViewById(R.id.title);
            playedView = (TextView)itemView.findViewById(R.id.played);
            danmakuView = (TextView)itemView.findViewById(R.id.danmakus);
            tagView = (TextView)itemView.findViewById(R.id.tag);
            moreView = itemView.findViewById(R.id.more);
            tagsView = (TagsView)itemView.findViewById(R.id.tags);
        }

        /**
         * Renders badges the same way as SpaceVideoHolder.bindData: a null or empty list hides
         * tagsView; otherwise old tags are cleared and one tag per badge is added before the
         * refresh.
         */
        protected void bindBadges(@Nullable List<Badge> badges) {
            if (badges != null && !badges.isEmpty()) {
                tagsView.clearTags();
                TagsView.TagsBuilder tagsBuilder = tagsView.createTagParams();
                for (Badge badge : badges) {
                    tagsBuilder.setText(badge.text).setTextFillColor(badge.textColor).setTextTintColor(badge.textColorNight).setBackgroundFillColor(badge.bgColor)
                            .setBackgroundTintColor(badge.bgColorNight).setBorderFillColor(badge.borderColor).setBorderTintColor(badge.borderColorNight).setStrokeWidth(badge.bgStyle).addTag();
                }
                tagsBuilder.refresh(true);
                tagsView.setVisibility(View.VISIBLE);
            } else {
                tagsView.setVisibility(View.GONE);
            }
        }
    }
}
