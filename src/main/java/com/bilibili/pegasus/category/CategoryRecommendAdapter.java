/*
 * Feeds a sectioned recycler list for one category page: an optional banner carousel, an optional
 * horizontal strip of related tags, and a video grid whose header appears only when videos exist.
 * The owning fragment pushes data in through setRegionData, setTags and appendVideos.
 * configureAdapter turns the three lists into groups, createItemViewHolder maps each group's view
 * type to a holder, and bindItem fills that holder. Click listeners are attached once per holder
 * and read the bound item back from view tags, so binding must tag the views before any click can
 * be handled. The banner holder is cached while it is attached, so the fragment can start and stop
 * its auto-play.
 */
package com.bilibili.pegasus.category;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources4;
import app.player.BaseLoadingAdapter;
import app.player.CallbackViewHolder;
import app.player.CountFormatter3;
import app.player.ErrorReporter2;
import app.player.GroupedAdapter;
import app.player.ItemAdapter2;
import app.player.StatusBarUtils;
import app.player.TimeFormatter4;

import com.alibaba.fastjson.JSON;
import com.bilibili.app.comm.list.common.widget.ListMenus;
import com.bilibili.app.comm.list.widget.tag.TagView;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Router;
import com.bilibili.pegasus.category.api.BiliVideoV2;
import com.bilibili.pegasus.category.api.RegionRecommendVideo;
import com.bilibili.pegasus.category.api.SimilarTag;
import com.bilibili.pegasus.router.AdRouter;
import com.bilibili.pegasus.router.PegasusRouter;
import com.bilibili.pegasus.widgets.BaseBannerHolder;
import com.bilibili.pegasus.widgets.SeasonMoreHeaderHolder;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.Banner;
import tv.danmaku.bili.widget.recycler.HLinearLayoutManager;

/**
 * The three lists are created empty in the constructor and are only cleared and refilled
 * afterwards, never replaced, so configureAdapter and the tag strip can rely on them being
 * non-null.
 */
class CategoryRecommendAdapter extends BaseLoadingAdapter {
    private ArrayList<SimilarTag> similarTags;
    private List<BiliVideoV2> videos;
    private List<RegionRecommendVideo.Banner> banners;
    /**
     * True until the banner is first attached, so the far-from-start jump in autoScrollBanner
     * happens once per adapter rather than on every re-attach.
     */
    private boolean autoScrollPending = true;
    /**
     * Inflated once and reused by every TagsHolder, so scrollTagsTo can reach the tag strip even
     * when no holder reference is kept.
     */
    private View tagsHeaderView;
    /**
     * Set only while a banner holder is attached to the window; detachHolder clears it, so
     * setBannerAutoPlay does nothing while the banner is scrolled off.
     */
    private BannerHolder bannerHolder;
    private AdCategoryFragment fragment;

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The lifecycle callbacks forward to the named methods below, which call the
        // base versions first.
        recycleHolder((CallbackViewHolder)holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((CallbackViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((CallbackViewHolder) holder);
    }
    CategoryRecommendAdapter(AdCategoryFragment fragment) {
        this.fragment = fragment;
        banners = new ArrayList<>();
        similarTags = new ArrayList<>();
        videos = new ArrayList<>();

        // Inflated with a null parent, so its layout params are assigned later, when the recycler
        // adds the view.
        tagsHeaderView = View.inflate(fragment.getContext(), AppResources4.LayoutIds.bili_app_item_advertise_tag, null);
    }

    /**
     * Replaces the banner list only when the response carries one; a null response or a null
     * banner list keeps the previous banners. Nothing here refreshes the adapter.
     */
    void setRegionData(RegionRecommendVideo data) {
        if (data != null && data.getBannerList() != null) {
            banners.clear();
            banners.addAll(data.getBannerList());
        }

        // 添加新版分区推荐视频数据
        videos.clear();
        // Recommended videos are flagged hotRecommend and placed ahead of the new videos, so the
        // grid lists recommended items first.
        if (data != null && data.recommend != null) {
            for (BiliVideoV2 video : data.recommend) {
                video.hotRecommend = true;
                videos.add(video);
            }
        }

        if (data != null && data.newVideo != null) {
            videos.addAll(data.newVideo);
        }
    }

    /**
     * The list is updated in place instead of being replaced because TagAdapter holds this same
     * list object; notifyDataSetChanged in setupTags then shows the new contents.
     */
    void setTags(List<SimilarTag> tags) {
        if (similarTags != null) {
            similarTags.clear();
            similarTags.addAll(tags);

        }
    }

    /**
     * A null list is ignored. With forceRefresh the new page goes in front of the current videos;
     * otherwise it is appended, for example 20 existing plus 10 new gives indices 20 to 29 for the
     * new items.
     */
    void appendVideos(List<BiliVideoV2> videos, boolean forceRefresh) {
        if (videos != null) {
            if (forceRefresh) { // 在最前面插入数据
                this.videos.addAll(0, videos);
                // The front-insert path calls refresh(), while the append path calls
                // rebuild(true), so the two cases update the list through different base-class
                // calls.
                refresh();
            } else {
                this.videos.addAll(videos);
                rebuild(true);
            }
        }
    }

    /**
     * Negative positions are ignored. The strip is looked up inside the shared header view, so
     * this works whether or not the tags row is currently bound.
     */
    void scrollTagsTo(int position) {
        if (position >= 0) {
            RecyclerView tags = ((RecyclerView) tagsHeaderView.findViewById(AppResources4.IdRes2.tags));
            tags.smoothScrollToPosition(position);
        }
    }

    @Override
    protected void configureAdapter(GroupedAdapter.GroupBuilder builder) {
        // Groups are added in display order; banners and tags each become a single row when their
        // list is non-empty and vanish otherwise.
        builder.addGroup(banners.size() > 0 ? 1 : 0, 100);
        builder.addGroup(similarTags.size() > 0 ? 1 : 0, 101);
        int videoCount = videos.size();
        // The video group gets the 102 header type only when there is at least one video; -1 means
        // the group is added without a header.
        builder.addGroupWithHeader(videoCount, 103, videoCount > 0 ? 102 : -1);
    }

    /**
     * View types: 100 banner, 101 tag strip, 103 video card, 102 video header. Any other type
     * returns null.
     */
    @Override
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 100) return BannerHolder.create(parent, this);
        if (viewType == 101) return new TagsHolder(tagsHeaderView, this);
        if (viewType == 103) return VideoHolder.create(parent, this);
        if (viewType == 102) return  new ComprehensionHolder(parent, this);

        return null;
    }

