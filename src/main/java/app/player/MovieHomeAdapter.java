/*
 * Builds a sectioned home screen for one movie category on top of BaseLoadingAdapter's group
 * builder. bindHome copies each section of a fetched home payload into the adapter's own lists,
 * and addUgcVideos feeds the paged video list. configureAdapter then turns the current list sizes
 * into an ordered run of groups, each tagged with an integer view type and, for most sections, a
 * header type. createItemViewHolder maps those view types to the nested holder classes. bindItem
 * reads back the list that matches each holder, keyed by the position inside its group or by the
 * group index. The banner holder's auto-play is started and stopped from the attach, detach,
 * recycle and scroll hooks.
 */
package app.player;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.oldmovie.BangumiMovie;
import com.bilibili.bangumi.data.page.oldmovie.BangumiMovieHome;
import com.bilibili.bangumi.data.page.oldmovie.BangumiUgcVideo;
import com.bilibili.bangumi.data.page.oldmovie.BangumiVideo;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.category.CategoryHelper;
import tv.danmaku.bili.category.CategoryMeta;
import tv.danmaku.bili.widget.AdapterGridLayout;
import tv.danmaku.bili.widget.Banner;

/**
 * The group layout reflects the lists as they are when configureAdapter runs, so bindHome and
 * addUgcVideos must be called before the layout is rebuilt for new data to appear.
 */
public class MovieHomeAdapter extends BaseLoadingAdapter {

    private BangumiMovieHome home;
    private CategoryMeta categoryMeta;
    /**
     * The banner holder currently attached to the window. It is set on attach, cleared on detach,
     * and driven by setBannerScrolling.
     */
    BannerHolder bannerHolder;
    /**
     * Ad covers keyed by their own index field. Only keys 1 to 5 are probed; each key picks one
     * slot between sections and is also that slot's view type, so bindItem can find the banner
     * from the holder's view type.
     */
    private SparseArray<BangumiMovieHome.Banner> adBanners;
    private List<BangumiMovieHome.ADBanner> banners;
    private List<BangumiMovie> hotMovies;
    private List<BangumiVideo> relatedMovies;
    private List<BangumiMovieHome.Fall> falls;
    private List<BangumiMovieHome.Recommend> recommends;
    /**
     * Maps the group index the builder assigns to the recommend shown in that group. It is rebuilt
     * in configureAdapter so the header and grid of one group resolve to the same recommend.
     */
    private SparseArray<BangumiMovieHome.Recommend> recommendsByPosition;
    private List<BangumiUgcVideo> ugcVideos;
    /**
     * Read by FallHolder to decide whether the new badge is shown.
     */
    private FallIdStore seenStore;

    public MovieHomeAdapter(CategoryMeta categoryMeta, FallIdStore store) {
        this.categoryMeta = categoryMeta;
        this.seenStore = store;
        adBanners = new SparseArray<>();
        banners = new ArrayList<>();
        hotMovies = new ArrayList<>();
        relatedMovies = new ArrayList<>();
        falls = new ArrayList<>();
        recommends = new ArrayList<>();
        recommendsByPosition = new SparseArray<>();
        ugcVideos = new ArrayList<>();
    }

