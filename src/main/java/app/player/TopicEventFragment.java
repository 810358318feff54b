/*
 * Topic page fragment that lists the cards of one topic, filtered by a sort type and tagged with a
 * module id. newInstance turns route extras into arguments, and restoreArguments reads them back,
 * or the saved state, into topicName, topicId, tabFrom, sortType and moduleId. Every load uses the
 * stored sortType and starts from an optional offset argument through TopicOffsetDataSource. The
 * same topic, module and mapped sort values become page params and extra track values on every
 * loaded card. TopicRouteHandler builds the fragment from a route request.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.TopicFollowingInfo;
import com.bilibili.bplus.followingcard.constant.NetActionEnum;
import com.bilibili.bplus.followingcard.helper.TeenagersModeUtils;
import com.bilibili.bplus.following.topic.ui.BaseTopicFragment;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TopicEventFragment extends BaseTopicFragment {

    protected String sortType;
    protected long moduleId;

    @Override
    protected int getLayoutRes() {
        return AppResources8.LayoutRes2.fragment_following_event_topic_list_detail;
    }

    protected void setTabLabels(List<Pair2<Integer, String>> labels) {
    }


    @Override
    protected void beginLoading() {
        if (presenter != null) {
            presenter.setTabsEnabled(false);
        }
    }

    @Override
    protected TopicFollowingPresenter newTopicPresenter(Context context, TopicFollowingContract.View2 view, String from, long rid) {
        // offset 取自参数，没有则为空字符串
        String offset = getArguments() != null && getArguments().containsKey("offset") ? getArguments().getString("offset") : "";
        return new TopicOffsetDataSource(context, view, from, rid, offset);
    }

    @Override
    protected void finishLoading() {
    }

    protected void initHeaderView() {
    }

    @Nullable
    @Override
    public Bundle getPageParams() {
        // Returns null until restoreArguments has run; after that both fields are non-null,
        // because it replaces null with empty strings.
        if (topicName == null || sortType == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title_topic", topicName);
        bundle.putString("topic_id", String.valueOf(topicId));
        bundle.putString("module_id", String.valueOf(moduleId));
        bundle.putString("sort_type", mapSortTypeToTrack(sortType));
        bundle.putString("page_type", "dynamic");
        return bundle;
    }


    @Override
    public String getPageName() {
        return com.bilibili.bplus.followingcard.trace.DynamicTraceReporter.buildDynamicKey("dynamic-more", "0.0.pv");
    }

    @Override
    public int getTopicType() {
        return 28;
    }

    @Override
    protected void restoreArguments(Bundle savedInstanceState) {
        // On first creation everything comes from the arguments. On recreation the id, source,
        // sort type and module id come from the saved state, while the name still comes from the
        // arguments. Missing longs read as 0.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                topicName = trimTopicName(getArguments().getString("topicName"));
                if (topicName == null) topicName = "";
                topicId = getArguments().getLong("topicId");
                tabFrom = getArguments().getString("topicFrom");
                sortType = getArguments().getString("topicSortType");
                if (sortType == null) sortType = "";
                moduleId = getArguments().getLong("topicModuleId");
            }
        } else {
            topicName = trimTopicName(getArguments().getString("topicName"));
            if (topicName == null) topicName = "";
            topicId = savedInstanceState.getLong("topicId");
            tabFrom = savedInstanceState.getString("topicFrom");
            sortType = savedInstanceState.getString("topicSortType");
            if (sortType == null) sortType = "";
            moduleId = savedInstanceState.getLong("topicModuleId");
        }
    }

    @Override
    protected void onCardsLoaded(List<FollowingCard> followingCards) {
        super.onCardsLoaded(followingCards);
        // Each card gets the same five values as getPageParams, so events from a card carry the
        // page context.
        for (FollowingCard card : followingCards) {
            card.putExtraTrackValue("title_topic", topicName);
            card.putExtraTrackValue("topic_id", String.valueOf(topicId));
            card.putExtraTrackValue("module_id", String.valueOf(moduleId));
            card.putExtraTrackValue("sort_type", mapSortTypeToTrack(sortType));
            card.putExtraTrackValue("page_type", "dynamic");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // restoreArguments also reads topicId and topicFrom from saved state; this override writes
        // only sortType and moduleId on top of what the superclass saves.
        outState.putString("topicSortType", sortType);
        outState.putLong("topicModuleId", moduleId);
    }

    public static TopicEventFragment newInstance(@Nullable Bundle params, Bundle args) {
        // Without route extras, no fragment is created.
        if (params == null) {
            return null;
        }
        Bundle bd = new Bundle();
        // Ids are read as ints and widened to long. Sort and offset accept any value type through
        // toString, so an Integer 8 under "sort" becomes "8", and a missing value becomes "".
        bd.putLong("topicId", params.getInt("id"));
        bd.putString("topicName", params.getString("name"));
        String sort = params.get("sort") != null ? params.get("sort").toString() : "";
        String offset = params.get("offset") != null ? params.get("offset").toString() : "";
        bd.putString("topicSortType", sort);
        bd.putLong("topicModuleId", params.getInt("module_id"));
        bd.putString("offset", offset);
        bd.putBundle("extra", args);
        TopicEventFragment fragment = new TopicEventFragment();
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    protected void loadTopicPage(NetActionEnum action, String sortType) {
        // The sortType parameter is replaced by the field, so every load uses the sort type fixed
        // when the fragment was created.
        super.loadTopicPage(action, this.sortType);
    }


    @Override
    public void showEmpty() {
        // When getNetworkType returns -1, the no-network text is shown; any other value shows the
        // load-failed text.
        if (NetworkUtils4.getNetworkType(getContext()) == -1) {
            errorText.setText(getResources().getText(AppResources8.StringRes2.following_event_no_network_tips));
        } else {
            errorText.setText(getResources().getText(AppResources8.StringRes2.following_event_load_failed));
        }
        super.showEmpty();
    }

    @Override
    protected void onRetryClicked() {
        if (NetworkUtils4.getNetworkType(getContext()) == -1) {
            errorText.setText(getResources().getText(AppResources8.StringRes2.following_event_no_network_tips));
            // Without a network the join button is hidden. Otherwise it is shown, and an empty
            // adapter switches the page to its empty state. TeenagersModeUtils then decides the
            // button's final visibility.
            joinButton.setVisibility(View.GONE);
        } else {
            if (adapter != null && adapter.getCardCount() <= 0) {
                setEmptyState(true);
            }
            joinButton.setVisibility(View.VISIBLE);
        }
        TeenagersModeUtils.INSTANCE.updateViewVisibility("dynamic_publish", joinButton);
    }

    @Override
    public void setTabs(List<TopicFollowingInfo.TabsBean> tabsBeans) {

    }

    @Override
    public void showCards(boolean clear, List<FollowingCard> list, boolean next) {
        // The first card is dropped when its type is -11006; get(0) requires a non-empty list.
        if (list.get(0).getCardType() == -11006) {
            list.remove(0);
        }
        super.showCards(clear, list, next);
    }

    @Override
    public void showEmptyView() {
        if (getContext() != null) {
            // Only a non-empty adapter receives the -11042 card through onCardChanged.
            if (adapter != null) {
                if (adapter.getCardCount() > 0) {
                    FollowingCard card = new FollowingCard(-11042);
                    adapter.onCardChanged(card);
                }
            }
        }
    }

    private String mapSortTypeToTrack(String topicSortType) {
        String track;
        // Any comma means several types, so "2,8" maps to "mul". A single value maps through the
        // table, and unknown values such as "4" map to "other". sortType must be non-null.
        if (topicSortType.contains(",")) {
            track = "mul";
        } else {
            switch (topicSortType) {
                case "2":
                    track = "pic";
                    break;
                case "8":
                    track = "video";
                    break;
                case "16":
                    track = "vc";
                    break;
                case "64":
                    track = "article";
                    break;
                case "256":
                    track = "music";
                    break;
                case "10002":
                    track = "picked";
                    break;
                case "":
                    track = "all";
                    break;
                default:
                    track = "other";
            }
        }
        return track;
    }

    /**
     * Presenter that starts paging at the given offset and goes back to it on every reset.
     */
    private static class TopicOffsetDataSource extends TopicFollowingPresenter {
        private String offset2 = "";

        public TopicOffsetDataSource(@NotNull Context context, @NotNull TopicFollowingContract.View2 view, @Nullable String from, long rid) {
            super(context, view, from, rid);
        }

        public TopicOffsetDataSource(@NotNull Context context, @NotNull TopicFollowingContract.View2 view, @Nullable String from, long rid, String offset){
            this(context, view, from, rid);
            offset2 = offset;
            // The offset is applied at once so that the first request uses it.
            setOffset(offset2);
        }

        @Override
        protected void resetState() {
            super.resetState();
            setOffset(offset2);
        }

        @Override
        public boolean isFirstPage() {
            // The page at the starting offset also counts as the first page, even when that offset
            // is not empty.
            return super.isFirstPage() || getOffset().equals(offset2);
        }
    }

    public static class TopicRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return resolve(request);
        }

        public PageHost resolve(RouteRequest2 request) {
            Bundle args = null;
            if (request.context != null) {
                // Any context that is not a FragmentActivity throws ClassCastException here. The
                // activity's "extra" bundle becomes args.
                Intent intent = ((FragmentActivity) request.context).getIntent();
                if (intent != null) {
                    args = intent.getBundleExtra("extra");
                }
            }
            return newInstance(request.extras, args);
        }
    }
}
