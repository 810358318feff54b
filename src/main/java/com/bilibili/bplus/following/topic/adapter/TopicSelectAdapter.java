/*
 * Lists a user's topics for pinning. Index 0 is a header showing the pinned count, pinned topics
 * follow, then a "new" header and the unpinned topics. An extra loading row can sit past the end.
 * The view type comes from each item: headers split, pinned focused, others unfocused. In edit
 * mode an unpinned row's action moves it to index 1 as pinned, allowed only while fewer than 3 are
 * pinned. A pinned row's action moves it to the end as unpinned. Every move refreshes the header
 * count, and getStickyTopicIds joins the pinned ids with commas.
 */
package com.bilibili.bplus.following.topic.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.AppResources8;

import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo;
import com.bilibili.bplus.followingcard.helper.TopicRouter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicSelectAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * View type values. TYPE_LOADING is used only for the extra row at position items.size().
     */
    private final int TYPE_SPLIT = 0;
    private final int TYPE_FOCUSED = 1;
    private final int TYPE_UNFOCUSED = 2;
    private final int TYPE_LOADING = 3;

    private boolean editMode;
    private boolean showLoading = false;
    /**
     * Once setTopics has run, index 0 is always the overhead header and pinned topics start at
     * index 1.
     */
    private volatile List<TopicItem> items = new ArrayList<>();


    public TopicSelectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseTopicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseTopicViewHolder createHolder(ViewGroup parent, int viewType) {
        // TYPE_UNFOCUSED rows get StickyTopicViewHolder, whose action pins. TYPE_FOCUSED rows get
        // FollowedTopicViewHolder, whose action unpins. Any other value gets the loading layout.
        return viewType == TYPE_SPLIT ? new TitleViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(AppResources8.LayoutRes2.item_focus_split, parent, false)) :
                viewType == TYPE_FOCUSED ? new FollowedTopicViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(AppResources8.LayoutRes2.item_focus_topic, parent, false)) :
                        viewType == TYPE_UNFOCUSED ? new StickyTopicViewHolder(LayoutInflater.from(parent.getContext())
                                .inflate(AppResources8.LayoutRes2.item_focus_topic, parent, false)) :
                                new LoadingViewHolder(LayoutInflater.from(parent.getContext())
                                        .inflate(AppResources8.LayoutRes2.bili_app_layout_loading_view, parent,
                                                false));
    }

    public void bindHolder(BaseTopicViewHolder holder, int position) {
        // The loading row's position equals items.size(), so it has no item to bind.
        if (!(holder instanceof LoadingViewHolder)) {
            holder.bind(items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The loading position is checked first, because items.get would go out of range there.
        return position == items.size() ? TYPE_LOADING : items.get(position).isHeader() ? TYPE_SPLIT : items.get(position).isSticky() ? TYPE_FOCUSED : TYPE_UNFOCUSED;
    }

    /**
     * Drops all earlier items. Every given topic is marked pinned. Two topics give [header with
     * count 2, t1, t2]. The header tip is set only when the list is empty.
     */
    public void setTopics(List<TopicInfo> list) {
        items.clear();
        items.add(new TopicItem(context.getString(AppResources8.StringRes2.topic_overhead_lable, list.size()), list.size() == 0 ? context.getString(AppResources8.StringRes2.followed_top_non) : ""));
        for (TopicInfo i : list) {
            items.add(new TopicItem(i, true));
        }
    }

    /**
     * Does nothing before setTopics has added the header. A "new" header is added only when no
     * unpinned section exists yet: either only the header is present, or the last item is pinned.
     * [header, t1] becomes [header, t1, new, u1, …]. A later call adds no second header, because
     * its last item is then unpinned.
     */
    public void appendTopics(List<TopicInfo> list) {
        if (items.size() == 0) {
            return;
        }
        if (items.size() == 1) {
            items.add(new TopicItem(context.getString(AppResources8.StringRes2.topic_new), ""));
        }
        if (items.get(items.size() - 1).isSticky()) {
            items.add(new TopicItem(context.getString(AppResources8.StringRes2.topic_new), ""));
        }
        for (TopicInfo i : list) {
            items.add(new TopicItem(i, false));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds the loading row when it is shown.
        return items.size() + (showLoading ? 1 : 0);
    }

    /**
     * Recomputes the count and tip of the header at index 0 from the current items.
     */
    private void refreshOverheadHeader() {
        if (items.size() == 0) {
            return;
        }
        int count = countStickyTopics();
        TopicItem head = items.get(0);
        head.title = context.getString(AppResources8.StringRes2.topic_overhead_lable, count);
        head.tips = count == 0 ? context.getString(AppResources8.StringRes2.followed_top_non) : "";
        notifyItemChanged(0);
    }

    /**
     * Headers are never pinned, so only topic items are counted.
     */
    public int countStickyTopics() {
        int count = 0;
        for (TopicItem i : items) {
            count = i.isSticky() ? count + 1 : count;
        }
        return count;
    }

    public ArrayList<TopicInfo> getStickyTopics() {
        ArrayList<TopicInfo> list = new ArrayList<>();
        for (TopicItem i : items) {
            if (i.isSticky()) {
                list.add(i.topic);
            }
        }
        return list;
    }

    /**
     * Pinned ids 5 and 9 give "5,9". With none pinned the result is an empty string.
     */
    @NonNull
    public String getStickyTopicIds() {
        ArrayList<TopicInfo> stickyTopics = getStickyTopics();
        StringBuilder build = new StringBuilder();
        for (TopicInfo t : stickyTopics) {
            build.append(t.id).append(",");
        }
        String temp = build.toString();
        return temp.length() > 0 && temp.charAt(temp.length() - 1) == ',' ? temp.substring(0, temp.length() - 1) : temp;
    }

    /**
     * Header items have a null topic and only title and tips. Topic items have no title or tips.
     */
    class TopicItem {
        String title;
        String tips;
        TopicInfo topic;
        boolean sticky;

        public TopicItem(TopicInfo topicInfo, boolean sticky) {
            this.topic = topicInfo;
            this.sticky = sticky;
        }

        public TopicItem(String header, String tips) {
            this.tips = tips;
            this.title = header;
        }

        public boolean isSticky() {
            return sticky;
        }

        public boolean isHeader() {
            return topic == null;
        }
    }

    abstract class BaseTopicViewHolder extends RecyclerView.ViewHolder {

        public BaseTopicViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(TopicItem topic);
    }

    class TitleViewHolder extends BaseTopicViewHolder {
        TextView titleView;
        TextView tipsView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(AppResources8.ViewIds.txt_title);
            tipsView = (TextView) itemView.findViewById(AppResources8.ViewIds.txt_tips);
        }

        @Override
        void bind(TopicItem topic) {
            titleView.setText(topic.title);
            tipsView.setText(topic.tips);
            // The tips line is hidden when it is empty, so only the count line shows.
            tipsView.setVisibility(TextUtils.isEmpty(topic.tips) ? View.GONE : View.VISIBLE);
        }
    }

    class LoadingViewHolder extends BaseTopicViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(TopicItem topic) {
        }
    }

    class StickyTopicViewHolder extends BaseTopicViewHolder {
        TextView nameView;
        TextView actionView;

        public StickyTopicViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(AppResources8.ViewIds.txt_name);
            actionView = (TextView) itemView.findViewById(AppResources8.ViewIds.txt_opt);
        }

        @Override
        void bind(final TopicItem topic) {
            nameView.setText("#" + topic.topic.name + "#");
            // The pin action is visible only in edit mode and while fewer than 3 topics are
            // pinned.
            actionView.setVisibility(isEditMode() && countStickyTopics() < 3 ? View.VISIBLE : View.INVISIBLE);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click checks the cap again, because rows bound before the third pin may
                    // still show the action.
                    if (countStickyTopics() != 3) {
                        // The removal is announced with the old index before the item moves. The
                        // item is then reinserted at 1, just below the header, and marked pinned.
                        notifyItemRemoved(items.indexOf(topic));
                        items.remove(topic);
                        items.add(1, topic);
                        notifyItemInserted(1);
                        topic.sticky = true;
                        notifyItemChanged(1);
                        refreshOverheadHeader();
                        // With 3 pinned at indexes 1 to 3, every row from index 4 on is rebound so
                        // its pin action hides.
                        if (countStickyTopics() == 3) {
                            notifyItemRangeChanged(4, getItemCount() - 4);
                        }
                    }
                }
            });
            // Text and icon are set only in edit mode. Outside it the action view is invisible.
            if (isEditMode()) {
                actionView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                                .getDrawable(AppResources8.DrawableRes.ic_overhead),
                        null, null, null);
                actionView.setText(context.getString(AppResources8.StringRes2.stick));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on the row are ignored in edit mode.
                    if (!isEditMode()) {
                        TopicRouter.openTopicInfo(view.getContext(), topic.topic);
                        com.bilibili.bplus.followingcard.trace.FollowingTraceReporter.reportDynamicEvent(
                                FollowDynamicEvent.Builder.eventId("dt_mytopic_list_click")
                                        .followingCard(null)
                                        .args(topic.topic.name)
                                        .build());
                        com.bilibili.bplus.followingcard.trace.FollowingTraceReporter.reportPageInfo(new FollowingReportPageInfo("dt_topic_page").setPageTabRefMsg("", "", topic.topic.name).setJumpFrom("13"));
                    }
                }
            });
        }
    }

    class FollowedTopicViewHolder extends BaseTopicViewHolder {
        TextView nameView;
        TextView actionView;

        public FollowedTopicViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(AppResources8.ViewIds.txt_name);
            actionView = (TextView) itemView.findViewById(AppResources8.ViewIds.txt_opt);
        }

        @Override
        void bind(final TopicItem topic) {
            nameView.setText("#" + topic.topic.name + "#");
            actionView.setVisibility(isEditMode() ? View.VISIBLE : View.INVISIBLE);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The topic moves to the end of items, which is still before any loading row,
                    // and is marked unpinned.
                    notifyItemRemoved(items.indexOf(topic));
                    items.remove(topic);
                    items.add(items.size(), topic);
                    notifyItemInserted(items.size() - 1);
                    topic.sticky = false;
                    notifyItemChanged(items.size() - 1);
                    refreshOverheadHeader();
                    // When the count falls from 3 to 2, rows from index 3, the first after the two
                    // pinned ones, are rebound so their pin actions show again.
                    if (countStickyTopics() == 2) {
                        notifyItemRangeChanged(3, getItemCount() - 3);
                    }
                }
            });
            if (isEditMode()) {
                actionView.setText(context.getString(AppResources8.StringRes2.cancel));
                actionView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                                .getDrawable(AppResources8.DrawableRes.ic_cancel_overhead),
                        null, null, null);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on the row are ignored in edit mode.
                    if (!isEditMode()) {
                        TopicRouter.openTopicInfo(view.getContext(), topic.topic);
                        com.bilibili.bplus.followingcard.trace.FollowingTraceReporter.reportDynamicEvent(
                                FollowDynamicEvent.Builder.eventId("dt_mytopic_list_click")
                                        .followingCard(null)
                                        .args(topic.topic.name)
                                        .build());
                        com.bilibili.bplus.followingcard.trace.FollowingTraceReporter.reportPageInfo(new FollowingReportPageInfo("dt_topic_page").setPageTabRefMsg("", "", topic.topic.name).setJumpFrom("13"));
                    }
                }
            });
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Every row is redrawn so action views and texts follow the new mode.
     */
    public void setEditMode(boolean edit) {
        this.editMode = edit;
        notifyDataSetChanged();
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    /**
     * Adds or removes the extra row past the last item.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        notifyDataSetChanged();
    }
}