    /**
     * A section is replaced only when the new payload carries it. A null home or a null section
     * keeps the previous contents, and for recommends and ads an empty list also keeps the old
     * data, so a partial payload does not blank sections already shown.
     */
    public void bindHome(BangumiMovieHome home) {
        this.home = home;

        if (home != null && home.banners != null) {
            banners.clear();
            banners.addAll(home.banners);
        }
        if (home != null && home.hots != null) {
            hotMovies.clear();
            hotMovies.addAll(home.hots);
        }
        if (home != null && home.relates != null) {
            relatedMovies.clear();
            relatedMovies.addAll(home.relates);
        }
        if (home != null && home.falls != null) {
            falls.clear();
            falls.addAll(home.falls);
        }
        if (home != null && home.recommends != null && !home.recommends.isEmpty()) {
            recommends.clear();
            for (BangumiMovieHome.Recommend recommend : home.recommends) {
                // A recommend is kept only with exactly four items whose first has isWide == 1.
                // For example, one with three items, or with four items whose first has isWide 0,
                // is dropped; this matches the four fixed cells of RecommendGridHolder.
                if (recommend.list != null && recommend.list.size() == 4
                        && recommend.list.get(0).isWide == 1) {
                    recommends.add(recommend);
                }
            }
        }
        if (home != null && home.ads != null && home.ads.size() > 0) {
            adBanners.clear();
            for (int i = 0; i < home.ads.size(); i++) {
                BangumiMovieHome.Banner adBanner = home.ads.get(i);
                // If two ads share an index, the later one overwrites the earlier. An index
                // outside 1 to 5 is stored but never laid out.
                adBanners.put(adBanner.index, adBanner);
            }
        }
    }

    /**
     * With append false the feed is replaced, and with append true the new page goes on the end. A
     * null list is ignored entirely, even when append is false, so the old videos stay.
     */
    public void addUgcVideos(List<BangumiUgcVideo> videos, boolean append) {
        if (videos != null) {
            if (!append) {
                ugcVideos.clear();
            }
            ugcVideos.addAll(videos);
        }
    }

    @Override
    protected void configureAdapter(GroupedAdapter.GroupBuilder builder) {
        // At most one banner row is laid out, however many banners exist; the holder pages through
        // all of them.
        int bannerCount = banners.size() > 0 ? 1 : 0;
        builder.addGroup(bannerCount, 6);
        // The category grid is always one row, even before any data is bound.
        builder.addGroup(1, 7);
        if (adBanners.get(1) != null) {
            builder.addGroup(1, 1);
        }

        int hotMovieCount = hotMovies.size();
        // 热门电影的数量，如果小于3，一部都不显示，大于3小于6时，显示3部，大于6时，显示6部
        if (hotMovieCount < 3) {
            hotMovieCount = 0;
        } else if (hotMovieCount < 6) {
            hotMovieCount = 3;
        } else {
            // Examples: 2 hot movies give 0 rows, 5 give 3, and 8 give 6.
            hotMovieCount = Math.min(hotMovieCount, 6);
        }
        builder.addGroupWithHeader(hotMovieCount, 9, hotMovieCount > 0 ? 8 : -1);
        if (adBanners.get(2) != null) {
            builder.addGroup(1, 2);
        }

        int relatedMovieCount = relatedMovies.size();
        builder.addGroupWithHeader(relatedMovieCount, 11, relatedMovieCount > 0 ? 10 : -1);
        if (adBanners.get(3) != null) {
            builder.addGroup(1, 3);
        }

        // Only one fall row is laid out; bindItem always shows the first fall.
        int fallCount = falls.size() > 0 ? 1 : 0;
        builder.addGroupWithHeader(fallCount, 13, fallCount > 0 ? 12 : -1);
        if (adBanners.get(4) != null) {
            builder.addGroup(1, 4);
        }

        if (!recommends.isEmpty()) {
            // Cleared first so keys from an earlier layout cannot point at the wrong group.
            recommendsByPosition.clear();
            for (BangumiMovieHome.Recommend recommend : recommends) {
                // getGroupCount is read before the group is added, so the key is the index this
                // group is about to receive. For example, with nine groups already built, the
                // first recommend is keyed 9 and the second 10.
                recommendsByPosition.put(builder.getGroupCount(), recommend);
                builder.addGroupWithHeader(1, 15, 14);
            }
        }
        if (adBanners.get(5) != null) {
            builder.addGroup(1, 5);
        }

        // The feed size is not capped, unlike the hot movies.
        int ugcVideoCount = ugcVideos.size();
        builder.addGroupWithHeader(ugcVideoCount, 17, ugcVideoCount > 0 ? 16 : -1);
    }

