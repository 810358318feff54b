/*
 * Builds the list sections and row holders for a category index page. Each StableIdSection
 * subclass exposes a CategoryIndex, or its contents, as one or more rows with a fixed view-type
 * number, and the matching holder binds that object to inflated views. Most holders keep the last
 * bound CategoryIndex or Content, and some also store a Content as a view tag while binding. Their
 * click handlers read that state, open a screen through PegasusRouter, CategoryRouter or Router,
 * and then report the click with CategoryTracker. The banner holder reuses its item objects across
 * binds and reports exposures and clicks through a BannerEventReporter. That reporter is created
 * lazily and startAutoPlay triggers its creation.
 */
package com.bilibili.pegasus.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.BannerEventReporter;
import app.player.CountFormatter3;
import app.player.TimeFormatter4;
import app.player.R;
import app.player.RecyclerAdapterBase;
import app.player.SeededRandom;
import app.player.SpmidParamsKt;
import app.player.StableIdSection;
import app.player.ThemeUtils;
import app.player.CalendarFormatter;

import com.alibaba.fastjson.JSON;
import com.bilibili.app.comm.list.common.widget.ListMenus;
import com.bilibili.app.comm.list.widget.tag.TagView;
import com.bilibili.commons.ObjectUtils;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.image.SimpleImageLoadingListener;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintLinearLayout;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.pegasus.api.model.IndexConvergeItem;
import com.bilibili.pegasus.category.api.CategoryIndex;
import com.bilibili.pegasus.router.PegasusRouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tv.danmaku.bili.widget.Banner;

/**
 * Base fragment for category lists. It only adds the cached span count on top of
 * CategoryListFragment, and it groups the nested section adapters and holders that subclasses
 * combine into their lists.
 */
