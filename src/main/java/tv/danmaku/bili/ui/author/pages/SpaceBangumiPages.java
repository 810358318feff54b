/*
 * Builds the bangumi part of an author's space page. BangumiSectionAdapter reads
 * space.getSeasons() and shows a header plus up to three seasons. It hides itself when teenager
 * mode hides "bangumi", or when the result is neither from cache nor isFollowing(). BangumiHolder
 * binds each BiliSpaceSeasonItem, builds a status subtitle from its finish, start and
 * newest-episode fields, and stores the item as its view tag. BangumiHolder is also its own click
 * listener: it reads that tag back to report status, open the season URI with a from_spmid
 * parameter, and log the click.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ThemeUtils;
import app.player.RecyclerAdapterBase;
import com.bilibili.commons.StringUtils;
import app.player.TeenagerModeManager;

import com.bilibili.lib.image.ImageLoader;

import java.util.Locale;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.author.AuthorSpaceActivity;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.SpaceStatsReporter;
import tv.danmaku.bili.ui.author.api.BiliSpaceSeason;
import tv.danmaku.bili.ui.author.api.BiliSpaceSeasonItem;

class SpaceBangumiPages {
    static class BangumiSectionAdapter extends AuthorPagesAdapter.AuthorSection {
        /**
         * The status is reported before the tab switch; the activity is cast to
         * AuthorSpaceActivity without a check.
         */
        View.OnClickListener headerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ThemeUtils.getActivity(v.getContext());
                SpaceStatsReporter.reportStatus(isFollowing(), "space_index_babgumicheckmorebutton_click");
                ((AuthorSpaceActivity)activity).selectTab("bangumi");
                SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "9", "1", "4"));
                SpaceReportHelper.reportModuleMoreClick(space.getMid(), SpaceReportHelper.SpaceModeEnum.BANGUMI.type);
            }
        };

        BangumiSectionAdapter(Context context, AuthorSpaceDataSource space) {
            super(context, space);
        }

        // view type 1 is the section header, 11 a season item
        @Override
        public int getItemViewType(int position) {
            int localPosition = toLocalPosition(position);
            if (localPosition == 0){
                return 1;
            }
            return 11;
        }

        @Override
        public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    return AuthorPagesAdapter.HeaderViewHolder.create(parent);
                case 11:
                    return BangumiHolder.newInstance(parent);
            }
            return null;
        }

        @Override
        public int getCount5() {
            LoadResult<BiliSpaceSeason> res = getSeasonResult();
            // Besides the usual empty or failed result checks, a fresh (not cached) result is
            // shown only when isFollowing() is true; a cached result is shown either way.
            if (res == null || res.hasError ||
                    res.complete || res.value == null ||res.value.isEmpty() || (!res.fromCache && !isFollowing())) {
                return 0;
            }
            // Teenager mode can hide the "bangumi" module, which removes the whole section even
            // when there is data.
            if (TeenagerModeManager.getInstance().isModuleHidden("bangumi")){
                return 0;
            }
            // The season rows are capped at three, plus the header. For example, 8 seasons give 4
            // rows.
            return Math.min(res.value.seasons.size(), 3) + 1;
        }

        @Override
        public Object getItem2(int position) {
            LoadResult<BiliSpaceSeason> res = getSeasonResult();
            int localPosition = toLocalPosition(position);
            if (localPosition == 0){
                // The header icon shows only for a fresh result with isFollowing() true, which is
                // the one case where the visibility check in getCount5 is met without the cache.
                boolean showIcon = (!res.fromCache && isFollowing());
                return new AuthorPagesAdapter.HeaderItem(AppResources.StringRes2.author_space_header_bangumi, res.value.count, showIcon, headerClickListener);
            } else {
                return res.value.seasons.get(localPosition - 1);
            }
        }

        private boolean isFollowing(){
            // This returns isInSpace for the adapter's context, as defined by AuthorViewHolder.
            return AuthorPagesAdapter.AuthorViewHolder.isInSpace(context);
        }

        private LoadResult<BiliSpaceSeason> getSeasonResult() {
            return space.getSeasons();
        }
    }

    /**
     * The holder registers itself as the row's click listener, so onClick reads back the item
     * stored by bindData.
     */
    static class BangumiHolder extends AuthorPagesAdapter.AuthorViewHolder implements View.OnClickListener {
        ImageView cover;
        TextView title;
        TextView subtitle;
        ImageView shadow;

        public BangumiHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(AppResources.AppId.cover);
            title = (TextView) itemView.findViewById(AppResources.AppId.title);
            subtitle = (TextView) itemView.findViewById(AppResources.AppId.text1);
            shadow = (ImageView) itemView.findViewById(AppResources.AppId.shadow);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(Object data) {
            // Data that is not a season item returns early and keeps the previous tag.
            if (data == null || !(data instanceof BiliSpaceSeasonItem)) {
                return;
            }
            BiliSpaceSeasonItem item = (BiliSpaceSeasonItem) data;
            Drawable drawable = itemView.getResources().getDrawable(AppResources.AppDrawable.shape_rect_grad_black_alpha60_trans);
            float density = itemView.getResources().getDisplayMetrics().density;
            float radius = 4.0f * density;
            if (drawable instanceof GradientDrawable) {
                GradientDrawable grad = (GradientDrawable) drawable;
                // The eight values are x,y pairs for the top-left, top-right, bottom-right and
                // bottom-left corners, so both bottom corners get a 4dp radius.
                grad.setCornerRadii(new float[]{
                        0,      0,      0,      0,
                        radius, radius, radius, radius});
                shadow.setImageDrawable(grad);
            }
            ImageLoader.getInstance().loadImage(item.cover, cover);
            title.setText(item.title);

            // The subtitle text comes from formatSeasonStatus, using the row's context for the
            // string resources.
            subtitle.setText(formatSeasonStatus(itemView.getContext(), item));

            itemView.setTag(item);
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof BiliSpaceSeasonItem) {
                Activity activity = ThemeUtils.getActivity(v.getContext());
                // The status uses isInSpace on the clicked row's activity, reported before
                // navigation.
                SpaceStatsReporter.reportStatus(isInSpace(activity), "space_index_babgumi_click");
                final BiliSpaceSeasonItem item = (BiliSpaceSeasonItem) tag;
                // The season URI is opened with from_spmid=main.space.0.0 appended as a query
                // parameter.
                BiliRouter.openUri(activity, Uri.parse(item.uri).buildUpon().appendQueryParameter("from_spmid", "main.space.0.0").build());
                SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent(
                        "1", "9", "1", item.param));
                // item.param serves both as the logged id and as the module-click id; the module
                // click is sent only when the activity implements AuthorSpaceDataSource.
                if (activity instanceof AuthorSpaceDataSource) {
                    SpaceReportHelper.reportModuleClick(((AuthorSpaceDataSource) activity).getMid(),
                            SpaceReportHelper.SpaceModeEnum.BANGUMI.type, item.param);
                }
            }
        }

        /**
         * The checks run in a fixed order: a finished season shows the total count, even if
         * isStarted is 1. A started one (isStarted 1) shows an episode-based text. Anything else
         * shows the playing string.
         */
        private String formatSeasonStatus(Context context, BiliSpaceSeasonItem item){
            String status = "";
            if (item == null){
                return status;
            }
            if (item.isFinish) {
                // Locale.US keeps the formatted numbers in ASCII digits whatever the device locale
                // is.
                status = String.format(Locale.US, context.getString(AppResources.StringRes2.number_of_all_chapter_fmt), item.totalCount);
            } else if (item.isStarted == 1) {
                String newestEpTitle = item.newestEp;
                // The literal-first equals does not throw when newestEp is null; the value "-1"
                // selects the serial string.
                if ("-1".equals(newestEpTitle)) {
                    status = context.getResources().getString(AppResources.StringRes2.bangumi_item_serial);
                } else if (StringUtils.isNumeric(newestEpTitle)) {
                    status = String.format(Locale.US, context.getString(AppResources.StringRes2.last_ep_fmt), newestEpTitle);
                } else {
                    status = String.format(Locale.US, context.getString(AppResources.StringRes2.last_ep_fmt_witout_hua), newestEpTitle);
                }
            } else {
                status = context.getResources().getString(AppResources.StringRes2.bangumi_item_playing);
            }
            return status;
        }

        public static BangumiHolder newInstance(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new BangumiHolder(
                    inflater.inflate(AppResources.LayoutRes2.bili_app_list_item_author_space_bangumi_item, parent, false));
        }
    }
}