    @Override
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 6) {
            return BannerHolder.create(parent, this);
        } else if (viewType == 7) {
            return CategoryHolder.create(parent, this);
        } else if (viewType == 9) {
            return new MovieViewHolder(parent, this);
        } else if (viewType == 8) {
            return new HotMoviesHeader(parent, this);
        } else if (viewType == 11 || viewType == 17) {
            return new VideoViewHolder(parent, this);
        } else if (viewType == 10) {
            return new RelatedMoviesHeader(parent, this);
        } else if (viewType == 16) {
            return new AllDynamicsHeader(parent, this);
        } else if (viewType == 13) {
            return FallHolder.create(parent, this);
        } else if (viewType == 12) {
            return new WeekendHeader(parent, this);
        } else if (viewType == 15) {
            return RecommendGridHolder.create(parent, this);
        } else if (viewType == 14) {
            return new RecommendCategoryHeader(parent, this);
        } else if (viewType >= 1 && viewType <= 5) { // 通用广告
            return new CoverViewHolder(parent, this);
        }
        return null;
    }

    @Override
    protected void bindItem(CallbackViewHolder holder, int viewType, View itemView) {
        // Any exception thrown while binding is passed to ErrorReporter2.report and swallowed, so
        // the holder is left as it was instead of the exception propagating.
        try {
            // An empty banner list leaves the holder's previous items in place.
            if (holder instanceof BannerHolder && banners.size() > 0) {
                ((BannerHolder) holder).setItems(banners);
            }
            if (holder instanceof CategoryHolder) {
                ((CategoryHolder) holder).bindMeta(categoryMeta);
            }
            if (holder instanceof MovieViewHolder) {
                // The position inside the hot-movie group indexes hotMovies directly; for example,
                // the third movie cell reads index 2.
                int relateIndex = getPositionInGroup(holder.getAdapterPosition());
                ((MovieViewHolder) holder).bind(relateIndex, hotMovies.get(relateIndex));
            }
            if (holder instanceof VideoViewHolder) {
                // The type is read from the holder because one VideoViewHolder class serves both
                // the related group and the feed group.
                int type = holder.getItemViewType();
                int relateIndex = getPositionInGroup(holder.getAdapterPosition());
                // Type 11 reads relatedMovies; any other type reaching here is 17 and reads
                // ugcVideos.
                if (type == 11) {
                    ((VideoViewHolder) holder).bind(relateIndex, relatedMovies.get(relateIndex));
                } else {
                    ((VideoViewHolder) holder).bind(relateIndex, ugcVideos.get(relateIndex));
                }
            }
            if (holder instanceof FallHolder) {
                ((FallHolder) holder).bindFall(falls.get(0));
            }
            if (holder instanceof RecommendGridHolder) {
                // Recommend groups are keyed by group index, not by item position, since every
                // recommend group holds the same single grid row.
                int groupIndex = getGroupIndex(holder.getAdapterPosition());
                BangumiMovieHome.Recommend recommend = recommendsByPosition.get(groupIndex);
                ((RecommendGridHolder) holder).bindRecommend(recommend);
            }
            if (holder instanceof RecommendCategoryHeader) {
                int groupIndex = getGroupIndex(holder.getAdapterPosition());
                BangumiMovieHome.Recommend recommend = recommendsByPosition.get(groupIndex);
                ((RecommendCategoryHeader) holder).bindCategory(recommend);
            }
            if (holder instanceof CoverViewHolder) {
                int type = holder.getItemViewType();
                // The holder's view type is the ad slot number, which is also its key in
                // adBanners.
                BangumiMovieHome.Banner banner = adBanners.get(type);
                if (banner != null) {
                    ((CoverViewHolder) holder).bindCover(banner.img, banner);
                }
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder vh) {
        // Only the first attached banner holder is stored. While one is stored, startAutoPlay is
        // called on the stored holder.
        super.onViewAttachedToWindow(vh);
        if (vh instanceof BannerHolder) {
            if (bannerHolder == null) {
                bannerHolder = (BannerHolder) vh;
            }
            bannerHolder.startAutoPlay();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder vh) {
        // Stopping auto-play and dropping the reference makes setBannerScrolling do nothing until
        // a banner is attached again.
        super.onViewDetachedFromWindow(vh);
        if (vh instanceof BannerHolder) {
            ((BannerHolder) vh).stopAutoPlay();
            bannerHolder = null;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A recycled banner also stops auto-play, covering a holder that is recycled without a
        // detach callback reaching this adapter.
        if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).stopAutoPlay();
        }
    }

    /**
     * True starts auto-play and false stops it. Without an attached banner holder, the call does
     * nothing.
     */
    public void setBannerScrolling(boolean scrolling) {
        if (bannerHolder != null) {
            if (scrolling) {
                bannerHolder.startAutoPlay();
            } else {
                bannerHolder.stopAutoPlay();
            }
        }
    }

    /**
     * Pages through the ADBanner list with one AdBannerItem per entry. A click reports the
     * banner's link, and each slide reports ad exposure.
     */
    public static class BannerHolder extends BannerAdapter<BangumiMovieHome.ADBanner> {

        public BannerHolder(View itemView, MovieHomeAdapter adapter) {
            super(itemView, adapter);
        }

        public static BannerHolder create(ViewGroup parent, MovieHomeAdapter callback) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R2.layout.bangumi_item_common_banner, parent, false);
            return new BannerHolder(itemView, callback);
        }

        @Override
        protected BannerAdapter.BannerItem2<BangumiMovieHome.ADBanner> createItem(List<BangumiMovieHome.ADBanner> objectList, int position) {
            return new AdBannerItem(objectList.get(position));
        }

        @Override
        public void onClick(BannerAdapter.BannerItem2<BangumiMovieHome.ADBanner> item) {
            // Reports the clicked banner's link under a fixed event id and the category label.
            InfoEyesManager.getInstance().report(false, "000092", "category_home_banner_click", "电影", item.data.link);
        }

        /**
         * Each time a slide comes into view, its exposure is reported twice: once with the full ad
         * fields and once through the MMA report with the show URL.
         */
        @Override
        public void onSlideTo(Banner.BannerItem item) {
            super.onSlideTo(item);
            // The cast holds because createItem builds every item as a BannerItem2 over ADBanner.
            BannerAdapter.BannerItem2<BangumiMovieHome.ADBanner> adBanner = (BannerAdapter.BannerItem2<BangumiMovieHome.ADBanner>) item;
            AdExposeReporter.reportAdExpose(adBanner.data.isAdLoc, adBanner.data.isAd, adBanner.data.adCb,
                    adBanner.data.srcId, adBanner.data.index, adBanner.data.clientIp,
                    adBanner.data.serverType, adBanner.data.resourceId, adBanner.data.id,
                    adBanner.data.requestId, adBanner.data.creativeId);
            AdExposeReporter.reportAdExposeMma(adBanner.data.isAdLoc, adBanner.data.showUrl, adBanner.data.srcId,
                    adBanner.data.clientIp, adBanner.data.requestId, adBanner.data.creativeId);
        }

        static class AdBannerItem extends BannerAdapter.BannerItem2<BangumiMovieHome.ADBanner> {

            public AdBannerItem(BangumiMovieHome.ADBanner data) {
                super(data);
            }

            @Override
            public View createView(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R2.layout.bangumi_layout_banner_item_ad, parent, false);
                loadImage(view);
                return view;
            }

            @Override
            public String getImageUrl() {
                return data.img;
            }

            @Override
            public String getTitle() {
                // A null title is shown as empty text.
                return data.title == null ? "" : data.title;
            }

            @Override
            public void loadImage(View view) {
                // The ad tag is shown only when both isAdLoc and isAd are true, and hidden in
                // every other case.
                if (data.isAdLoc && data.isAd) {
                    view.findViewById(R2.id.tag_ad).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R2.id.tag_ad).setVisibility(View.GONE);
                }
                super.loadImage(view);
            }
        }
    }

    /**
     * The item view is the grid itself, laid out horizontally in four columns. Its cells come from
     * CategoryAdapter, filled from the children of the bound category.
     */
    public static class CategoryHolder extends CallbackViewHolder {

        AdapterGridLayout grid;
        CategoryAdapter adapter;

        public CategoryHolder(View itemView, MovieHomeAdapter callback) {
            super(itemView, callback);
            grid = (AdapterGridLayout) itemView;
            adapter = new CategoryAdapter(callback);
            grid.setAdapter(adapter);
        }

        public static CategoryHolder create(ViewGroup parent, MovieHomeAdapter callback) {
            AdapterGridLayout grid = new AdapterGridLayout(parent.getContext());
            grid.setOrientation(GridLayout.HORIZONTAL);
            grid.setAlignmentMode(1);
            grid.setColumnCount(4);
            grid.setClipChildren(false);
            grid.setBackgroundResource(R2.drawable.bangumi_shape_subcategory_icon);
            return new CategoryHolder(grid, callback);
        }

        /**
         * Each bind rebuilds the cells from the meta's children.
         */
        private void bindMeta(CategoryMeta meta) {
            adapter.setMetas(meta);
        }

        @SuppressWarnings("rawtypes")
        public void setOnCategoryClickListener(OnCategoryClickListener listener) {
            adapter.setOnItemClickListener(listener);
        }

        public interface OnCategoryClickListener<T> {
            void onItemClick(CategoryMeta meta, int position);
        }

        /**
         * A plain list adapter for AdapterGridLayout. Its cells are the category's children, and
         * each cell stores its meta and position as view tags for the click handler.
         */
        static class CategoryAdapter extends BaseAdapter {

            private MovieHomeAdapter host;
            private OnCategoryClickListener listener;

            public List<CategoryMeta> metas;

            public CategoryAdapter(MovieHomeAdapter host) {
                this.host = host;
            }

            public void setOnItemClickListener(OnCategoryClickListener listener) {
                this.listener = listener;
            }

            @Override
            public int getCount() {
                // Before setMetas runs, metas is null and the grid has no cells.
                return metas == null ? 0 : metas.size();
            }

            @Override
            public Object getItem(int i) {
                return getMeta(i);
            }

            public CategoryMeta getMeta(int position) {
                return metas.get(position);
            }

            @Override
            public long getItemId(int i) {
                // A cell's id is its child category's tid.
                return getMeta(i).mTid;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused and only its contents are rebound.
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R2.layout.bangumi_item_sub_category, parent, false);
                }
                ImageView icon = (ImageView) view.findViewById(R2.id.icon);
                TextView text = (TextView) view.findViewById(R2.id.text);

                CategoryMeta meta = getMeta(position);
                bindView(icon, text, meta);
                // The handler reads the meta and position from tags at click time. These are set
                // just below, so a reused view reports whatever it was last bound to. Both tags
                // are type-checked before the casts.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag(R2.id.tag_category_meta) instanceof CategoryMeta
                                && v.getTag(R2.id.tag_position) instanceof Integer) {
                            CategoryMeta meta = (CategoryMeta) v.getTag(R2.id.tag_category_meta);
                            int position = (int) v.getTag(R2.id.tag_position);
                            // With no listener set, a click is ignored.
                            if (listener != null) {
                                listener.onItemClick(meta, position);
                            }
                        }
                    }
                });
                view.setTag(R2.id.tag_category_meta, meta);
                view.setTag(R2.id.tag_position, position);

                return view;
            }

            void bindView(ImageView icon, TextView text, CategoryMeta meta) {
                // A remote cover URL wins; without one, the icon is a local resource looked up by
                // tid.
                if (!TextUtils.isEmpty(meta.mCoverUrl)) {
                    ImageLoader.getInstance().loadImageWithListener(meta.mCoverUrl, icon, ImageLoadMonitor.INSTANCE);
                } else {
                    icon.setImageResource(CategoryHelper.getIconRes(icon.getResources(), meta.mTid));
                }
                // Names of ten or more characters get size 9 instead of 10. For example, a
                // 12-character name gets 9 and a 6-character name gets 10.
                int fontSize = 10;
                if (meta.mTypeName.length() >= 10) {
                    fontSize = 9;
                }
                text.setText(meta.mTypeName);
                text.setTextSize(fontSize);
            }

            void setMetas(CategoryMeta meta) {
                // The cells are taken from the children of meta.clone(), not from meta itself.
                // notifyDataSetChanged then redraws the grid.
                metas = meta.clone().getChildren();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Header for the video feed, type 16, with a fixed title and the indicator hidden.
     */
    static class AllDynamicsHeader extends TitleViewHolder {

        public AllDynamicsHeader(ViewGroup parent, MovieHomeAdapter callback) {
            super(parent, callback);
            bindHeader(R2.drawable.ic_header_ding, "全区动态", "");
            indicator.setVisibility(View.GONE);
        }

    }

    static class RecommendCategoryHeader extends TitleViewHolder {

        public RecommendCategoryHeader(ViewGroup parent, MovieHomeAdapter callback) {
            super(parent, callback);
        }

        /**
         * Starts from the default header, then replaces the title with the recommend's category
         * name. With a null recommend, the default title stays.
         */
        public void bindCategory(BangumiMovieHome.Recommend recommend) {
            bindHeader(R2.drawable.bangumi_movie_home_ic_recommned, "分类推荐", "");
            indicator.setVisibility(View.GONE);
            if (recommend != null) {
                title.setText(recommend.category.name);
            }
        }

    }

    /**
     * Header above the fall row. The indicator becomes a gray rounded button with white text and
     * no icon.
     */
    public static class WeekendHeader extends TitleViewHolder {

        public WeekendHeader(ViewGroup parent, MovieHomeAdapter callback) {
            super(parent, callback);
            bindHeader(R2.drawable.bangumi_movie_home_ic_weekend, "周末放映室", "查看更多");
            indicator.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            indicator.setBackgroundResource(R2.drawable.selector_textview_gray_round);
            indicator.setTextColor(Color.WHITE);
        }

    }

    /**
     * Header above the related group, with a rank icon on a yellow pressed-state background.
     */
    public static class RelatedMoviesHeader extends TitleViewHolder {

        public RelatedMoviesHeader(ViewGroup parent, MovieHomeAdapter callback) {
            super(parent, callback);
            bindHeader(R2.drawable.bangumi_movie_home_ic_relate, "电影相关", "排行榜");
            indicator.setCompoundDrawablesWithIntrinsicBounds(R2.drawable.ic_header_indicator_rank, 0, 0, 0);
            indicator.setBackgroundResource(R2.drawable.bangumi_selector_pressed_yellow_dark);
            indicator.setTextColor(Color.WHITE);
        }

    }

    /**
     * Header above the hot movies, with an icon on a green pressed-state background.
     */
    public static class HotMoviesHeader extends TitleViewHolder {

        public HotMoviesHeader(ViewGroup parent, MovieHomeAdapter callback) {
            super(parent, callback);
            bindHeader(R2.drawable.ic_header_hot, "热门电影", "全部电影");
            indicator.setCompoundDrawablesWithIntrinsicBounds(R2.drawable.bangumi_movie_home_ic_all, 0, 0, 0);
            indicator.setBackgroundResource(R2.drawable.bangumi_selector_pressed_green);
            indicator.setTextColor(Color.WHITE);
        }
    }

    /**
     * Four fixed cells. The layout, cover and title arrays are index-aligned, so index i in every
     * array is the same cell.
     */
    public static class RecommendGridHolder extends CallbackViewHolder {
        public LinearLayout[] layouts;
        ImageView[] covers;
        TextView[] titles;

        public RecommendGridHolder(View itemView, MovieHomeAdapter callback) {
            super(itemView, callback);
            layouts = new LinearLayout[]{BangumiHelper.findView(itemView, R2.id.layout1),
                    BangumiHelper.findView(itemView, R2.id.layout2),
                    BangumiHelper.findView(itemView, R2.id.layout3),
                    BangumiHelper.findView(itemView, R2.id.layout4)};
            covers = new ImageView[]{BangumiHelper.findView(itemView, R2.id.cover1),
                    BangumiHelper.findView(itemView, R2.id.cover2),
                    BangumiHelper.findView(itemView, R2.id.cover3),
                    BangumiHelper.findView(itemView, R2.id.cover4)};
            titles = new TextView[]{BangumiHelper.findView(itemView, R2.id.title1),
                    BangumiHelper.findView(itemView, R2.id.title2),
                    BangumiHelper.findView(itemView, R2.id.title3),
                    BangumiHelper.findView(itemView, R2.id.title4)};
        }

        public static RecommendGridHolder create(ViewGroup parent, MovieHomeAdapter callback) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R2.layout.bangumi_item_movie_home_recommend, parent, false);
            return new RecommendGridHolder(itemView, callback);
        }

        private void bindRecommend(BangumiMovieHome.Recommend recommend) {
            // Binds only when there are exactly four items, one per cell. Any other count leaves
            // the cells as they were.
            if (recommend != null && recommend.list != null && recommend.list.size() == 4) {
                for (int i = 0; i < recommend.list.size(); i++) {
                    BangumiMovieHome.RecommendItem recommendItem = recommend.list.get(i);
                    // A null item leaves its cell showing whatever it showed before.
                    if (recommendItem != null) {
                        ImageLoader.getInstance().loadImageWithListener(recommendItem.cover, covers[i], ImageLoadMonitor.INSTANCE);
                        titles[i].setText(recommendItem.title);
                        // Each cell is tagged with the whole recommend, not with its own item.
                        layouts[i].setTag(recommend);
                    }
                }
            }
        }
    }

    /**
     * The single weekend row, bound from the first fall. The new badge is checked against the
     * adapter's seen-id store through the callback.
     */
    public static class FallHolder extends CallbackViewHolder {

        public ImageView badge;
        TextView desc;
        TextView title;
        ImageView cover;

        public FallHolder(View itemView, MovieHomeAdapter callback) {
            super(itemView, callback);
            cover = (ImageView) itemView.findViewById(R2.id.cover);
            badge = (ImageView) itemView.findViewById(R2.id.badge);
            title = (TextView) itemView.findViewById(R2.id.title);
            desc = (TextView) itemView.findViewById(R2.id.desc);
        }

        public static FallHolder create(ViewGroup parent, MovieHomeAdapter callback) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R2.layout.bangumi_item_movie_weekend, parent, false);
            return new FallHolder(itemView, callback);
        }

        private void bindFall(BangumiMovieHome.Fall fall) {
            if (fall != null) {
                title.setText(fall.title);
                desc.setText(fall.desc);
                desc.setVisibility(TextUtils.isEmpty(fall.desc) ? View.GONE : View.VISIBLE);
                // the badge is hidden for items that are not new or whose id was already seen
                badge.setVisibility(fall.isNew == 0
                        || ((MovieHomeAdapter) getCallback()).seenStore.hasFallId(fall.id)
                        ? View.GONE : View.VISIBLE);

                ImageLoader.getInstance().loadImageWithListener(fall.cover, cover, ImageLoadMonitor.INSTANCE);
                // The fall is stored as the row's tag, so a click can read which fall it shows.
                itemView.setTag(fall);
            }
        }
    }
}
