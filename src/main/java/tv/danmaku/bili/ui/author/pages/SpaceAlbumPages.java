/*
 * Builds the album parts of an author's space page. AlbumSectionAdapter decides from
 * space.getAlbums() how many rows the album section has: a header plus up to six album tiles.
 * getItem2 supplies either a HeaderItem or a BiliSpaceAlbum for each row, and createViewHolder
 * picks the matching holder by view type. MainAlbumHolder draws the tiles, and
 * ContributeAlbumHolder draws SpaceArchiveItem rows; it also keeps a TimelineAdapter so it can
 * report the clicked row's position. In both holders, bindData stores the bound object as the
 * row's view tag, and the click listener reads that tag back to open its URI and send the report
 * events.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ThemeUtils;
import app.player.RecyclerAdapterBase;

import com.bilibili.lib.image.ImageLoader;

import java.util.List;
import java.util.Locale;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.author.AuthorSpaceActivity;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.api.BiliSpaceAlbum;
import tv.danmaku.bili.ui.author.api.BiliSpaceAlbumList;
import tv.danmaku.bili.ui.author.api.SpaceArchiveItem;
import tv.danmaku.bili.utils.CountFormatter;

class SpaceAlbumPages {
    static class AlbumSectionAdapter extends AuthorPagesAdapter.AuthorSection {
        /**
         * The host activity is cast to AuthorSpaceActivity without a check, so this header only
         * works inside that activity. It switches to the "contribute_album" tab, then logs and
         * reports a "more" click using the owner's mid from the section's data source.
         */
        View.OnClickListener headerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthorSpaceActivity activity = (AuthorSpaceActivity) ThemeUtils.getActivity(v.getContext());
                activity.selectTab("contribute_album");
                SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "7", "1", "4"));
                SpaceReportHelper.reportModuleMoreClick(space.getMid(), SpaceReportHelper.SpaceModeEnum.PHOTO.type);
            }
        };

        AlbumSectionAdapter(Context context, AuthorSpaceDataSource space) {
            super(context, space);
        }

        // view type 1 is the section header, 9 an album item
        @Override
        public int getItemViewType(int position) {
            int localPosition = toLocalPosition(position);
            if (localPosition == 0){
                return 1;
            }
            return 9;
        }

        @Override
        public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than the two returned by getItemViewType gives null, so the two
            // methods must keep their type numbers in step.
            switch (viewType) {
                case 1:
                    return AuthorPagesAdapter.HeaderViewHolder.create(parent);
                case 9:
                    return MainAlbumHolder.newInstance(parent);
            }
            return null;
        }

        @Override
        public int getCount5() {
            LoadResult<BiliSpaceAlbumList> res = getAlbumResult();
            // The section collapses to zero rows when the result is missing, failed, flagged
            // complete, has no value, or its value is empty; the header is not shown alone.
            if (res == null
                    || res.hasError
                    || res.complete
                    || res.value == null
                    || res.value.isEmpty()) {
                return 0;
            }
            // The album rows are capped at six, plus one header row. For example, 10 albums give 7
            // rows and 2 albums give 3 rows.
            return Math.min(res.value.items.size(), 6) + 1;
        }

        @Override
        public Object getItem2(int position) {
            // This assumes res and res.value are non-null, which holds only while getCount5 is
            // non-zero, because rows exist only then.
            LoadResult<BiliSpaceAlbumList> res = getAlbumResult();
            int localPosition = toLocalPosition(position);
            if (localPosition == 0){
                // The header shows res.value.count, which is separate from the capped row count,
                // so it can differ from the number of tiles drawn.
                return new AuthorPagesAdapter.HeaderItem(AppResources.StringRes2.author_space_header_album, res.value.count, headerClickListener);
            } else {
                // Local position 1 maps to items[0], because the header takes slot 0; local 6 maps
                // to items[5], the last tile the cap allows.
                return res.value.items.get(localPosition - 1);
            }
        }

        private LoadResult<BiliSpaceAlbumList> getAlbumResult() {
            // The source is read on every call, so the count and items always reflect whatever the
            // data source holds at that moment.
            return space.getAlbums();
        }
    }

    public static class MainAlbumHolder extends RecyclerAdapterBase.ViewHolderBase {
        /**
         * The listener relies on bindData having set an album as the view tag; a click on an
         * unbound row or a row with another tag does nothing.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof BiliSpaceAlbum) {
                    Activity activity = ThemeUtils.getActivity(v.getContext());
                    final BiliSpaceAlbum album = (BiliSpaceAlbum) tag;
                    BiliRouter.openUrl(activity, album.uri);
                    SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent(
                            "1", "7", "1", SpaceReportHelper.IdFormatter.f2mPicId(album.id)));
                    // The module click is reported only when the activity itself implements
                    // AuthorSpaceDataSource, because this holder has no other path to the owner's
                    // mid.
                    if (activity instanceof AuthorSpaceDataSource) {
                        SpaceReportHelper.reportModuleClick(((AuthorSpaceDataSource) activity).getMid(),
                                SpaceReportHelper.SpaceModeEnum.PHOTO.type, String.valueOf(album.id));
                    }
                }
            }
        };
        private ImageView cover;
        private TextView count;

        public MainAlbumHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(AppResources.AppId.image);
            count = (TextView) itemView.findViewById(AppResources.AppId.count);
            itemView.setOnClickListener(clickListener);
        }

        @Override
        public void bindData(Object data) {
            // Data that is not an album returns early, leaving the views and the tag from any
            // earlier bind unchanged.
            if (data == null || !(data instanceof BiliSpaceAlbum)) {
                return;
            }
            BiliSpaceAlbum audio = (BiliSpaceAlbum) data;
            ImageLoader.getInstance().loadImage(audio.getCover(), cover);
            int num = audio.count;
            // The "NP" badge appears only for more than one picture: a count of 5 shows "5P",
            // while 1 or 0 hides the badge with GONE.
            if (num > 1) {
                count.setVisibility(View.VISIBLE);
                count.setText(String.format("%dP", num));
            } else {
                count.setVisibility(View.GONE);
            }

            // The tag is set last so that a later click resolves to exactly this album.
            itemView.setTag(data);
        }

        public static MainAlbumHolder newInstance(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new MainAlbumHolder(
                    inflater.inflate(AppResources.LayoutRes2.bili_app_list_item_space_main_album, parent, false));
        }
    }

    public static class ContributeAlbumHolder extends RecyclerAdapterBase.ViewHolderBase {
        /**
         * This opens the archive item's URI and logs it. The contribution report also needs the
         * list adapter to work out the row's place.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof SpaceArchiveItem) {
                    Activity activity = ThemeUtils.getActivity(v.getContext());
                    SpaceArchiveItem item = (SpaceArchiveItem) tag;
                    BiliRouter.openUrl(activity, item.uri);
                    SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent(
                            "3", "1", "2", SpaceReportHelper.IdFormatter.f2mPicId(item.archiveId)));
                    if (activity instanceof AuthorSpaceDataSource && adapter != null) {
                        // The reported position is 1-based: the third item in adapter.getItems()
                        // reports "3", and an item not found there gives indexOf -1, so it reports
                        // "0".
                        SpaceReportHelper.reportContributionContent(((AuthorSpaceDataSource) activity).getMid(),
                                SpaceReportHelper.SpaceModeEnum.PHOTO.type, String.valueOf(item.archiveId), String.valueOf(adapter.getItems().indexOf(item)+1));
                    }
                }
            }
        };
        protected ImageView icon;
        protected TextView title;
        protected TextView count;
        protected TextView description;
        protected TextView views;
        protected TextView comments;
        /**
         * This may be null; in that case the click still opens the item, but the contribution
         * report is skipped.
         */
        private TimelineAdapter adapter;

        public ContributeAlbumHolder(View itemView, TimelineAdapter adapter) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(AppResources.AppId.icon);
            count = (TextView) itemView.findViewById(AppResources.AppId.count);
            title = (TextView) itemView.findViewById(AppResources.AppId.title);
            views = (TextView) itemView.findViewById(AppResources.AppId.views);
            comments = (TextView) itemView.findViewById(AppResources.AppId.comments);
            description = (TextView) itemView.findViewById(AppResources.AppId.description);
            itemView.setOnClickListener(clickListener);
            this.adapter = adapter;
        }

        @Override
        public void bindData(Object data) {
            if (data == null || !(data instanceof SpaceArchiveItem)) {
                return;
            }
            final SpaceArchiveItem item = (SpaceArchiveItem) data;
            List<BiliSpaceAlbum.Picture> pictureList = item.pictures;
            // Only the first picture is used as the icon, and only when the list is non-null and
            // non-empty; otherwise the icon is not reloaded.
            if (pictureList != null && pictureList.size() > 0) {
                ImageLoader.getInstance().loadImage(pictureList.get(0).img, icon);
            }
            // The count badge follows the same rule as the tile: a count of 3 shows "3P", and a
            // count of 1 or less hides it.
            if (item.count > 1) {
                count.setVisibility(View.VISIBLE);
                count.setText(String.format(Locale.getDefault(), "%dP", item.count));
            } else {
                count.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(item.title)) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(item.title);
            }
            description.setText(item.description);
            // When both title and description are empty, the description shows the share string
            // instead, so the row never has no text at all.
            if (TextUtils.isEmpty(item.title) && TextUtils.isEmpty(item.description)) {
                description.setText(itemView.getContext().getResources().getString(AppResources.StringRes2.author_space_album_share));
            }
            views.setText(CountFormatter.formatCount(item.playCount, "0"));
            comments.setText(CountFormatter.formatCount(item.commentCount, "0"));

            itemView.setTag(data);
        }

        public static ContributeAlbumHolder newInstance(ViewGroup parent, TimelineAdapter adapter) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ContributeAlbumHolder(
                    inflater.inflate(AppResources.LayoutRes2.bili_app_list_item_space_contribute_album, parent, false), adapter);
        }
    }


}