    /**
     * Each check picks the data source for that holder type; the data argument is not read.
     */
    @Override
    protected void bindItem(CallbackViewHolder holder, int position, View data) {
        if (holder instanceof BannerHolder) {
            if (banners.size() > 0) {
                ((BannerHolder) holder).setBanners(banners);
            }
        }

        if (holder instanceof TagsHolder) {
            ((TagsHolder) holder).setupTags(similarTags);
        }

        if (holder instanceof VideoHolder) {
            // Turns the adapter position into an index within the video group, so the banner and
            // tag rows above it do not shift the index into videos.
            int i = getPositionInGroup(holder.getAdapterPosition());
            ((VideoHolder) holder).bind(videos.get(i));
        }

        if (holder instanceof ComprehensionHolder) {
            ((ComprehensionHolder) holder).bindStyle();
        }
    }

    /**
     * Listeners are attached here once per holder instead of in bindItem; each click reads the
     * current item from a view tag written by VideoHolder.bind.
     */
    @Override
    public void onViewHolderCreated(final CallbackViewHolder holder) {
        if (holder instanceof VideoHolder) {
            ((VideoHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only acts when bind has already put a video on the clicked view, so a click
                    // that arrives before any bind is ignored.
                    if (v.getTag(AppResources4.IdRes2.tag_video) instanceof BiliVideoV2) {
                        Context ctx = v.getContext();
                        BiliVideoV2 data = (BiliVideoV2) v.getTag(AppResources4.IdRes2.tag_video);
                        // The listener is installed only on moreButton, and this id check confirms
                        // the clicked view is that button before building the single watch-later
                        // menu entry.
                        if (v.getId() == AppResources4.IdRes2.more) {
                            List items = new ArrayList<>();
                            items.add(ListMenus.createWatchLaterItem(ctx, "分区推荐页",
                                    data.param));
                            ListMenus.showFloatMenu(ctx,
                                    v, items);
                        }
                    }
                }
            });
            ((VideoHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemView carries the same video tag as the more button, so a card tap opens
                    // the video and logs the click with that video's param.
                    if (v.getTag(AppResources4.IdRes2.tag_video) instanceof BiliVideoV2) {
                        BiliVideoV2 data = (BiliVideoV2) v.getTag(AppResources4.IdRes2.tag_video);
                        CategoryRouter.openVideoCard(v.getContext(), data, 52, 22, "traffic.area-other-tab.0.0");
                        CategoryTracker.trackHomeVideoClick("广告", data.param);
                    }
                }
            });
        } else if (holder instanceof TagsHolder) {
            ((TagsHolder) holder).moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Screen coordinates of the tag row give the vertical offset at which the
                    // fragment shows its expanded tag panel.
                    int[] location = new int[2];
                    ((TagsHolder) holder).itemView.getLocationOnScreen(location);
                    // 弹层距离顶部默认高度 = 标签View（item）距离顶部高度 - 状态栏高度 - toolbar高度
                    int defMarginTop = location[1] - StatusBarUtils.getStatusBarHeight(v.getContext())
                            - v.getResources().getDimensionPixelOffset(AppResources4.DimenIds.navigation_top_bar_size);
                    // For example, a tag row at screen y 600 with a 60 px status bar and a 144 px
                    // toolbar gives a top margin of 396.
                    fragment.showTagsPanel(defMarginTop);
                    CategoryTracker.trackSubdirectoryTagExpansionClick("广告");
                }
            });
        }
    }

    /**
     * Returns the item count of group 103, or 0 when that group has not been built yet.
     */
    int getVideoSectionPosition() {
        GroupedAdapter.GroupInfo g = getGroupById(103);
        return g != null ? g.itemCount : 0;
    }

    /**
     * Holds the views of one video card; bind writes the video into view tags that the click
     * listeners in onViewHolderCreated read back.
     */
    static class VideoHolder extends CallbackViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView viewsView;
        TextView danmakuView;
        TextView durationView;
        TextView regionView;
        View moreButton;
        //  稿件角标 pay状态
        TagView badgeView;

        public VideoHolder(View itemView, ItemAdapter2 fragment) {
            super(itemView, fragment);
            coverView = (ImageView) itemView.findViewById(AppResources4.IdRes2.cover);
            titleView = (TextView) itemView.findViewById(AppResources4.IdRes2.title);
            viewsView = (TextView) itemView.findViewById(AppResources4.IdRes2.views);
            danmakuView = (TextView) itemView.findViewById(AppResources4.IdRes2.danmakus);
            durationView = (TextView) itemView.findViewById(AppResources4.IdRes2.duration);
            regionView = (TextView) itemView.findViewById(AppResources4.IdRes2.region);
            moreButton = itemView.findViewById(AppResources4.IdRes2.more);
            badgeView = (TagView) itemView.findViewById(AppResources4.IdRes2.cover_badge);
        }

        public static VideoHolder create(ViewGroup parent, ItemAdapter2 fragment) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources4.LayoutIds.bili_app_grid_item_category_recommend, parent, false);
            return new VideoHolder(itemView, fragment);
        }

        /**
         * Both itemView and moreButton are tagged with the video, because each has its own click
         * listener reading that tag.
         */
        private void bind(BiliVideoV2 data) {
            itemView.setTag(AppResources4.IdRes2.tag_video, data);
            moreButton.setTag(AppResources4.IdRes2.tag_video, data);
            ImageLoader.getInstance().loadImage(data.cover, coverView);
            titleView.setText(data.title);
            viewsView.setText(CountFormatter3.formatCount(data.play, "--"));
            danmakuView.setText(CountFormatter3.formatCount(data.danmaku, "--"));
            // A zero or negative duration hides the label with INVISIBLE, which keeps its layout
            // space so cards stay the same height.
            if (data.duration > 0) {
                durationView.setVisibility(View.VISIBLE);
                // duration is multiplied by 1000 before formatting, so a value of 125 is passed as
                // 125000.
                String format = TimeFormatter4.formatDuration(data.duration * 1000);
                durationView.setText(format);
            } else {
                durationView.setVisibility(View.INVISIBLE);
            }
            regionView.setText(data.rname);
            // The badge is shown only when ugcPay equals 1; GONE removes it from layout for every
            // other value.
            badgeView.setVisibility(data.ugcPay == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Header for the video group that reuses the season header layout with its own text and no
     * indicator icon.
     */
    private static class ComprehensionHolder extends SeasonMoreHeaderHolder {

        ComprehensionHolder(ViewGroup parent, ItemAdapter2 fragment) {
            super(parent, fragment);
        }

        /**
         * Passes 0 for the first and third bind arguments with the comprehension_dynamic string,
         * then clears all four compound drawables of the indicator.
         */
        public void bindStyle() {
            super.bind(0, AppResources4.StringIds.comprehension_dynamic, 0);
            indicator.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
    }

    /**
     * Wraps the shared tagsHeaderView; the inner tag adapter is created on the first setupTags
     * call and kept for later binds.
     */
    private static class TagsHolder extends CallbackViewHolder {
        TagAdapter tagAdapter;
        RecyclerView tagList;
        ImageView moreView;

        TagsHolder(View itemView, ItemAdapter2 fragment) {
            super(itemView, fragment);
            tagList = (RecyclerView) itemView.findViewById(AppResources4.IdRes2.tags);
            moreView = (ImageView) itemView.findViewById(AppResources4.IdRes2.more);
        }

        /**
         * Reads tags straight from the list reference it was given, so changes made to that list
         * show up after a notify.
         */
        static class TagAdapter extends RecyclerView.Adapter {
            private ArrayList<SimilarTag> tags;
            private View.OnClickListener onTagClick;

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
                bindTag((TagHolder) v, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createTagHolder(parent, viewType);
            }

            /**
             * The same click listener is passed to every TagHolder it creates.
             */
            TagAdapter(ArrayList<SimilarTag> tags, View.OnClickListener onTagClick) {
                this.tags = tags;
                this.onTagClick = onTagClick;
            }

            public TagHolder createTagHolder(ViewGroup parent, int viewType) {
                return TagHolder.create(parent, onTagClick);
            }

            public void bindTag(TagHolder holder, int position) {
                holder.bind(tags.get(position));
            }

            @Override
            public int getItemCount() {
                // A null list counts as zero tags.
                return tags == null ? 0 : tags.size();
            }

            /**
             * One tag chip whose itemView shares the adapter-wide click listener.
             */
            static class TagHolder extends RecyclerView.ViewHolder {
                TextView tagText;

                TagHolder(View itemView, View.OnClickListener onTagClick) {
                    super(itemView);
                    itemView.setOnClickListener(onTagClick);
                    tagText = (TextView) itemView.findViewById(AppResources4.IdRes2.text1);
                }

                public static TagHolder create(ViewGroup parent, View.OnClickListener onTagClick) {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(AppResources4.LayoutIds.bili_app_layout_tag_item, parent, false);
                    TagHolder holder = new TagHolder(itemView, onTagClick);
                    return holder;
                }

                /**
                 * A null tag leaves the chip's previous text and tag unchanged.
                 */
                public void bind(SimilarTag tag) {
                    if (tag != null) {
                        tagText.setText(tag.tname);
                        tagText.setTag(tag);
                    }
                }
            }
        }

        /**
         * The first call configures the strip with layout manager, adapter, fixed size and
         * spacing; later calls only notify, which avoids adding a second spacing decoration.
         */
        private void setupTags(final ArrayList<SimilarTag> tags) {
            if (tagAdapter == null) {
                tagAdapter = new TagAdapter(tags, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores clicks on views that carry no SimilarTag, then scrolls the
                        // tapped chip into view before opening that tag's page and logging the
                        // click.
                        if (v.getTag() instanceof SimilarTag) {
                            // getChildAdapterPosition returns a negative value when the view has
                            // no adapter position, in which case the scroll is skipped.
                            int position = tagList.getChildAdapterPosition(v);
                            if (position >= 0)
                                tagList.smoothScrollToPosition(position);

                            SimilarTag tag = (SimilarTag) v.getTag();
                            PegasusRouter.openTag(v.getContext(), tag.tid, tag.tname, "traffic.ad.0.0");
                            CategoryTracker.trackSubdirectoryTagClick("广告", null, String.valueOf(tag.tid), tag.tname);
                        }
                    }
                });

                // A horizontal linear layout manager lays the chips out in one scrolling row.
                HLinearLayoutManager lm = new HLinearLayoutManager(itemView.getContext());
                tagList.setLayoutManager(lm);
                tagList.setAdapter(tagAdapter);
                tagList.setHasFixedSize(true);
                final int spacing = itemView.getResources().getDimensionPixelSize(AppResources4.DimenIds.item_spacing);
                // Adds item_spacing on the right of every chip and none on the left, so the last
                // chip also keeps a trailing gap.
                tagList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.left = 0;
                        outRect.right = spacing;
                    }
                });
            } else {
                // The adapter already holds the updated similarTags list, so a notify is enough to
                // redraw it.
                tagAdapter.notifyDataSetChanged();
            }

        }
    }


    /**
     * Banner page for one region banner; it supplies the image URL and an inflated page view with
     * an ad label.
     */
    private static class BannerItem2 extends BaseBannerHolder.BannerItem<RegionRecommendVideo.Banner> {

        BannerItem2(RegionRecommendVideo.Banner data) {
            super(data);
        }

        @Override
        public String getImageUrl() {
            return data.image;
        }

        @Override
        public View createView(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(AppResources4.LayoutIds.bili_app_layout_banner_item_ad, parent, false);
            bindView(view);
            return view;
        }

        @Override
        protected void bindView(View itemView) {
            // The ad label is set before the base bind runs, using the banner's cmMark code.
            setAdLabel((ImageView) itemView.findViewById(AppResources4.IdRes2.ad_label), data.cmMark);
            super.bindView(itemView);
        }

        /**
         * Codes 1 and 3 use ic_ad, 5 and 6 use ic_ad_game, 7 and 8 use ic_ad_vip, and any other
         * code hides the label; a missing ImageView is skipped.
         */
        private void setAdLabel(ImageView view, long cmMark) {
            if (view != null) {
                // Visibility is reset first so a label hidden by an earlier bind on the same view
                // shows again for a matching code.
                view.setVisibility(View.VISIBLE);
                if (cmMark == 1 || cmMark == 3) {
                    view.setImageResource(AppResources4.DrawableIds.ic_ad);
                } else if (cmMark == 5 || cmMark == 6) {
                    view.setImageResource(AppResources4.DrawableIds.ic_ad_game);
                } else if (cmMark == 7 || cmMark == 8) {
                    view.setImageResource(AppResources4.DrawableIds.ic_ad_vip);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Carousel holder that wraps each banner in a BannerItem2 and sends tracking reports on click
     * and on bind.
     */
    private static class BannerHolder extends BaseBannerHolder<RegionRecommendVideo.Banner> {

        BannerHolder(View itemView, ItemAdapter2 fragment) {
            super(itemView, fragment);
        }

        public static BannerHolder create(ViewGroup parent, ItemAdapter2 fragment) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources4.LayoutIds.bili_app_layout_banner, parent, false);
            return new BannerHolder(itemView, fragment);
        }

        @Override
        protected BannerItem<RegionRecommendVideo.Banner> createItem(List<RegionRecommendVideo.Banner> items, int position) {
            return new BannerItem2(items.get(position));
        }

        /**
         * Sends the click reports first, then navigates; the outcome depends on isAdLoc.
         */
        @Override
        public void onClick(BannerItem<RegionRecommendVideo.Banner> item) {
            // Any exception during reporting or navigation is passed to ErrorReporter2 and
            // swallowed, so a bad banner never crashes the click.
            try {
                InfoEyesManager.reportDeprecatedStatic("category_ad_home_banner_click", new String[]{"banner_name", item.data.title, "banner_link", item.data.uri});
                InfoEyesManager.getInstance().report(false, "000092", "category_home_banner_click", "广告", item.data.uri);
                AdRouter.reportClick(item.data.isAdLoc, item.data.isAd, item.data.adCb, item.data.srcId, item.data.index, item.data.ip, item.data.serverType, item.data.resourceId, item.data.id, false, item.data.cardIndex, null);
                AdRouter.reportMmaClick(item.data.isAdLoc, item.data.clickUrl, item.data.srcId, item.data.ip, item.data.requestId, item.data.extra);
                AdRouter.reportContentClick(item.data.isAdLoc, item.data.isAd, item.data.adCb, item.data.srcId, item.data.index, item.data.ip, item.data.serverType, item.data.resourceId, item.data.id);

                // Ad-location banners always go through the redirect page with the banner data
                // attached; other banners open their uri directly.
                if (item.data.isAdLoc) {
                    final String ROUTER_URL = "http://ads.example/app/redirect";
                    Uri uri = Uri.parse(item.data.uri);
                    // When the uri already points at the redirect page over http or https, only
                    // the encoded banner JSON is appended as the data parameter.
                    if (item.data.uri.startsWith(ROUTER_URL) || item.data.uri.startsWith("https://ads.example/app/redirect")) {
                        uri = uri.buildUpon().appendQueryParameter("data", encodeParam(JSON.toJSONString(item.data))).build();
                    } else {
                        // Otherwise the redirect page is built afresh, carrying the original uri
                        // as jump_url and the banner JSON as data, both encoded by encodeParam.
                        Uri.Builder builder = Uri.parse(ROUTER_URL).buildUpon();
                        if (uri != null) {
                            builder.appendQueryParameter("jump_url", encodeParam(item.data.uri));
                            builder.appendQueryParameter("data", encodeParam(JSON.toJSONString(item.data)));
                            uri = builder.build();
                        }
                    }
                    // The finished uri is handed to the ad web route as a Parcelable extra named
                    // uri.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("uri", uri);
                    Router.getGlobal().withExtras(bundle).open("action://ad/banner/use_ad_web");
                } else {
                    // Non-ad banners open their uri with null for the three extra arguments, 0 and
                    // false.
                    PegasusRouter.openUrl(itemView.getContext(), item.data.uri, null, null, null, 0, false);
                }
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }

        /**
         * Null or empty input returns an empty string. Otherwise the Base64 of the string's bytes
         * in the default charset is returned; Base64.DEFAULT wraps lines and ends with a newline,
         * which appendQueryParameter then percent-encodes.
         */
        private String encodeParam(String param) {
            String value = "";
            if (!TextUtils.isEmpty(param)) {
                value = new String(Base64.encode(param.getBytes(), Base64.DEFAULT));
            }
            return value;
        }

        /**
         * Runs the base binding, then sends three exposure reports for the banner now on screen.
         */
        @Override
        public void bindBanner(Banner.BannerItem item) {
            super.bindBanner(item);
            // The cast holds because every page comes from createItem, which wraps banners of this
            // type.
            BannerItem<RegionRecommendVideo.Banner> banner = (BannerItem<RegionRecommendVideo.Banner>) item;
            AdRouter.reportExpose(banner.data.isAdLoc, banner.data.isAd, banner.data.adCb, banner.data.srcId, banner.data.index,
                    banner.data.ip, banner.data.serverType, banner.data.resourceId, banner.data.id, banner.data.requestId, banner.data.creativeId,
                    false, banner.data.cardIndex, null);

            AdRouter.reportMmaExpose(banner.data.isAdLoc, banner.data.showUrl, banner.data.srcId, banner.data.ip,
                    banner.data.requestId, banner.data.creativeId, banner.data.extra);

            AdRouter.reportContentExpose(banner.data.isAdLoc, banner.data.isAd, banner.data.adCb, banner.data.srcId, banner.data.index,
                    banner.data.ip, banner.data.serverType, banner.data.resourceId, banner.data.id, banner.data.requestId);
        }

    }

    /**
     * Attaching a banner caches it when no holder is cached, applies the one-time start jump, then
     * starts auto-play on the cached holder on every attach.
     */
    public void attachHolder(CallbackViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof BannerHolder) {
            if (bannerHolder == null) {
                bannerHolder = (BannerHolder) holder;
            }

            // The flag is cleared after the jump, so later re-attaches keep the carousel's current
            // page.
            if (autoScrollPending) {
                autoScrollBanner(bannerHolder);
                autoScrollPending = false;

            }
            bannerHolder.startAutoPlay();
        }
    }

    public void detachHolder(CallbackViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).stopAutoPlay();
            // Clearing the cache lets the next attached banner holder be cached and keeps
            // setBannerAutoPlay from driving a detached carousel.
            bannerHolder = null;
        }

    }

    /**
     * A recycled banner stops auto-play so no timer keeps running for a holder that is no longer
     * shown.
     */
    public void recycleHolder(CallbackViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof BannerHolder) {
            ((BannerHolder)holder).stopAutoPlay();
        }
    }


    // Starts the banner far from the first page so it can be scrolled in both directions.
    private void autoScrollBanner(BannerHolder holder) {
        if (holder != null) {
            // A single banner starts at 10000. With several, the start is ten times the count, for
            // example 40 for four banners, which is a multiple of the count.
            if (holder.getCount() == 1) {
                holder.setCurrentPosition(10000);
            } else if (holder.getCount() > 1) {
                holder.setCurrentPosition(holder.getCount() * 10);
            }
        }
    }

    /**
     * Acts only while a banner holder is attached and cached; otherwise the request is dropped and
     * the next attach starts auto-play anyway.
     */
    public void setBannerAutoPlay(boolean play) {
        if (bannerHolder != null) {
            if (play) {
                bannerHolder.startAutoPlay();
            } else {
                bannerHolder.stopAutoPlay();
            }
        }
    }
}