public abstract class CategoryFragmentBase extends CategoryListFragment {
    /**
     * Starts at -1, which means "not read yet". Because the field is static, one value is shared
     * by every fragment instance in the process.
     */
    protected static int spanCount = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first onCreate in the process reads the resource. Later fragments reuse the
        // cached value, so a different resource value after a configuration change is not picked
        // up.
        if (spanCount == -1) {
            spanCount = getResources().getInteger(R.integer.category_section_total_span_count);
        }
    }

    /** A row that plays by itself while on screen (the banner): the list starts and stops it. */
    public interface AutoPlayHolder {
        /**
         * Number of pages the banner currently holds, or 0 when the holder has no view.
         */
        int getCurrentCount();

        /**
         * Moves the banner to the given page index.
         */
        void setCurrentPosition(int pos);

        /**
         * Starts automatic page flipping.
         */
        void startAutoPlay();

        /**
         * Stops automatic page flipping and passes on whatever reporting the banner has collected.
         */
        void stopAutoPlay();
    }

    /**
     * Holder for a row whose itemView must be a Banner: every method casts itemView without
     * checking. T is the type of element taken from the bound list and stored in each
     * CategoryBannerItem.
     */
    public static abstract class CategoryBannerHolder<T> extends CategoryViewHolder
            implements Banner.OnBannerClickListener, Banner.OnBannerSlideListener, AutoPlayHolder {
        /**
         * Reused item objects. After a non-empty bind, their count equals the size of the bound
         * list and slot i holds element i.
         */
        protected List<CategoryBannerItem<T>> bannerItems = new ArrayList<>();
        /**
         * The list that was last bound. bindData compares new data against it with
         * ObjectUtils.equals so it can skip rebuilding. clearBannerState resets it to null.
         */
        private List bannerItemsSource;
        /**
         * Holds the banner positions already passed to addExposure. It is cleared whenever new data
         * is bound.
         */
        private SparseBooleanArray reportedPositions = new SparseBooleanArray(4);
        /**
         * Created on first demand by getBannerAdapter. While it is null, the holder records no
         * exposures or clicks.
         */
        private BannerEventReporter bannerAdapter;

        /**
         * Hook for subclasses. The default returns null, which leaves reporting off for this
         * holder.
         */
        protected BannerEventReporter createBannerAdapter() {
            return null;
        }

        /**
         * Caches the first non-null result. If createBannerAdapter returns null, every later call
         * asks again.
         */
        BannerEventReporter getBannerAdapter() {
            if (bannerAdapter == null) {
                bannerAdapter = createBannerAdapter();
            }
            return bannerAdapter;
        }

        public CategoryBannerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data) {
            // Any data that is not a List is ignored completely, and the listeners are not even
            // set.
            if (data instanceof List) {
                ((Banner) itemView).setOnBannerClickListener(this);
                ((Banner) itemView).setOnBannerSlideListener(this);

                // Data equal to the last bound list only hands the existing items back to the
                // Banner. Because reportedPositions is kept, pages already exposed are not
                // reported again.
                if (ObjectUtils.equals(bannerItemsSource, data)) {
                    ((Banner) itemView).setBannerItems(bannerItems);
                    return;
                }

                int count = getBannerCount(data);
                // An empty list returns before any state is cleared. The banner keeps its old
                // items and the old source, so binding an empty list after a list of three leaves
                // those three pages in place.
                if (count == 0) {
                    return;
                }
                // Clearing comes before the rebuild so that exposure tracking restarts for the new
                // data. It also means an aborted bind is never left comparing equal to stale
                // items.
                clearBannerState();

                // Trims or pads the reused list to the new count. With 5 old items and 3 new
                // elements, the last 2 items are removed. With 2 old and 4 new, two null slots are
                // added, and createItem fills them below.
                while (bannerItems.size() > count) {
                    bannerItems.remove(bannerItems.size() - 1);
                }
                while (bannerItems.size() < count) {
                    bannerItems.add(null);
                }
                for (int i = 0; i < count; i++) {
                    CategoryBannerItem<T> item = bannerItems.get(i);
                    // A null slot gets a fresh item from createItem. An existing item keeps its
                    // object, including its error icon, and only its data is swapped through
                    // getBannerData.
                    if (item == null) {
                        item = createItem(data, i);
                        bannerItems.set(i, item);
                    } else {
                        item.data = getBannerData(data, i);
                    }
                }

                ((Banner) itemView).setBannerItems(bannerItems);
                // Recorded only after a successful rebuild, so the next bind with an equal list
                // takes the short path above.
                bannerItemsSource = (List) data;
            }
        }

        /* package */ int getBannerCount(Object data) {
            return ((List) data).size();
        }

        /* package */ T getBannerData(Object data, int position) {
            return (T) ((List) data).get(position);
        }

        public int getCurrentCount() {
            // Returns 0 rather than failing when the holder has no view.
            return itemView != null ? ((Banner) itemView).getCount() : 0;
        }

        public void setCurrentPosition(int pos) {
            if (itemView != null) {
                ((Banner) itemView).setCurrentItem(pos);
            }
        }

        public void startAutoPlay() {
            // Called for its side effect: the reporter must exist before pages start sliding,
            // because onSlideTo and onClick skip reporting while bannerAdapter is null.
            getBannerAdapter();
            if (itemView != null) {
                ((Banner) itemView).startFlipping();
            }
        }

        /**
         * Stops flipping first, then calls report on the reporter if one was ever created. With no
         * reporter, nothing is reported.
         */
        public void stopAutoPlay() {
            if (itemView != null) {
                ((Banner) itemView).stopFlipping();
            }
            if (bannerAdapter != null) {
                bannerAdapter.report();
            }
        }

        @Override
        public final void onClick(Banner.BannerItem item) {
            onClick((CategoryBannerItem) item);

            if (bannerAdapter != null) {
                bannerAdapter.addClick(positionOf((CategoryBannerItem) item), ((CategoryBannerItem) item).getLinkUrl());
            }
        }

        /**
         * Looks the item up with List.indexOf. An item that is not in bannerItems gives -1, and
         * that -1 is passed on to the reporter as is.
         */
        protected int positionOf(CategoryBannerItem item) {
            return bannerItems.indexOf(item);
        }

        /**
         * Overriders must call super, or per-position reporting stops. Each position goes to
         * addExposure at most once until clearBannerState runs.
         */
        @CallSuper
        @Override
        public void onSlideTo(Banner.BannerItem item) {
            if (bannerAdapter != null) {
                // The position comes from bannerItems rather than from the Banner, so it matches
                // the index used in onClick.
                int position = positionOf((CategoryBannerItem) item);
                // Sliding back to a page already seen, for example 0 → 1 → 0, reports page 0 only
                // once. Page 0 can be reported again only after clearBannerState.
                if (!reportedPositions.get(position, false)) {
                    bannerAdapter.addExposure(position, ((CategoryBannerItem) item).getLinkUrl());

                    // The page is marked only after addExposure, and only when a reporter exists.
                    // Slides that happen while there is no reporter leave no mark and can be
                    // reported later.
                    reportedPositions.put(position, true);
                }
            }
        }

        /* package */ void clearBannerState() {
            // Besides forgetting the reported pages, it nulls the source, so the next bind
            // rebuilds the items even when the list is equal.
            reportedPositions.clear();
            bannerItemsSource = null;
        }

        /**
         * Builds the item for one page. It is called only for null slots, so each item object is
         * created once and then reused.
         */
        protected abstract CategoryBannerItem<T> createItem(Object data, int position);

        /**
         * Subclass click handler. It is reached only through the final onClick(Banner.BannerItem)
         * above.
         */
        protected abstract void onClick(CategoryBannerItem<T> item);

        /**
         * One banner page: its data, the image to load and the optional link reported with clicks
         * and exposures.
         */
        public static abstract class CategoryBannerItem<T> extends Banner.BannerItem {
            public T data;
            /**
             * Chosen once per item in the constructor, so an item always shows the same error icon
             * on failure.
             */
            private int errorIconRes;

            /**
             * SeededRandom.nextRandomInt(2) == 0 picks the first drawable, and any other result
             * picks the second.
             */
            public CategoryBannerItem(T data) {
                this.data = data;
                // support both 2233 and the tv one
                this.errorIconRes = SeededRandom.nextRandomInt(2) == 0 ?
                        R.drawable.img_tips_error_banner_2233 : R.drawable.img_tips_error_banner_tv;
            }

            @Override
            public void reuseItemView(View view) {
                // A recycled page view is reloaded with this item's image, and the load listener
                // resets its error state and clickability.
                loadImage(view);
            }

            @Override
            public View createItemView(ViewGroup container) {
                // Inflated without attaching to the container, because the Banner adds the
                // returned view itself.
                View bannerView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.bili_app_layout_banner_item, container, false);
                loadImage(bannerView);
                return bannerView;
            }

            public void loadImage(View bannerView) {
                // The listener captures bannerView, so the callbacks and the retry button always
                // act on the page view that started the load.
                StaticImageView image = (StaticImageView) bannerView.findViewById(R.id.image);
                SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadCompleted(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadCompleted(imageUri, view, loadedImage);
                        // A successful load hides any error layout and makes the page clickable
                        // again after an earlier failure.
                        hideErrorLayout(bannerView);
                        bannerView.setClickable(true);
                    }

                    @Override
                    public void onLoadFailed(String imageUri, View view, String failReason) {
                        super.onLoadFailed(imageUri, view, failReason);
                        // A failed load shows the error layout and makes the page unclickable, so
                        // clicking a page with no image does not open its link.
                        showErrorLayout(bannerView);
                        bannerView.setClickable(false);
                    }
                };

                // The image URL comes from the subclass through getImageUrl on every load,
                // including reloads from the retry button.
                ImageLoader.getInstance().loadImageWithListener(getImageUrl(), image, listener);
            }

            private void showErrorLayout(View bannerView) {
                View errorLayoutInflate = bannerView.findViewById(R.id.error_layout);
                View errorLayout;
                // On the first failure the placeholder is still a ViewStub and is inflated here.
                // Once inflated, the stub is out of the hierarchy, so later failures find the
                // existing layout by R.id.error_layout_inflate instead.
                if (errorLayoutInflate instanceof ViewStub) {
                    errorLayout = ((ViewStub) errorLayoutInflate).inflate();
                } else {
                    errorLayout = bannerView.findViewById(R.id.error_layout_inflate);
                }
                ImageView errorView = (ImageView) errorLayout.findViewById(R.id.error_view);
                final TintTextView retry = (TintTextView) errorLayout.findViewById(R.id.retry);
                ((TintLinearLayout) errorLayout).tint();
                errorLayout.setVisibility(View.VISIBLE);
                // Applies the icon picked when the item was constructed.
                errorView.setImageResource(errorIconRes);
                retry.tint();
                // Retry hides the error right away and starts a new load. That load's listener
                // then shows or hides the error again.
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideErrorLayout(bannerView);
                        loadImage(bannerView);
                    }
                });
            }

            private void hideErrorLayout(View bannerView) {
                View errorLayoutInflate = bannerView.findViewById(R.id.error_layout);
                // While the stub is still a ViewStub, the error layout was never inflated and
                // there is nothing to hide.
                if (!(errorLayoutInflate instanceof ViewStub)) {
                    bannerView.findViewById(R.id.error_layout_inflate).setVisibility(View.GONE);
                }
            }

            /**
             * URL loaded into the page's image view by loadImage.
             */
            public abstract String getImageUrl();

            /**
             * Default link is null. It is passed as is to addClick and addExposure.
             */
            public String getLinkUrl() {
                return null;
            }
        }
    }

    /**
     * Section of 1 + n rows: row 0 is the CategoryIndex itself and rows 1..n are its contents.
     */
    public static class CategoryContentAdapter extends StableIdSection {
        private CategoryIndex index;

        public CategoryContentAdapter(CategoryIndex index) {
            this.index = index;
        }

        @Override
        public Object getItem2(int location) {
            // pos is the value toLocalPosition returns for location. 0 selects the index, and any
            // other value selects contents[pos - 1].
            int pos = toLocalPosition(location);
            if (pos == 0) {
                return index;
            } else {
                // Every content-row lookup copies the index's cardId and title onto all contents.
                // RecommendGridHolder later reports the click with the content's cardName and
                // cardId, so those values come from here.
                for (int i = 0; i < index.contents.size(); i++) {
                    index.contents.get(i).cardId = index.cardId;
                    index.contents.get(i).cardName = index.title;
                }
                return index.contents.get(pos - 1);
            }
        }

        @Override
        public int getCount5() {
            // A null index or null contents gives 0 rows. Four contents give 5 rows, the extra one
            // being the index row.
            return index == null ? 0 : ((index.contents == null) ? 0 : index.contents.size() + 1);
        }

        @Override
        public int getItemViewType(int position) {
            int pos = toLocalPosition(position);
            // Type 12 for the index row and 11 for each content row.
            return pos == 0 ? 12 : 11;
        }
    }

    /**
     * One-row section that always returns the index and view type 13.
     */
    public static class CategoryTitleAdapter extends StableIdSection {
        private CategoryIndex index;

        public CategoryTitleAdapter(CategoryIndex index) {
            this.index = index;
        }

        @Override
        public Object getItem2(int location) {
            return index;
        }

        @Override
        public int getCount5() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 13;
        }
    }

    /**
     * One-row section that always returns the index and view type 10.
     */
    public static class CategoryBannerAdapter extends StableIdSection {
        private CategoryIndex index;

        public CategoryBannerAdapter(CategoryIndex index) {
            this.index = index;
        }

        @Override
        public Object getItem2(int location) {
            return index;
        }

        @Override
        public int getCount5() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 10;
        }
    }

    /**
     * One-row section that always returns the index and view type 9.
     */
    protected static class CategoryConvergeAdapter extends StableIdSection {
        private CategoryIndex index;

        public CategoryConvergeAdapter(CategoryIndex index) {
            this.index = index;
        }

        @Override
        public Object getItem2(int location) {
            return index;
        }

        @Override
        public int getCount5() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 9;
        }
    }

    /**
     * One-row section that always returns the index and view type 6.
     */
    protected static class CategoryTopicAdapter extends StableIdSection {
        private CategoryIndex index;

        public CategoryTopicAdapter(CategoryIndex index) {
            this.index = index;
        }

        @Override
        public Object getItem2(int location) {
            return index;
        }

        @Override
        public int getCount5() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 6;
        }
    }

    /**
     * One-row section that always returns the index and view type 5.
     */
    protected static class CategoryActivityAdapter extends StableIdSection {
        private CategoryIndex index;

        public CategoryActivityAdapter(CategoryIndex index) {
            this.index = index;
        }

        @Override
        public Object getItem2(int location) {
            return index;
        }

        @Override
        public int getCount5() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 5;
        }
    }

    /**
     * One-row section that always returns the index and view type 8.
     */
    protected static class CategoryDailyAdapter extends StableIdSection {
        private CategoryIndex index;

        public CategoryDailyAdapter(CategoryIndex index) {
            this.index = index;
        }

        @Override
        public Object getItem2(int location) {
            return index;
        }

        @Override
        public int getCount5() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 8;
        }
    }

    /**
     * One-row section that always returns the index and view type 7.
     */
    protected static class CategorySpecialAdapter extends StableIdSection {
        private CategoryIndex index;

        public CategorySpecialAdapter(CategoryIndex index) {
            this.index = index;
        }

        @Override
        public Object getItem2(int location) {
            return index;
        }

        @Override
        public int getCount5() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 7;
        }
    }

    /**
     * Shared abstract base with no behaviour of its own beyond CategoryViewHolder.
     */
    public static abstract class CategoryBaseHolder extends CategoryViewHolder {
        public CategoryBaseHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Base of every holder in this file. Each subclass overrides bindData and checks the runtime
     * type of the object it receives.
     */
    public static abstract class CategoryViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        public CategoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Section of one header row plus contents, with the content rows optionally capped at
     * maxCount. Both view types are supplied by the caller.
     */
    public static abstract class CategoryPagedAdapter<Header, Content> extends StableIdSection {
        public Header header;
        public List<Content> contents;
        public int maxCount;
        public int headerViewType;
        public int contentViewType;

        public CategoryPagedAdapter(Header header, List<Content> contents, int maxCount,
                                    int headerViewType, int contentViewType) {
            this.header = header;
            // A null list becomes the shared empty list, so getItem2 and getCount5 never see null.
            // That list is immutable, so callers must replace contents rather than add to it.
            this.contents = (contents == null) ? Collections.EMPTY_LIST : contents;
            this.maxCount = maxCount;
            this.headerViewType = headerViewType;
            this.contentViewType = contentViewType;
        }

        @Override
        public Object getItem2(int location) {
            int pos = toLocalPosition(location);
            // Position 0, or anything below 1, is the header. Position p is contents[p - 1].
            return pos < 1 ? header : contents.get(pos - 1);
        }

        @Override
        public int getCount5() {
            int i;
            if (contents == null) {
                i = 0;
            } else {
                i = contents.size();
            }
            // maxCount 0 means no cap. With 10 contents: maxCount 4 gives 5 rows and maxCount 0
            // gives 11. With 3 contents and maxCount 4, the count is 4, because the cap is above
            // the size. A negative maxCount goes to the else branch, so -1 gives 0 rows.
            if (maxCount == 0 || maxCount > i) {
                i = i + 1;
            } else {
                i = maxCount + 1;
            }
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // The header row has headerViewType and every other row has contentViewType.
            return toLocalPosition(position) < 1 ? headerViewType : contentViewType;
        }
    }

    /**
     * Converge card: a title, an optional large cover and up to three video rows, each row showing
     * a title, a play count, a comment count and a cover image.
     */
    public static class CategoryConvergeHolder extends CategoryViewHolder implements View.OnClickListener {
        RelativeLayout convergeLayout1;
        RelativeLayout convergeLayout2;
        RelativeLayout convergeLayout3;

        ImageView cover1;
        ImageView cover2;
        ImageView cover3;
        ImageView coverView;
        ImageView iconView;

        TextView titleView;
        TextView titleView1;
        TextView titleView2;
        TextView titleView3;
        TextView viewMoreView;
        TextView playCountText1;
        TextView playCountText2;
        TextView playCountText3;
        TextView commentCountText1;
        TextView commentCountText2;
        TextView commentCountText3;
        private CategoryIndex index;
        private String sectionName;

        /**
         * The click listener is registered on the icon, the large cover, the view-more text and
         * the three video layouts. onClick tells them apart by view id.
         */
        CategoryConvergeHolder(View itemView, String sectionName) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            cover1 = (ImageView) itemView.findViewById(R.id.cover_1);
            playCountText1 = (TextView) itemView.findViewById(R.id.play_count_txt_1);
            playCountText2 = (TextView) itemView.findViewById(R.id.play_count_txt_2);
            playCountText3 = (TextView) itemView.findViewById(R.id.play_count_txt_3);
            convergeLayout1 = (RelativeLayout) itemView.findViewById(R.id.converge_video_1);
            convergeLayout2 = (RelativeLayout) itemView.findViewById(R.id.converge_video_2);
            convergeLayout3 = (RelativeLayout) itemView.findViewById(R.id.converge_video_3);
            commentCountText1 = (TextView) itemView.findViewById(R.id.comment_count_txt_1);
            commentCountText2 = (TextView) itemView.findViewById(R.id.comment_count_txt_2);
            commentCountText3 = (TextView) itemView.findViewById(R.id.comment_count_txt_3);
            cover3 = (ImageView) itemView.findViewById(R.id.cover_3);
            cover2 = (ImageView) itemView.findViewById(R.id.cover_2);
            titleView = (TextView) itemView.findViewById(R.id.title);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            viewMoreView = (TextView) itemView.findViewById(R.id.view_more);
            titleView3 = (TextView) itemView.findViewById(R.id.title_3);
            titleView1 = (TextView) itemView.findViewById(R.id.title_1);
            titleView2 = (TextView) itemView.findViewById(R.id.title_2);
            iconView.setOnClickListener(this);
            coverView.setOnClickListener(this);
            viewMoreView.setOnClickListener(this);
            convergeLayout1.setOnClickListener(this);
            convergeLayout2.setOnClickListener(this);
            convergeLayout3.setOnClickListener(this);
            this.sectionName = sectionName;
        }

        /**
         * Inflates the converge layout without attaching it to parent.
         */
        public static CategoryConvergeHolder createHolder(ViewGroup parent, String sectionName) {
            View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_index_feed_converge_v2, parent, false);
            return new CategoryConvergeHolder(container, sectionName);
        }

        @Override
        public void bindData(Object data) {
            // Data of any other type is ignored, and index keeps the previously bound value.
            if (data instanceof CategoryIndex) {
                index = (CategoryIndex) data;
                titleView.setText(index.title);
                Activity act = ThemeUtils.getActivity(itemView.getContext());
                // Inside CategoryPagerActivity the icon is hidden, and it is shown in any other
                // activity.
                if (act instanceof CategoryPagerActivity) {
                    iconView.setVisibility(View.GONE);
                } else iconView.setVisibility(View.VISIBLE);
                // Without a cover, up to three video rows are shown, but only when there are at
                // least two contents. Two contents show rows 1 and 2 and hide row 3. Five contents
                // show the first three. A single content hides all rows.
                if (TextUtils.isEmpty(index.cover)) {
                    coverView.setVisibility(View.GONE);
                    if (index.contents != null && index.contents.size() > 1) {
                        // The row tag holds its Content, and onClick reads it back when the row is
                        // clicked.
                        convergeLayout1.setTag(index.contents.get(0));
                        titleView1.setText(index.contents.get(0).title);
                        // Counts are formatted with CountFormatter3.formatCount, with "--" passed
                        // as the second argument.
                        commentCountText1.setText(CountFormatter3.formatCount(index.contents.get(0).danmaku, "--"));
                        playCountText1.setText(CountFormatter3.formatCount(index.contents.get(0).play, "--"));
                        ImageLoader.getInstance().loadImage(index.contents.get(0).cover, cover1);
                        convergeLayout1.setVisibility(View.VISIBLE);
                        convergeLayout2.setTag(index.contents.get(1));
                        titleView2.setText(index.contents.get(1).title);
                        commentCountText2.setText(CountFormatter3.formatCount(index.contents.get(1).danmaku, "--"));
                        playCountText2.setText(CountFormatter3.formatCount(index.contents.get(1).play, "--"));
                        ImageLoader.getInstance().loadImage(index.contents.get(1).cover, cover2);
                        convergeLayout2.setVisibility(View.VISIBLE);
                        if (index.contents.size() > 2) {
                            convergeLayout3.setTag(index.contents.get(2));
                            titleView3.setText(index.contents.get(2).title);
                            commentCountText3.setText(CountFormatter3.formatCount(index.contents.get(2).danmaku, "--"));
                            playCountText3.setText(CountFormatter3.formatCount(index.contents.get(2).play, "--"));
                            ImageLoader.getInstance().loadImage(index.contents.get(2).cover, cover3);
                            convergeLayout3.setVisibility(View.VISIBLE);
                        } else {
                            convergeLayout3.setVisibility(View.GONE);
                        }
                    } else {
                        convergeLayout1.setVisibility(View.GONE);
                        convergeLayout2.setVisibility(View.GONE);
                        convergeLayout3.setVisibility(View.GONE);
                    }
                } else {
                    // With a cover, at most two rows are shown: row 3 is hidden even when three or
                    // more contents exist. The two-content minimum still applies.
                    coverView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(index.cover, coverView);
                    if (index.contents != null && index.contents.size() > 1) {
                        convergeLayout1.setTag(index.contents.get(0));
                        titleView1.setText(index.contents.get(0).title);
                        commentCountText1.setText(CountFormatter3.formatCount(index.contents.get(0).danmaku, "--"));
                        playCountText1.setText(CountFormatter3.formatCount(index.contents.get(0).play, "--"));
                        ImageLoader.getInstance().loadImage(index.contents.get(0).cover, cover1);
                        convergeLayout1.setVisibility(View.VISIBLE);
                        convergeLayout2.setTag(index.contents.get(1));
                        titleView2.setText(index.contents.get(1).title);
                        commentCountText2.setText(CountFormatter3.formatCount(index.contents.get(1).danmaku, "--"));
                        playCountText2.setText(CountFormatter3.formatCount(index.contents.get(1).play, "--"));
                        ImageLoader.getInstance().loadImage(index.contents.get(1).cover, cover2);
                        convergeLayout2.setVisibility(View.VISIBLE);
                        convergeLayout3.setVisibility(View.GONE);
                    } else {
                        convergeLayout1.setVisibility(View.GONE);
                        convergeLayout2.setVisibility(View.GONE);
                        convergeLayout3.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks before the first successful bind do nothing.
            if (index != null) {
                Context context = v.getContext();
                int id = v.getId();
                // Header-like targets open the converge detail screen built from this index and
                // report the click as "enter".
                if (id == R.id.icon || id == R.id.title || id == R.id.view_more) {
                    openDetail(context);
                    CategoryTracker.trackOperationCardClick(sectionName, index.type, index.title, "enter", index.param, index.cardId);
                } else if (id == R.id.cover) {
                    // The cover opens index.uri when it is set and otherwise falls back to the
                    // detail screen. The report carries the first content's uri, or null when
                    // there are no contents.
                    if (!TextUtils.isEmpty(index.uri)) {
                        PegasusRouter.openUri(v.getContext(), Uri.parse(index.uri));
                    } else {
                        openDetail(context);
                    }
                    CategoryTracker.trackOperationCardClick(sectionName, index.type, index.title, "banner", (index.contents != null && !index.contents.isEmpty()) ? index.contents.get(0).uri : null, index.cardId);
                } else {
                    // Any other target is a video row. Its tag set during binding selects the
                    // content, and a view without a Content tag does nothing.
                    Object obj = v.getTag();
                    if (obj instanceof CategoryIndex.Content) {
                        CategoryRouter.openContent(v.getContext(), (CategoryIndex.Content) obj, "traffic.area-rec.0.0");
                        CategoryTracker.trackOperationCardClick(sectionName, index.type, index.title, "avid", index.param, index.cardId);
                    }
                }
            }
        }

        /**
         * Serializes the converted item with JSON.toJSONString and hands the string to
         * startConvergeActivity. The converted item is null when the index has no contents.
         */
        private void openDetail(Context context) {
            String content = JSON.toJSONString(toConvergeItem(index));
            startConvergeActivity(context, content);
        }

        /**
         * Puts the JSON under the "convergeData" extra and starts whatever Router returns for the
         * converge action URI. The result is cast to Intent without a check.
         */
        public static void startConvergeActivity(Context context, String content) {
            Bundle b = new Bundle();
            b.putString("convergeData", content);
            context.startActivity(
                    (Intent) Router.getGlobal()
                            .withContext(context)
                            .withExtras(b).open("action://pegasus/converge_content/"));
        }

        /**
         * Returns null for a null index or for null or empty contents. Otherwise it copies each
         * content field by field into a ConvergeVideo, mapping go to goTo, and copies title,
         * cover, uri and cardId from the index.
         */
        private IndexConvergeItem toConvergeItem(CategoryIndex category) {
            IndexConvergeItem item = null;
            if (category != null && category.contents != null && !category.contents.isEmpty()) {
                item = new IndexConvergeItem();
                ArrayList<IndexConvergeItem.ConvergeVideo> videos = new ArrayList<>();
                for (int i = 0; i < category.contents.size(); i++) {
                    IndexConvergeItem.ConvergeVideo video = new IndexConvergeItem.ConvergeVideo();
                    CategoryIndex.Content content = category.contents.get(i);
                    video.cover = content.cover;
                    video.title = content.title;
                    video.goTo = content.go;
                    video.uri = content.uri;
                    video.param = content.param;
                    video.play = content.play;
                    video.danmaku = content.danmaku;
                    video.duration = content.duration;
                    videos.add(video);
                }
                item.list = videos;
                item.title = category.title;
                item.cover = category.cover;
                item.uri = category.uri;
                item.cardId = category.cardId;
            }
            return item;
        }
    }

    /**
     * Single-topic card showing the first content's title, cover and optional description.
     */
    public static class CategoryTopicHolder extends CategoryViewHolder implements View.OnClickListener {
        TextView badgeView;
        TextView titleView;
        ImageView coverView;
        TextView descView;
        View moreView;
        private CategoryIndex index;
        private String sectionName;

        CategoryTopicHolder(View itemView, String sectionName) {
            super(itemView);
            moreView = itemView.findViewById(R.id.more);
            titleView = (TextView) itemView.findViewById(R.id.title);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            badgeView = (TextView) itemView.findViewById(R.id.badge);
            descView = (TextView) itemView.findViewById(R.id.desc);
            // The whole row is the click target, and onClick uses the Content stored in its tag.
            itemView.setOnClickListener(this);
            this.sectionName = sectionName;
        }

        public static CategoryTopicHolder create(ViewGroup parent, String sectionName) {
            View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_category_topic_v2, parent, false);
            return new CategoryTopicHolder(container, sectionName);
        }

        @Override
        public void bindData(Object data) {
            // The more button is hidden on every bind, whatever the data.
            moreView.setVisibility(View.GONE);
            if (data instanceof CategoryIndex) {
                index = (CategoryIndex) data;
                // With no contents, the tag is cleared so a click does nothing. The texts and
                // image keep whatever an earlier bind of this holder set.
                if (index.contents == null || index.contents.isEmpty()) {
                    itemView.setTag(null);
                    return;
                }
                CategoryIndex.Content content = index.contents.get(0);
                itemView.setTag(content);
                titleView.setText(content.title);
                ImageLoader.getInstance().loadImage(content.cover, coverView);
                // An empty description hides the description view instead of showing an empty
                // line.
                if (TextUtils.isEmpty(content.desc)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(content.desc);
                }
                // The badge is always shown for bound content, and the description is limited to
                // one line.
                badgeView.setVisibility(View.VISIBLE);
                descView.setMaxLines(1);
            }
        }

        @Override
        public void onClick(View v) {
            if (index != null) {
                // The target comes from the itemView tag rather than from v, so clicks on child
                // views that pass through still resolve the same content.
                Object obj = itemView.getTag();
                if (obj instanceof CategoryIndex.Content) {
                    CategoryRouter.openContent(v.getContext(), (CategoryIndex.Content) obj, "traffic.area-rec.0.0");
                    CategoryTracker.trackOperationCardClick(sectionName, index.type, index.title, "enter", index.param, index.cardId);
                }
            }
        }
    }

    /**
     * Ranking card with a header title and three ranked video rows.
     */
    public static class CategoryRankHolder extends CategoryViewHolder implements View.OnClickListener {
        RelativeLayout rankLayout1;
        RelativeLayout rankLayout2;
        RelativeLayout rankLayout3;
        ImageView cover1;
        TextView titleView;
        View moreView;
        TextView titleView1;
        TextView titleView2;
        TextView titleView3;
        TextView viewMoreView;
        TextView playCountText1;
        TextView playCountText2;
        TextView playCountText3;
        TextView commentCountText1;
        TextView commentCountText2;
        TextView commentCountText3;
        private CategoryIndex index;
        private String sectionName;

        CategoryRankHolder(View itemView, String sectionName) {
            super(itemView);
            playCountText1 = (TextView) itemView.findViewById(R.id.play_count_txt_1);
            playCountText2 = (TextView) itemView.findViewById(R.id.play_count_txt_2);
            playCountText3 = (TextView) itemView.findViewById(R.id.play_count_txt_3);
            moreView = itemView.findViewById(R.id.more);
            cover1 = (ImageView) itemView.findViewById(R.id.cover_1);
            commentCountText1 = (TextView) itemView.findViewById(R.id.comment_count_txt_1);
            commentCountText2 = (TextView) itemView.findViewById(R.id.comment_count_txt_2);
            commentCountText3 = (TextView) itemView.findViewById(R.id.comment_count_txt_3);
            titleView = (TextView) itemView.findViewById(R.id.title);
            rankLayout1 = (RelativeLayout) itemView.findViewById(R.id.rank_1);
            rankLayout2 = (RelativeLayout) itemView.findViewById(R.id.rank_2);
            rankLayout3 = (RelativeLayout) itemView.findViewById(R.id.rank_3);
            viewMoreView = (TextView) itemView.findViewById(R.id.view_more);
            titleView3 = (TextView) itemView.findViewById(R.id.title_3);
            titleView1 = (TextView) itemView.findViewById(R.id.title_1);
            titleView2 = (TextView) itemView.findViewById(R.id.title_2);
            // The header title, the view-more text and the three rows share this listener, and
            // onClick tells them apart by view id.
            titleView.setOnClickListener(this);
            viewMoreView.setOnClickListener(this);
            rankLayout1.setOnClickListener(this);
            rankLayout2.setOnClickListener(this);
            rankLayout3.setOnClickListener(this);
            this.sectionName = sectionName;
        }

        /**
         * Inflates the rank layout without attaching it to parent.
         */
        public static CategoryRankHolder create(ViewGroup parent, String sectionName) {
            View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_category_list_rank, parent, false);
            return new CategoryRankHolder(container, sectionName);
        }

        @Override
        public void bindData(Object data) {
            // The more button is hidden on every bind.
            moreView.setVisibility(View.GONE);
            if (data instanceof CategoryIndex) {
                index = (CategoryIndex) data;
                // An empty title falls back to R.string.head_title_rank.
                if (!TextUtils.isEmpty(index.title)) {
                    titleView.setText(index.title);
                } else titleView.setText(R.string.head_title_rank);
                Activity act = ThemeUtils.getActivity(itemView.getContext());
                // Inside CategoryPagerActivity the title has no leading icon. Elsewhere it shows
                // ic_promo_index_rank on its left.
                if (act instanceof CategoryPagerActivity) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_promo_index_rank, 0, 0, 0);
                // At least three contents are needed. With two or fewer, the method returns after
                // the title, and the rows keep their tags and texts from an earlier bind.
                if (index.contents == null || index.contents.size() <= 2) {
                    return;
                }
                rankLayout1.setTag(index.contents.get(0));
                rankLayout2.setTag(index.contents.get(1));
                rankLayout3.setTag(index.contents.get(2));
                // Only the first row has an image to load. Rows 2 and 3 get text only.
                ImageLoader.getInstance().loadImage(index.contents.get(0).cover, cover1);
                titleView1.setText(index.contents.get(0).title);
                commentCountText1.setText(CountFormatter3.formatCount(index.contents.get(0).danmaku, "--"));
                playCountText1.setText(CountFormatter3.formatCount(index.contents.get(0).play, "--"));
                titleView2.setText(index.contents.get(1).title);
                commentCountText2.setText(CountFormatter3.formatCount(index.contents.get(1).danmaku, "--"));
                playCountText2.setText(CountFormatter3.formatCount(index.contents.get(1).play, "--"));
                titleView3.setText(index.contents.get(2).title);
                commentCountText3.setText(CountFormatter3.formatCount(index.contents.get(2).danmaku, "--"));
                playCountText3.setText(CountFormatter3.formatCount(index.contents.get(2).play, "--"));
            }
        }

        @Override
        public void onClick(View v) {
            if (index != null) {
                int id = v.getId();
                // The title and view-more open the rank screen. A digits-only param becomes its
                // integer value when positive: "36" gives 36, while "0", an empty param or a param
                // with other characters gives 0.
                if (id == R.id.title || id == R.id.view_more) {
                    if (!TextUtils.isEmpty(index.param) && TextUtils.isDigitsOnly(index.param)) {
                        PegasusRouter.openRank(v.getContext(), 1, Integer.parseInt(index.param) > 0 ? Integer.parseInt(index.param) : 0);
                    } else {
                        PegasusRouter.openRank(v.getContext(), 1, 0);
                    }
                    CategoryTracker.trackOperationCardClick(sectionName, index.type, index.title, "enter", index.param, index.cardId);
                } else {
                    Object obj = v.getTag();
                    if (obj instanceof CategoryIndex.Content) {
                        CategoryRouter.openContent(v.getContext(), (CategoryIndex.Content) obj, "traffic.area-rec.0.0");
                        // Row clicks report the clicked content's own param, while header clicks
                        // report the index's param.
                        CategoryTracker.trackOperationCardClick(sectionName, index.type, index.title, "avid", ((CategoryIndex.Content) obj).param, index.cardId);
                    }
                }
            }
        }
    }

    /**
     * Activity card showing the first content's title, cover and a status-plus-period line.
     */
    public static class CategoryActivityHolder extends CategoryViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView timeView;
        ImageView coverView;
        View moreView;
        private CategoryIndex index;
        private String sectionName;

        CategoryActivityHolder(View itemView, String sectionName) {
            super(itemView);
            moreView = itemView.findViewById(R.id.more);
            titleView = (TextView) itemView.findViewById(R.id.title);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            timeView = (TextView) itemView.findViewById(R.id.time);
            itemView.setOnClickListener(this);
            this.sectionName = sectionName;
        }

        /**
         * Inflates the activity layout without attaching it to parent.
         */
        public static CategoryActivityHolder create(ViewGroup parent, String sectionName) {
            View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_category_activity_v2, parent, false);
            return new CategoryActivityHolder(container, sectionName);
        }

        @Override
        public void bindData(Object data) {
            moreView.setVisibility(View.GONE);
            if (data instanceof CategoryIndex) {
                index = (CategoryIndex) data;
                // With no contents the tag is cleared, so clicks do nothing. The views keep their
                // previous text.
                if (index.contents == null || index.contents.isEmpty()) {
                    itemView.setTag(null);
                    return;
                }
                CategoryIndex.Content content = index.contents.get(0);
                itemView.setTag(content);
                titleView.setText(content.title);
                ImageLoader.getInstance().loadImage(content.cover, coverView);
                // The time line is written only when both times are present. Otherwise timeView
                // keeps its earlier text.
                if (content.startTime != null && content.endTime != null) {
                    // The status text sits between the U+3010 and U+3011 brackets, followed by
                    // each time's text up to its first space, joined with "~". A start of "A B"
                    // and an end of "C D" give the bracketed status then "A~C".
                    String timePeriod = "\u3010" + (statusText(itemView.getContext(), content.status) + "\u3011" + content.startTime.split(" ")[0] + "~" + content.endTime.split(" ")[0]);
                    timeView.setText(timePeriod);
                }
            }
        }

        /**
         * Maps status 0 to R.string.status_going, 2 to status_preparing and 1 to status_end. Any
         * other value gives an empty string, which leaves empty brackets.
         */
        private String statusText(Context context, int status) {
            String statusString = status == 0 ? context.getResources().getString(R.string.status_going) :
                    status == 2 ? context.getResources().getString(R.string.status_preparing) :
                            status == 1 ? context.getResources().getString(R.string.status_end) : "";
            return statusString;
        }

        @Override
        public void onClick(View v) {
            if (index != null) {
                // As in the topic card, the content comes from the itemView tag set during
                // binding.
                Object obj = itemView.getTag();
                if (obj instanceof CategoryIndex.Content) {
                    CategoryRouter.openContent(v.getContext(), (CategoryIndex.Content) obj, "traffic.area-rec.0.0");
                    CategoryTracker.trackOperationCardClick(sectionName, index.type, index.title, "avid", index.param, index.cardId);
                }
            }
        }
    }

    /**
     * Daily card with a day-of-month badge, a title, an optional view-more link and up to three
     * item rows.
     */
    public static class CategoryDailyNewsHolder extends CategoryViewHolder implements View.OnClickListener {
        TextView dateView;
        ViewGroup daily3Layout;
        ViewGroup daily2Layout;
        ViewGroup daily1Layout;
        ScalableImageView cover1;
        ScalableImageView cover3;
        ScalableImageView cover2;
        TextView titleView;
        TextView viewMoreView;
        View dateLayout;
        TextView titleView3;
        TextView tagView1;
        TextView tagView2;
        TextView titleView1;
        TextView tagView3;
        TextView titleView2;
        private long dailyId;
        private CategoryIndex index;
        private String sectionName;

        CategoryDailyNewsHolder(View itemView, String sectionName) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.date);
            daily3Layout = (ViewGroup) itemView.findViewById(R.id.daily_3);
            daily2Layout = (ViewGroup) itemView.findViewById(R.id.daily_2);
            daily1Layout = (ViewGroup) itemView.findViewById(R.id.daily_1);
            cover1 = (ScalableImageView) itemView.findViewById(R.id.cover_1);
            cover3 = (ScalableImageView) itemView.findViewById(R.id.cover_3);
            cover2 = (ScalableImageView) itemView.findViewById(R.id.cover_2);
            titleView = (TextView) itemView.findViewById(R.id.title);
            viewMoreView = (TextView) itemView.findViewById(R.id.view_more);
            dateLayout = itemView.findViewById(R.id.date_layout);
            titleView3 = (TextView) itemView.findViewById(R.id.title_3);
            tagView1 = (TextView) itemView.findViewById(R.id.tag_1);
            tagView2 = (TextView) itemView.findViewById(R.id.tag_2);
            titleView1 = (TextView) itemView.findViewById(R.id.title_1);
            tagView3 = (TextView) itemView.findViewById(R.id.tag_3);
            titleView2 = (TextView) itemView.findViewById(R.id.title_2);
            // The date area, title, view-more and the three rows share this listener.
            dateLayout.setOnClickListener(this);
            titleView.setOnClickListener(this);
            viewMoreView.setOnClickListener(this);
            daily1Layout.setOnClickListener(this);
            daily2Layout.setOnClickListener(this);
            daily3Layout.setOnClickListener(this);
            this.sectionName = sectionName;
        }

        /**
         * Inflates the daily layout without attaching it to parent.
         */
        public static CategoryDailyNewsHolder create(ViewGroup parent, String sectionName) {
            View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_category_daily_news, parent, false);
            return new CategoryDailyNewsHolder(container, sectionName);
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof CategoryIndex) {
                index = (CategoryIndex) data;
                // Reset on every bind so a recycled holder never keeps an earlier card's id. "123"
                // parses to 123, while "12a" or an empty param leave 0.
                dailyId = 0;
                if (!TextUtils.isEmpty(index.param) && TextUtils.isDigitsOnly(index.param)) {
                    dailyId = Long.parseLong(index.param);
                }
                Activity act = ThemeUtils.getActivity(itemView.getContext());
                // Inside CategoryPagerActivity the date area is hidden. Elsewhere it shows the day
                // of month of index.date.
                if (act instanceof CategoryPagerActivity) {
                    dateLayout.setVisibility(View.GONE);
                } else {
                    dateLayout.setVisibility(View.VISIBLE);
                    // index.date is multiplied by 1000L, which makes it milliseconds and keeps the
                    // product in long, before CalendarFormatter.getDayOfMonth uses it.
                    dateView.setText(String.valueOf(CalendarFormatter.getDayOfMonth(index.date * 1000L)));
                }
                titleView.setText(index.title);
                // View-more appears only for a positive daily id, the same condition onClick
                // checks.
                viewMoreView.setVisibility(dailyId > 0 ? View.VISIBLE : View.GONE);
                // All rows are hidden first and then revealed one by one, so two contents show
                // rows 1 and 2 and leave row 3 hidden.
                daily1Layout.setVisibility(View.GONE);
                daily2Layout.setVisibility(View.GONE);
                daily3Layout.setVisibility(View.GONE);
                if (index.contents != null) {
                    if (index.contents.size() > 0) {
                        daily1Layout.setVisibility(View.VISIBLE);
                        CategoryIndex.Content content = index.contents.get(0);
                        // Each row's tag holds its Content for onClick.
                        daily1Layout.setTag(content);
                        titleView1.setText(content.title);
                        ImageLoader.getInstance().loadImage(content.cover, cover1);
                        tagView1.setText(content.desc);
                    }
                    if (index.contents.size() > 1) {
                        daily2Layout.setVisibility(View.VISIBLE);
                        CategoryIndex.Content content = index.contents.get(1);
                        daily2Layout.setTag(content);
                        titleView2.setText(content.title);
                        ImageLoader.getInstance().loadImage(content.cover, cover2);
                        tagView2.setText(content.desc);
                    }
                    if (index.contents.size() > 2) {
                        daily3Layout.setVisibility(View.VISIBLE);
                        CategoryIndex.Content content = index.contents.get(2);
                        daily3Layout.setTag(content);
                        titleView3.setText(content.title);
                        ImageLoader.getInstance().loadImage(content.cover, cover3);
                        tagView3.setText(content.desc);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (index != null) {
                int id = v.getId();
                if (id == R.id.date_layout || id == R.id.title || id == R.id.view_more) {
                    // Header targets do nothing while dailyId is 0. Otherwise the Router gets
                    // dailyId and sectionName as "from", and the click is reported as "enter".
                    if (dailyId > 0) {
                        Router.getGlobal().withContext(v.getContext()).withExtra("dailyId", dailyId)
                                .withExtra("from", sectionName).getInstance("bilibili://pegasus/list/daily/:dailyId/");
                        CategoryTracker.trackOperationCardClick(sectionName, index.type, index.title, "enter", index.param, index.cardId);
                    }
                } else {
                    Object obj = v.getTag();
                    if (obj instanceof CategoryIndex.Content) {
                        // A row whose content has no uri ignores the click. Otherwise the spmid is
                        // added to the uri, the route is opened with "522" as an extra argument,
                        // and the click is reported with the content's param.
                        if (((CategoryIndex.Content) obj).uri != null) {
                            String spmid = "traffic.area-rec.0.0";
                            Uri uri = Uri.parse(((CategoryIndex.Content) obj).uri);
                            PegasusRouter.openUri(v.getContext(), SpmidParamsKt.appendFromSpmid(uri, spmid), "522");
                            CategoryTracker.trackOperationCardClick(sectionName, index.type, index.title, "avid", ((CategoryIndex.Content) obj).param, index.cardId);
                        }
                    }
                }
            }
        }

    }

    /**
     * Header row for the special section: a title plus a view-more link shown only when the index
     * has a uri.
     */
    public static class SpecialHeaderHolder extends CategoryViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView viewMoreView;
        private CategoryIndex categoryIndex;
        private String sectionName;

        public SpecialHeaderHolder(View itemView, String sectionName) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            viewMoreView = (TextView) itemView.findViewById(R.id.view_more);
            // Only the view-more text listens for clicks.
            viewMoreView.setOnClickListener(this);
            this.sectionName = sectionName;
        }

        public static SpecialHeaderHolder create(ViewGroup parent, String sectionName) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_category_special_recommend_header, parent, false);
            return new SpecialHeaderHolder(view, sectionName);
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof CategoryIndex) {
                categoryIndex = (CategoryIndex) data;
                titleView.setText(categoryIndex.title);
                // An empty uri hides view-more, and onClick checks the same condition again.
                if (TextUtils.isEmpty(categoryIndex.uri)) {
                    viewMoreView.setVisibility(View.GONE);
                } else {
                    viewMoreView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Any exception from parsing or opening the uri is dropped. The report then never
            // happens, because it comes after openUri.
            try {
                if (null != categoryIndex && !TextUtils.isEmpty(categoryIndex.uri)) {
                    PegasusRouter.openUri(v.getContext(), Uri.parse(categoryIndex.uri));
                    CategoryTracker.trackOperationCardClick(sectionName, categoryIndex.type, categoryIndex.title, "enter", categoryIndex.param, categoryIndex.cardId);
                }
            } catch (Exception t) {
                //swallow it
            }

        }
    }

    /**
     * Grid cell for one Content, as produced by the content rows of CategoryContentAdapter.
     */
    public static class RecommendGridHolder extends CategoryViewHolder implements View.OnClickListener {
        private ScalableImageView coverView;
        private TextView viewsView;
        private TextView danmakuView;
        private TextView durationView;
        private TextView titleView;
        private TextView regionView;
        private View moreView;
        private TagView badgeView;

        private CategoryIndex.Content content;
        private String sectionName;

        public RecommendGridHolder(View itemView, String sectionName) {
            super(itemView);
            coverView = (ScalableImageView) itemView.findViewById(R.id.cover);
            viewsView = (TextView) itemView.findViewById(R.id.views);
            danmakuView = (TextView) itemView.findViewById(R.id.danmakus);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            titleView = (TextView) itemView.findViewById(R.id.title);
            regionView = (TextView) itemView.findViewById(R.id.region);
            moreView = itemView.findViewById(R.id.more);
            badgeView = (TagView) itemView.findViewById(R.id.cover_badge);
            // The more button, the region label and the whole cell share this listener.
            moreView.setOnClickListener(this);
            regionView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            this.sectionName = sectionName;
        }

        public static RecommendGridHolder create(ViewGroup parent, String sectionName) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_grid_item_category_recommend, parent, false);
            return new RecommendGridHolder(view, sectionName);
        }

        @Override
        public void bindData(Object data) {
            // This holder is bound with a Content rather than a CategoryIndex. Other data leaves
            // the previous content in place.
            if (data instanceof CategoryIndex.Content) {
                content = (CategoryIndex.Content) data;
                ImageLoader.getInstance().loadImage(content.cover, coverView);
                viewsView.setText(CountFormatter3.formatCount(content.play, "--"));
                danmakuView.setText(CountFormatter3.formatCount(content.danmaku, "--"));
                // The duration is multiplied by 1000L before formatting. INVISIBLE rather than
                // GONE keeps the label's space, so cells without a duration keep the same layout.
                if (content.duration > 0) {
                    durationView.setVisibility(View.VISIBLE);
                    durationView.setText(TimeFormatter4.formatDuration(content.duration * 1000L));
                } else {
                    //no duration, set it invisible.
                    durationView.setVisibility(View.INVISIBLE);
                }
                titleView.setText(content.title);
                regionView.setText(content.rname);
                // The cover badge is shown only when ugcPay equals 1.
                badgeView.setVisibility(content.ugcPay == 1 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            if (content != null) {
                // The more button opens a float menu holding a single watch-later item for
                // content.param, created with a fixed label string.
                if (v.getId() == R.id.more) {
                    List items = new ArrayList<>();
                    items.add(ListMenus.createWatchLaterItem(context, "分区推荐卡片", content.param));
                    ListMenus.showFloatMenu(context, v, items);
                } else if (v.getId() == R.id.region) {
                    // Inside CategoryPagerActivity the region label switches to the content's
                    // sub-partition. Elsewhere a new pager opens only when both reid and rid are
                    // positive. The click is reported in every case.
                    Activity act = ThemeUtils.getActivity(context);
                    if (act instanceof CategoryPagerActivity) {
                        ((CategoryPagerActivity) act).selectSubPartition(content.rid);
                    } else if (content.reid > 0 && content.rid > 0) {
                        context.startActivity(CategoryPagerActivity.newIntent(context, content.reid, content.rid));
                    }
                    CategoryTracker.trackOperationCardClick(sectionName, "video_card", content.title, "二级分区", String.valueOf(content.rid), null);
                } else {
                    try {
                        // Any other click opens the content uri with the spmid added. The report
                        // uses cardName and cardId, which CategoryContentAdapter.getItem2 copies
                        // onto the content. An exception skips both the navigation and the report.
                        PegasusRouter.openUri(context, SpmidParamsKt.appendFromSpmid(Uri.parse(content.uri), "traffic.area-rec.0.0"));
                        CategoryTracker.trackOperationCardClick(sectionName, "video_card", content.cardName, "avid", content.param, content.cardId);
                    } catch (Exception t) {
                        //swallow it
                    }

                }
            }
        }
    }

    /**
     * Brief topic card. It uses the same layout as CategoryTopicHolder, but its title comes from
     * the index and a click opens the first content's uri.
     */
    public static class TopicBriefHolder extends CategoryViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView coverView;
        private TextView badgeView;
        private TextView descView;
        private View moreView;
        private CategoryIndex index;
        private String sectionName;

        public TopicBriefHolder(View itemView, String sectionName) {
            super(itemView);
            moreView = itemView.findViewById(R.id.more);
            titleView = (TextView) itemView.findViewById(R.id.title);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            descView = (TextView) itemView.findViewById(R.id.desc);
            badgeView = (TextView) itemView.findViewById(R.id.badge);
            itemView.setOnClickListener(this);
            this.sectionName = sectionName;
        }

        /**
         * Inflates the shared topic layout without attaching it to parent.
         */
        public static TopicBriefHolder create(ViewGroup parent, String sectionName) {
            View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_category_topic_v2, parent, false);
            return new TopicBriefHolder(container, sectionName);
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof CategoryIndex) {
                index = (CategoryIndex) data;
                // The more button and the badge are hidden, and the description is set to one
                // line, before the contents are checked.
                moreView.setVisibility(View.GONE);
                badgeView.setVisibility(View.GONE);
                titleView.setText(index.title);
                descView.setMaxLines(1);
                // With no contents, the cover and description keep what an earlier bind set, while
                // the title is already updated.
                if (index.contents == null || index.contents.isEmpty()) {
                    return;
                }
                ImageLoader.getInstance().loadImage(index.contents.get(0).cover, coverView);
                if (TextUtils.isEmpty(index.contents.get(0).desc)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(index.contents.get(0).desc);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (index != null) {
                // With null or empty contents, contents.get(0) throws and the exception is
                // dropped, so nothing opens and nothing is reported. A successful open is reported
                // as "banner".
                try {
                    PegasusRouter.openUri(v.getContext(), Uri.parse(index.contents.get(0).uri));
                    CategoryTracker.trackOperationCardClick(sectionName, index.type, index.title, "banner", index.param, index.cardId);
                } catch (Exception t) {
                    //swallow it
                }
            }
        }
    }

    /**
     * Tag converge card. It reuses the converge layout, always hides the large cover and fills at
     * most two video rows.
     */
    public static class TagConvergeHolder extends CategoryViewHolder implements View.OnClickListener {
        private StaticImageView coverView;
        private TextView titleView;
        private TextView viewMoreView;

        private ScalableImageView cover1;
        private ScalableImageView cover2;

        private TextView titleView1;
        private TextView titleView2;
        private TextView playCountText1;
        private TextView playCountText2;
        private TextView commentCountText1;
        private TextView commentCountText2;

        private View convergeLayout1;
        private View convergeLayout2;

        private CategoryIndex index;
        private String sectionName;

        /**
         * Optional value passed through to PegasusRouter.openTag. It may be null.
         */
        @Nullable
        private String tagName;

        public TagConvergeHolder(View itemView, String sectionName, @Nullable String tagName) {
            super(itemView);
            coverView = (StaticImageView) itemView.findViewById(R.id.cover);
            titleView = (TextView) itemView.findViewById(R.id.title);
            viewMoreView = (TextView) itemView.findViewById(R.id.view_more);

            cover1 = (ScalableImageView) itemView.findViewById(R.id.cover_1);
            cover2 = (ScalableImageView) itemView.findViewById(R.id.cover_2);

            titleView1 = (TextView) itemView.findViewById(R.id.title_1);
            titleView2 = (TextView) itemView.findViewById(R.id.title_2);

            playCountText1 = (TextView) itemView.findViewById(R.id.play_count_txt_1);
            playCountText2 = (TextView) itemView.findViewById(R.id.play_count_txt_2);

            commentCountText1 = (TextView) itemView.findViewById(R.id.comment_count_txt_1);
            commentCountText2 = (TextView) itemView.findViewById(R.id.comment_count_txt_2);

            convergeLayout1 = itemView.findViewById(R.id.converge_video_1);
            convergeLayout2 = itemView.findViewById(R.id.converge_video_2);

            viewMoreView.setOnClickListener(this);
            convergeLayout1.setOnClickListener(this);
            convergeLayout2.setOnClickListener(this);
            this.sectionName = sectionName;
            this.tagName = tagName;
        }

        /**
         * Inflates the converge layout without attaching it to parent.
         */
        public static TagConvergeHolder create(ViewGroup parent, String sectionName, @Nullable String tagName) {
            View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_index_feed_converge_v2, parent, false);
            return new TagConvergeHolder(container, sectionName, tagName);
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof CategoryIndex) {
                index = (CategoryIndex) data;
                coverView.setVisibility(View.GONE);
                // The title is index.title formatted into R.string.tag_recommend_fmt with
                // Locale.US.
                titleView.setText(String.format(Locale.US,
                        itemView.getContext().getString(R.string.tag_recommend_fmt), index.title));
                // View-more is shown only for a positive, digits-only param: "15" shows it, while
                // "0", "" or "a1" hide it.
                if (TextUtils.isEmpty(index.param) || !TextUtils.isDigitsOnly(index.param)
                        || Integer.parseInt(index.param) <= 0) {
                    viewMoreView.setVisibility(View.GONE);
                } else viewMoreView.setVisibility(View.VISIBLE);
                // Both rows are hidden first and then revealed for each content that exists, so
                // one content shows only row 1.
                convergeLayout1.setVisibility(View.GONE);
                convergeLayout2.setVisibility(View.GONE);
                if (index.contents != null && index.contents.size() > 0) {
                    convergeLayout1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(index.contents.get(0).cover, cover1);
                    titleView1.setText(index.contents.get(0).title);
                    playCountText1.setText(CountFormatter3.formatCount(index.contents.get(0).play, "--"));
                    commentCountText1.setText(CountFormatter3.formatCount(index.contents.get(0).danmaku, "--"));
                }
                if (index.contents != null && index.contents.size() > 1) {
                    convergeLayout2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(index.contents.get(1).cover, cover2);
                    titleView2.setText(index.contents.get(1).title);
                    playCountText2.setText(CountFormatter3.formatCount(index.contents.get(1).play, "--"));
                    commentCountText2.setText(CountFormatter3.formatCount(index.contents.get(1).danmaku, "--"));
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (index != null) {
                // View-more opens the tag screen with param parsed as a long. A parse or routing
                // exception is dropped, and then no report is made.
                if (v.getId() == R.id.view_more) {
                    try {
                        PegasusRouter.openTag(v.getContext(), Long.parseLong(index.param), index.title, tagName);
                        CategoryTracker.trackOperationCardClick(sectionName, index.type, index.title, "tag", index.param, index.cardId);
                    } catch (Exception t) {
                        //swallow it
                    }
                } else {
                    // The clicked row picks contents[0] or contents[1]. A missing list or index
                    // throws, the exception is dropped, and content stays null.
                    CategoryIndex.Content content = null;
                    if (v.getId() == R.id.converge_video_1) {
                        try {
                            content = index.contents.get(0);
                        } catch (Exception t) {
                            //swallow it
                        }
                    } else if (v.getId() == R.id.converge_video_2) {
                        try {
                            content = index.contents.get(1);
                        } catch (Exception t) {
                            //swallow it
                        }
                    }

                    // Only a content with a uri is opened, with the spmid added, and reported as
                    // "av" with the content's param.
                    if (content != null && content.uri != null) {
                        String spmid = "traffic.area-rec.0.0";
                        Uri uri = Uri.parse(content.uri);
                        PegasusRouter.openUri(v.getContext(), SpmidParamsKt.appendFromSpmid(uri, spmid));
                        CategoryTracker.trackOperationCardClick(sectionName, index.type, index.title, "av", content.param, index.cardId);
                    }
                }
            }
        }
    }
}
