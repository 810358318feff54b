/*
 * Shows a paged list of either recommended reviews (type 1) or editor topics (type 2), chosen by
 * the TYPE argument read in onAttach. loadData fetches pages through ReviewApi with a string
 * cursor. The first page uses an empty cursor and replaces the list; loads started by scrolling
 * pass the cursor of the last item received and append. The loading flag allows one request at a
 * time, and hasMore stops further scroll loads after an empty page. ReviewAdapter keeps both lists
 * but fills and shows only the one that matches its type, and TopicViewHolder opens a topic's link
 * when it is tapped.
 */
package com.bilibili.bangumi.ui.page.review;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.BaseLoadingAdapter;
import app.player.CallbackViewHolder;
import app.player.EditorSelectionReporter;
import app.player.GroupedAdapter;
import app.player.ItemAdapter2;
import app.player.LoadMoreScrollListener;
import app.player.ResourceIds2.ColorIds;
import app.player.ResourceIds2.Drawable2;
import app.player.ResourceIds2.Id;
import app.player.ResourceIds2.LayoutIds;
import app.player.ResourceIds2.Strings;
import app.player.ToastHelper;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.review.RecommendReview;
import com.bilibili.bangumi.data.page.review.ReviewApi;
import com.bilibili.bangumi.data.page.review.ReviewIndex;
import com.bilibili.bangumi.ui.common.monitor.page.BaseMonitorListFragment;
import app.player.TabPagerAdapter;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ReviewListFragment2 extends BaseMonitorListFragment implements TabPagerAdapter.FragmentFactory {

    /**
     * newInstance writes only TYPE; FROM is read from the same arguments by setUserVisibleCompat,
     * which gives 0 when the key is absent.
     */
    private static final String TYPE = "TYPE";
    private static final String FROM = "FROM";

    public static ReviewListFragment2 newInstance(int type) {
        ReviewListFragment2 fragment = new ReviewListFragment2();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    private ReviewAdapter adapter;
    private int type;
    /**
     * An empty cursor requests the first page; after each non-empty page it holds the cursor of
     * that page's last item.
     */
    private String cursor = "";
    /**
     * Cleared only by an empty page, after which scrolling no longer requests more; a successful
     * non-empty page sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Set when a request starts and cleared in both callbacks. loadData ignores calls while it is
     * true, so a refresh during a request does nothing.
     */
    private boolean loading = false;

    @Override
    public void onRefresh() {
        // Pull-to-refresh always asks for the first page, which replaces the current list on
        // success.
        super.onRefresh();
        loadData(false);
    }

    /**
     * Tips depend on type and are set before super.showEmpty. The image is set after it, so it is
     * the last value written to the loading view.
     */
    @Override
    public void showEmpty() {
        // Both lists are cleared and the adapter refreshed first, so no old rows remain behind the
        // empty state.
        adapter.hideLoading();
        adapter.reviews.clear();
        adapter.topics.clear();
        adapter.refresh();

        if (type == 2) {
            mLoadingView.setTipsText(Strings.bangumi_review_recommend_topic_empty);
        } else {
            mLoadingView.setTipsText(Strings.bangumi_timeline_all_empty);
        }

        super.showEmpty();
        mLoadingView.setImageResource(Drawable2.img_holder_empty_style2);
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        // The view report for the current type is sent on every call, whether isVisibleToUser is
        // true or false.
        if (type == 1) {
            EditorSelectionReporter.reportLongReviewView(getArguments().getInt(FROM));
        } else if (type == 2) {
            EditorSelectionReporter.reportSpecialView(getArguments().getInt(FROM));
        }
    }

    @Override
    public void onAttach(@Nullable Context context) {
        // type is read here so that onViewCreated, loadData and getPageName all see it.
        this.type = getArguments().getInt(TYPE);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(RecyclerView view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the same type and so builds rows only from the matching list.
        adapter = new ReviewAdapter(type);
        view.setAdapter(adapter);
        view.setBackgroundColor(view.getResources().getColor(ColorIds.daynight_color_background_card));
        // Scrolling near the end requests the next page only while hasMore is true; loadData still
        // drops the call if a request is running.
        view.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            protected void onLoadMore() {
                super.onLoadMore();
                if (hasMore) {
                    loadData(true);
                }
            }
        });
        // Starts the first-page load as soon as the list is set up.
        loadData(false);
    }

    /**
     * forceMore true appends the next page using cursor. false requests the first page and, on
     * success, replaces the list.
     */
    private void loadData(boolean forceMore) {
        // All work is inside this guard, so overlapping calls from refresh and scrolling are
        // dropped rather than queued.
        if (!loading) {
            loading = true;
            adapter.showLoading();
            // Example: the first load sends ""; if the last item of that page has cursor "abc",
            // the next scroll load sends "abc" and appends the result.
            final String requestCursor = forceMore ? cursor : "";
            if (type == 1) {
                ReviewApi.getRecommendReviews(requestCursor, new ApiCallback<List<RecommendReview>>() {
                    @Override
                    public void onSuccess(List<RecommendReview> data) {
                        onDataSuccess(data);
                    }

                    @Override
                    public boolean isCancel() {
                        return activityDie();
                    }

                    public void onDataSuccess(List<RecommendReview> data) {
                        reportLoadSuccess(getView());
                        loading = false;
                        adapter.hideLoading();
                        setRefreshCompleted();
                        // An empty first page shows the empty state. An empty appended page only
                        // ends paging and keeps the existing rows.
                        if (data.size() == 0) {
                            hasMore = false;
                            if (forceMore) {
                                adapter.showNoMore();
                            } else {
                                showEmpty();
                            }
                        } else {
                            // The next request continues after the last item of this page.
                            cursor = data.get(data.size() - 1).cursor;
                            hasMore = true;
                            adapter.addReviews(data, forceMore);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        reportLoadFailure(getView());
                        setRefreshCompleted();
                        loading = false;
                        // An error leaves the rows, cursor and hasMore as they were, so the next
                        // scroll near the end retries with the same cursor.
                        adapter.showError();
                        if (!TextUtils.isEmpty(t.getMessage())) {
                            ToastHelper.showShort(getContext(), t.getMessage());
                        }
                    }
                });
            }
            // The topic request follows the same paging rules as the review request above, with
            // results passed to addTopics.
            if (type == 2) {
                ReviewApi.getEditorTopics(requestCursor, new ApiCallback<List<ReviewIndex.ReviewEditorTopic>>() {
                    @Override
                    public void onSuccess(List<ReviewIndex.ReviewEditorTopic> data) {
                        onDataSuccess(data);
                    }

                    @Override
                    public boolean isCancel() {
                        return activityDie();
                    }

                    public void onDataSuccess(List<ReviewIndex.ReviewEditorTopic> data) {
                        reportLoadSuccess(getView());
                        setRefreshCompleted();
                        adapter.hideLoading();
                        loading = false;
                        if (data.size() == 0) {
                            hasMore = false;
                            if (forceMore) {
                                adapter.showNoMore();
                            } else {
                                showEmpty();
                            }
                        } else {
                            cursor = data.get(data.size() - 1).cursor;
                            hasMore = true;
                            adapter.addTopics(data, forceMore);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        reportLoadFailure(getView());
                        setRefreshCompleted();
                        loading = false;
                        adapter.showError();
                        if (!TextUtils.isEmpty(t.getMessage())) {
                            ToastHelper.showShort(getContext(), t.getMessage());
                        }

                    }
                });
            }
        }
    }

    /**
     * Stores both lists but uses only the one for its type. configureAdapter declares one group
     * sized by that list, with the view type equal to type.
     */
    static class ReviewAdapter extends BaseLoadingAdapter {

        private List<RecommendReview> reviews;
        private List<ReviewIndex.ReviewEditorTopic> topics;
        private int type;

        public ReviewAdapter(int type) {
            this.type = type;
            this.topics = new ArrayList<>();
            this.reviews = new ArrayList<>();
        }

        /**
         * Ignored unless the adapter is type 2. forceMore false clears the old topics, so a
         * refresh replaces them; true appends.
         */
        public void addTopics(List<ReviewIndex.ReviewEditorTopic> topics, boolean forceMore) {
            if (type == 2) {
                if (!forceMore) {
                    this.topics.clear();
                }
                this.topics.addAll(topics);
                refresh();
            }
        }


        /**
         * The review counterpart of addTopics: it applies only when type is 1.
         */
        public void addReviews(List<RecommendReview> reviews, boolean forceMore) {
            if (type == 1) {
                if (!forceMore) {
                    this.reviews.clear();
                }
                this.reviews.addAll(reviews);
                refresh();
            }
        }

        /**
         * The error and no-more states show no extra row here; they only remove the loading
         * footer.
         */
        @Override
        public void showError() {
            hideLoading();
        }

        @Override
        public void showNoMore() {
            hideLoading();
        }


        @Override
        protected void configureAdapter(GroupedAdapter.GroupBuilder gb) {
            if (type == 1) {
                gb.addGroup(reviews.size(), type);
            }
            if (type == 2) {
                gb.addGroup(topics.size(), type);
            }
        }


        @Override
        protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // A viewType other than 1 or 2 returns null.
            CallbackViewHolder holder = null;
            switch (viewType) {
                case 1:
                    holder = RecommendReviewHolder.create(parent, this);
                    break;
                case 2:
                    holder = TopicViewHolder.create(parent, this);
                    break;
            }
            return holder;
        }

        @Override
        protected void bindItem(CallbackViewHolder holder, int position, View v) {
            // position indexes into the list chosen by type; the instanceof checks skip holders of
            // any other kind.
            switch (type) {
                case 1:
                    if (holder instanceof RecommendReviewHolder) {
                        ((RecommendReviewHolder) holder).bind(reviews.get(position), true, 4);
                    }
                    break;
                case 2:
                    if (holder instanceof TopicViewHolder) {
                        ((TopicViewHolder) holder).bind(topics.get(position));
                    }
                    break;
            }
        }

    }


    static class TopicViewHolder extends CallbackViewHolder {

        private StaticImageView coverView;
        private TextView titleView;
        private TextView descView;
        /**
         * Set by bind and read when the item is clicked, so a recycled holder opens the topic it
         * shows now; a click before the first bind does nothing.
         */
        private ReviewIndex.ReviewEditorTopic topic;

        public TopicViewHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            coverView = BangumiHelper.findView(itemView, Id.cover);
            titleView = BangumiHelper.findView(itemView, Id.title);
            descView = BangumiHelper.findView(itemView, Id.desc);

            itemView.setOnClickListener(v -> {
                if (topic != null) {
                    EditorSelectionReporter.reportSpecialContentClick(topic);
                    BangumiRouter.openUri(v.getContext(), topic.link);
                }
            });
        }


        public static TopicViewHolder create(ViewGroup parent, ItemAdapter2 adapter) {
            return new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.bangumi_item_review_recommend_topic,
                    parent, false), adapter);
        }

        public void bind(ReviewIndex.ReviewEditorTopic item) {
            this.topic = item;
            // The cover loads with ImageLoadMonitor.INSTANCE as its listener.
            ImageLoader.getInstance().loadImageWithListener(item.cover, coverView, ImageLoadMonitor.INSTANCE);
            titleView.setText(item.title);
            descView.setText(item.desc);
            // The description line is hidden when desc is empty, so an empty line takes no space.
            descView.setVisibility(TextUtils.isEmpty(item.desc) ? View.GONE : View.VISIBLE);
        }
    }

    @NotNull
    @Override
    public String getPageName() {
        // The base page name gets a suffix by type: "$review" for 1, "$topic" for 2, and no suffix
        // otherwise.
        if (type == 1) {
            return super.getPageName() + "$review";
        } else if (type == 2) {
            return super.getPageName() + "$topic";
        }
        return super.getPageName();
    }

    @Override
    public Fragment createFragment() {
        // The pager receives this instance, so the fragment it shows is the one that holds the
        // TYPE arguments.
        return this;
    }
}
