/*
 * Shows a scrolling list of grouped items (videos, live rooms, articles) described by an
 * IndexConvergeItem passed in the fragment arguments, either as a Parcelable or as a JSON string.
 * onViewCreated parses it, sets the toolbar title, and builds a ConvergeAdapter, wrapped in a
 * header adapter when the item has a cover image. Each row's holder binds counts and icons by the
 * card's goTo value and routes clicks to a live room or to the card URI with tracking parameters.
 * ConvergeRouteHandler turns a route request into an intent that hosts this fragment.
 */
package com.bilibili.pegasus.promo.index;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources4;
import app.player.CategoryReporter;
import app.player.CountFormatter3;
import app.player.ErrorReporter2;
import app.player.HeaderAdapter2;
import app.player.TimeFormatter4;
import app.player.VectorTextViewHelper;

import com.alibaba.fastjson.JSON;
import com.bilibili.app.comm.list.common.widget.ListMenus;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.LoadingRecyclerFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.pegasus.api.model.IndexConvergeItem;
import com.bilibili.pegasus.router.PegasusRouter;
import com.bilibili.pegasus.widgets.BadgeWidgets;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.VectorTextView;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class ConvergeFragment extends LoadingRecyclerFragment {
    /**
     * Stays null when the arguments are missing or hold neither form. The screen then gets no
     * adapter or title.
     */
    @Nullable
    private IndexConvergeItem convergeItem;
    ConvergeAdapter adapter;

    /**
     * Builds an intent for the stub toolbar activity with this fragment class and the given
     * extras.
     */
    public static Intent createIntent(Context context, Bundle extras) {
        return StubSingleFragmentWithToolbarActivity.createIntent(context, ConvergeFragment.class, extras);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            Object convergeData = args.get("convergeData");
            // Both forms are read from the same key. Any other value type returns with no list.
            if (convergeData instanceof Parcelable) {
                convergeItem = args.getParcelable("convergeData");
            } else if (convergeData instanceof String) {
                convergeItem = JSON.parseObject((String) convergeData, IndexConvergeItem.class);
            } else {
                return;
            }
        }
        if (convergeItem == null) return;

        // Empty or missing titles fall back to a default string resource.
        String title = getTitleOrDefault(convergeItem.title, getActivity());
        getActivity().setTitle(title);

        List<IndexConvergeItem.ConvergeVideo> cards = convergeItem.list;

        adapter = new ConvergeAdapter(convergeItem);
        adapter.setVideos(cards);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Lets the layout manager recycle its children when the RecyclerView is detached.
        manager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(manager);
        Resources resources = getResources();

        // dp converted to pixels: at density 3, 12dp gives 36 and 4dp gives 12.
        final int sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, resources.getDisplayMetrics());
        final int verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics());

        recyclerView.addItemDecoration(new DividerItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);
                int topPadding = position == 0 ? sidePadding : verticalPadding;
                view.setPadding(sidePadding, topPadding, sidePadding, verticalPadding);
            }

            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                return false;
            }
        });

        // Without a cover the plain adapter is used; with one, the header adapter puts the cover
        // row above the list.
        RecyclerView.Adapter realAdapter = adapter;
        String cover = convergeItem.cover;
        if (!TextUtils.isEmpty(cover)) {
            View header = LayoutInflater.from(getActivity())
                    .inflate(AppResources4.layout.bili_app_list_item_converge_header, recyclerView, false);
            ImageView coverView = (ImageView) header.findViewById(AppResources4.id.cover);
            coverView.setVisibility(View.VISIBLE);
            // The cover opens the group's URI and reports a banner event with the group's title,
            // params and track id.
            coverView.setOnClickListener(v -> {
                PegasusRouter.openUrl(getActivity(), convergeItem.uri);
                CategoryReporter.reportCategoryEvent(convergeItem.title, "banner", convergeItem.uri, convergeItem.param, convergeItem.trackId);
            });
            ImageLoader.getInstance().loadImage(cover, coverView);
            HeaderAdapter2 headerAdapter = new HeaderAdapter2(adapter);
            headerAdapter.addHeaderView(header);
            realAdapter = headerAdapter;
        }
        recyclerView.setAdapter(realAdapter);

        // An empty or missing list shows the error state, while the header, if any, stays in the
        // adapter.
        if (cards == null || cards.size() == 0) {
            showError();
        }
    }

    @Nullable
    public String getTitleOrDefault(@Nullable String cardTitle, Context context) {
        if (TextUtils.isEmpty(cardTitle)) {
            return context.getString(AppResources4.string.index_card_converge_default_title);
        } else {
            return cardTitle;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Only ConvergeVideoViewHolder is created, so the cast in onBindViewHolder always matches. A
     * null list counts as zero items.
     */
    private static class ConvergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<IndexConvergeItem.ConvergeVideo> videos;

        private IndexConvergeItem convergeItem;

        ConvergeAdapter(IndexConvergeItem item) {
            convergeItem = item;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ConvergeVideoViewHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ConvergeVideoViewHolder) holder).bind(videos.get(position), convergeItem);
        }

        /**
         * Keeps the given list reference and redraws every row.
         */
        void setVideos(List<IndexConvergeItem.ConvergeVideo> videos) {
            this.videos = videos;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return videos == null ? 0 : videos.size();
        }
    }

    private static class ConvergeVideoViewHolder extends RecyclerView.ViewHolder {
        private ScalableImageView coverView;
        private TextView titleView;
        private TextView upView;
        private VectorTextView viewsView;
        private VectorTextView danmakuView;
        private TextView timeView;
        private TextView durationView;
        private ViewGroup moreView;

        /**
         * Replaced on each bind; the click lambdas read this field, so a recycled holder acts on
         * its current card.
         */
        private IndexConvergeItem.ConvergeVideo video;

        ConvergeVideoViewHolder(View itemView) {
            super(itemView);
            coverView = (ScalableImageView) itemView.findViewById(AppResources4.id.cover);
            titleView = (TextView) itemView.findViewById(AppResources4.id.title);
            upView = (TextView) itemView.findViewById(AppResources4.id.up);
            viewsView = (VectorTextView) itemView.findViewById(AppResources4.id.views);
            danmakuView = (VectorTextView) itemView.findViewById(AppResources4.id.danmakus);
            timeView = (TextView) itemView.findViewById(AppResources4.id.time);
            durationView = (TextView) itemView.findViewById(AppResources4.id.duration);
            moreView = (ViewGroup) itemView.findViewById(AppResources4.id.more);
        }

        private void openLive(Context context, String liveId) {
            PegasusRouter.openLiveRoom(context, liveId);
        }

        static ConvergeVideoViewHolder create(ViewGroup parent) {
            return new ConvergeVideoViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(AppResources4.layout.bili_pegasus_item_tag_new_video, parent, false));
        }

        /**
         * Resets shared state first: the more button is shown, the cover is loaded and the
         * duration is hidden. The type-specific binders may then change these. A goTo outside the
         * three cases gets only the cover, with more shown and duration hidden.
         */
        public void bind(IndexConvergeItem.ConvergeVideo card, IndexConvergeItem item) {
            if (card == null) {
                return;
            }
            video = card;
            moreView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(card.cover, coverView);
            durationView.setVisibility(View.GONE);
            switch (card.goTo) {
                case "av":
                    bindVideo(card);
                    break;
                case "live":
                    bindLive(card);
                    break;
                case "article":
                    bindArticle(card);
                    break;
            }
            // Uploader and time are hidden for every type.
            upView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);

            // Live items open the room using param; other items open video.uri with jumpFrom and
            // trackid added, but only when buildUri returns non-null.
            itemView.setOnClickListener(v -> {
                if (video != null) {
                    if ("live".equals(video.goTo)) {
                        openLive(v.getContext(), video.param);
                        if (item != null)
                            CategoryReporter.reportCategoryEvent(item.title, "live", video.param, item.param, item.trackId);
                    } else {
                        Uri jumpUri = buildUri(video.uri, "jumpFrom", 721 + "", "trackid", item.trackId);
                        if (jumpUri != null) {
                            PegasusRouter.openUrl(v.getContext(), jumpUri.toString());
                        }
                        if (item != null)
                            CategoryReporter.reportCategoryEvent(item.title, video.goTo, video.param, item.param, item.trackId);
                    }
                }
            });

            // The float menu holds a single watch-later entry built from the card's param and the
            // group's channel id.
            moreView.setOnClickListener(v -> {
                Context context = v.getContext();
                List menus = new ArrayList<>();
                menus.add(ListMenus.createWatchLaterItem(context, "聚合卡片", video.param, item.channelId));
                ListMenus.showFloatMenu(context, v, menus);
            });
        }

        public static Uri buildUri(String src, String key1, String value1, String key2, String value2) {
            Uri uri = null;
            try {
                uri = Uri.parse(src).buildUpon()
                        .appendQueryParameter(key1, value1)
                        .appendQueryParameter(key2, value2)
                        .build();
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
            return uri;
        }

        /**
         * The views slot shows the online count with a popularity icon. The danmaku count and the
         * more button are hidden.
         */
        private void bindLive(IndexConvergeItem.ConvergeVideo card) {
            BadgeWidgets.setTitleWithBadge(itemView.getContext(), titleView, card.title, card.badge);
            danmakuView.setVisibility(View.GONE);

            viewsView.setText(CountFormatter3.formatCount(card.online, "--"));
            viewsView.setCompoundDrawablesWithIntrinsicBounds(AppResources4.drawable.ic_info_popularity, 0, 0, 0);
            viewsView.setCompoundDrawableTintsById(AppResources4.color.daynight_color_text_supplementary_dark, 0, 0, 0);
            moreView.setVisibility(View.GONE);
        }

        private void bindVideo(IndexConvergeItem.ConvergeVideo card) {
            titleView.setText(card.title);
            danmakuView.setVisibility(View.VISIBLE);

            viewsView.setText(CountFormatter3.formatCount(card.play, "--"));
            VectorTextViewHelper.setVectorDrawable(itemView.getContext(), viewsView, AppResources4.drawable.ic_vector_info_play_number, AppResources4.color.daynight_color_text_supplementary_dark, 1);

            danmakuView.setText(CountFormatter3.formatCount(card.danmaku, "--"));

            moreView.setVisibility(View.VISIBLE);

            // duration is in seconds: 90 becomes 90000 ms for the formatter. Zero or less leaves
            // the duration hidden, as set in bind.
            if (card.duration > 0) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(TimeFormatter4.formatDuration(card.duration * 1000));
            }
        }

        /**
         * Reuses the second count slot for the reply count with a comment icon, and hides the more
         * button.
         */
        private void bindArticle(IndexConvergeItem.ConvergeVideo card) {
            danmakuView.setVisibility(View.VISIBLE);

            BadgeWidgets.setTitleWithBadge(itemView.getContext(), titleView, card.title, card.badge);

            viewsView.setText(CountFormatter3.formatCount(card.play, "--"));
            VectorTextViewHelper.setVectorDrawable(itemView.getContext(), viewsView, AppResources4.drawable.ic_vector_info_watch_number, AppResources4.color.daynight_color_text_supplementary_dark, 1);

            danmakuView.setText(CountFormatter3.formatCount(card.reply, "--"));
            VectorTextViewHelper.setVectorDrawable(itemView.getContext(), danmakuView, AppResources4.drawable.ic_vector_info_comment_number, AppResources4.color.daynight_color_text_supplementary_dark, 1);
            moreView.setVisibility(View.GONE);
        }
    }

    /**
     * The router action returns the intent and does not start it.
     */
    public static class ConvergeRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 routeRequest2) {
            return toIntent(routeRequest2);
        }

        public Intent toIntent(RouteRequest2 routeRequest2) {
            return ConvergeFragment.createIntent(routeRequest2.context, routeRequest2.extras);
        }
    }
}
