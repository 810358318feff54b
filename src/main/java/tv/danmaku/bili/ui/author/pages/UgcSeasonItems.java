/*
 * Builds the rows of an author-space section that previews a creator's video seasons: one header
 * row followed by up to two season rows. UgcSeasonAdapter reads the season list from the shared
 * AuthorSpaceDataSource on every call. It sizes the section from that list, maps each
 * section-local position to either a header item or a season, and picks the view holder by view
 * type. UgcSeasonViewHolder fills a season card and stores the bound season as the view's tag, so
 * its click handler can open the season and report the click.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ThemeUtils;
import app.player.RecyclerAdapterBase;

import com.bilibili.app.comm.list.widget.tag.TagsView;
import com.bilibili.lib.image.ImageLoader;

import java.util.List;

import tv.danmaku.android.util.StringParseUtils;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.author.AuthorSpaceActivity;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.api.Badge;
import tv.danmaku.bili.ui.author.api.BiliSpaceUgcSeason;
import tv.danmaku.bili.ui.author.api.BiliSpaceUgcSeasonList;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.utils.CountFormatter;

final class UgcSeasonItems {

    static class UgcSeasonAdapter extends AuthorPagesAdapter.AuthorSection {

        /**
         * Shared by the header row: opens the season tab on the author-space screen and reports
         * the "more" click. It does nothing when the view's context does not resolve to an
         * AuthorSpaceActivity.
         */
        private View.OnClickListener headerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ThemeUtils.findActivity(v.getContext());
                if (activity instanceof AuthorSpaceActivity) {
                    ((AuthorSpaceActivity) activity).selectTab("contribute_ugc_season");
                    //合集列表点击更多上报
                    SpaceReportHelper.reportModuleMoreClick(((AuthorSpaceActivity) activity).getMid(), SpaceReportHelper.SpaceModeEnum.EPISODE.type);
                }
            }
        };

        UgcSeasonAdapter(Context context, AuthorSpaceDataSource space) {
            super(context, space);
        }

        @Override
        public int getCount5() {
            LoadResult<BiliSpaceUgcSeasonList> current = currentPage();
            // Returning zero hides the whole section, header included, so the later methods can
            // assume the list is present whenever they are called.
            if (current == null || current.hasError || current.complete || current.value == null || current.value.isEmpty() || !current.fromCache) {
                return 0;
            }
            //规定最多展示两个
            return 1 + Math.min(current.value.ugcSeasons.size(), 2);
        }

        @Override
        public int getItemViewType(int position) {
            // Positions arrive adapter-wide and are converted to section-local ones, so local 0 is
            // always the header.
            position = toLocalPosition(position);
            return position == 0
                    ? 1
                    : 17;
        }

        @Override
        public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int type) {
            // The view types match getItemViewType: 1 is the header and 17 is a season card. Any
            // other type gets no holder.
            if (type == 1) {
                return AuthorPagesAdapter.HeaderViewHolder.create(parent);
            } else if (type == 17) {
                return UgcSeasonViewHolder.create(parent);
            }
            return null;
        }

        private LoadResult<BiliSpaceUgcSeasonList> currentPage() {
            return space.getUgcSeasons();
        }

        @Override
        public Object getItem2(int position) {
            LoadResult<BiliSpaceUgcSeasonList> current = currentPage();
            Object item;
            position = toLocalPosition(position);

            // The header carries the list's total count rather than the two shown. It reuses the
            // one shared click listener.
            if (position == 0) {
                item = new AuthorPagesAdapter.HeaderItem(R.string.author_space_header_ugc_season, current.value.count, headerClickListener);
            } else {
                List<BiliSpaceUgcSeason> ugcSeasons = current.value.ugcSeasons;
                // Local row i maps to season i - 1 because the header takes slot 0.
                item = ugcSeasons.get(position - 1);
            }
            return item;
        }
    }

    static class UgcSeasonViewHolder extends AuthorPagesAdapter.AuthorViewHolder implements View.OnClickListener {

        private ImageView coverImage;
        private TextView titleText;
        private TextView viewCountText;
        private TextView danmakuCountText;
        private TextView seasonCountText;
        private Context context;
        private TagsView  tagsView;

        public UgcSeasonViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.cover);
            titleText = (TextView) itemView.findViewById(R.id.title);
            viewCountText = (TextView) itemView.findViewById(R.id.views);
            danmakuCountText = (TextView) itemView.findViewById(R.id.danmakus);
            seasonCountText = (TextView) itemView.findViewById(R.id.season_total_count);
            context = itemView.getContext();
            tagsView = (TagsView) itemView.findViewById(R.id.tags);
            itemView.setOnClickListener(this);
        }

        public static UgcSeasonViewHolder create(ViewGroup parent) {
            return new UgcSeasonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_author_space_ugc_season_item, parent, false));
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof BiliSpaceUgcSeason) {
                BiliSpaceUgcSeason season = (BiliSpaceUgcSeason) data;
                // The tag is the only link to the season for onClick, so it must be set on every
                // bind.
                itemView.setTag(season);
                ImageLoader.getInstance().loadImage(season.cover, coverImage);
                titleText.setText(season.title);
                viewCountText.setText(CountFormatter.formatCount(season.play, "0"));
                danmakuCountText.setText(CountFormatter.formatCountString(season.danmaku, "0"));
                // A missing or unparsable count becomes 0. INVISIBLE keeps the label's space in
                // the layout, but the formatted text is still set either way.
                long count = StringParseUtils.parseLongOrDefault(season.count, 0L);
                if (count == 0) {
                    seasonCountText.setVisibility(View.INVISIBLE);
                } else {
                    seasonCountText.setVisibility(View.VISIBLE);
                }
                seasonCountText.setText(context.getString(R.string.author_space_ugc_season_item_count, count));
                if (season.badges != null && !season.badges.isEmpty()) {
                    // Holders are recycled, so old badges are cleared before the new ones are
                    // added. Each loop pass chains one badge's day and night colours into a tag.
                    // refresh(true) then applies them.
                    tagsView.resetTags();
                    TagsView.TagsBuilder builder = tagsView.createTagParams();
                    for (Badge badge : season.badges) {
                        builder.setText(badge.text)
                                .setTextFillColor(badge.textColor)
                                .setTextTintColor(badge.textColorNight)
                                .setBackgroundFillColor(badge.bgColor)
                                .setBackgroundTintColor(badge.bgColorNight)
                                .setBorderFillColor(badge.borderColor)
                                .setBorderTintColor(badge.borderColorNight)
                                .setStrokeWidth(badge.bgStyle).addTag();
                    }
                    builder.refresh(true);
                    tagsView.setVisibility(View.VISIBLE);
                } else {
                    // GONE removes the tag row's space entirely when the season has no badges.
                    tagsView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            Context context = this.itemView.getContext();
            if (context == null) {
                return;
            }
            BiliSpaceUgcSeason season = (BiliSpaceUgcSeason) v.getTag();
            // A season without a param cannot be opened, since param forms the fallback link path
            // and the report id.
            if (season == null || TextUtils.isEmpty(season.param)) return;
            Uri uri = (!TextUtils.isEmpty(season.uri) ? Uri.parse(season.uri).buildUpon()
                    : new Uri.Builder().scheme("bilibili").authority("video").appendPath(season.param))
                    .appendQueryParameter("jumpFrom", String.valueOf(66))
                    .appendQueryParameter("from_spmid", "creation.regional-rank.0.0").build();
            BiliRouter.open(v.getContext(), uri, false);
            //合集列表点击作品上报
            if (context instanceof AuthorSpaceDataSource) {
                // The report only runs when the holder's context is itself the data source,
                // because that source supplies the author's mid.
                SpaceReportHelper.reportModuleClick(((AuthorSpaceDataSource) context).getMid(), SpaceReportHelper.SpaceModeEnum.EPISODE.type, season.param);
            }

        }
    }
}
