/*
 * Builds a topic page from a route request and supplies the base topic fragment with its parts.
 * TopicRouteHandler reads topicId and topicName from the request extras and sends one page-info
 * trace report. It then calls newInstance, which stores both values in the fragment's arguments.
 * Once running, the fragment hands the base class a card listener from PageTabRegistry, an
 * ExtendedTopicCardAdapter and a PageTraceHelper built after the view exists. It reports page show
 * on every onStart and page hide on every onStop.
 */
package com.bilibili.bplus.following.topic.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bilibili.bplus.following.topic.adapter.ExtendedTopicCardAdapter;
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener;
import com.bilibili.bplus.followingcard.helper.PageTraceHelper;
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.PageTabRegistry;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class TopicFragment extends BaseTopicFragment {

    /**
     * Both values go into the arguments Bundle under the keys "topicId" and "topicName", so they
     * are restored when Android re-creates the fragment.
     */
    public static TopicFragment newInstance(long topicId, String topicName) {
        Bundle args = new Bundle();
        args.putLong("topicId", topicId);
        args.putString("topicName", topicName);
        TopicFragment fragment = new TopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CardActionListener createCardListener() {
        return PageTabRegistry.getPageTabConfig("cos");
    }

    @Override
    protected void initPresenter() {
        // Only the adapter is created here, with a null second argument.
        adapter = new ExtendedTopicCardAdapter(this, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper reads the inherited topicName field at this point, and a new helper replaces
        // any earlier one each time the view is created.
        stateHelper = PageTraceHelper.newBuilder("dt_duration")
                .setArgs3("cos")
                .setArgs2(topicName)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Show and hide are paired with onStart and onStop, so each visible period yields exactly
        // one show and one hide report.
        super.reportPageShow();
    }

    @Override
    public void onStop() {
        super.onStop();
        super.reportPageHide();
    }

    @Override
    public int getTopicType() {
        return 21;
    }

    public static class TopicRouteHandler implements Action {

        @Override
        public Object act(RouteRequest2 request2) {
            return createFragment(request2);
        }

        public Fragment createFragment(RouteRequest2 request2) {
            // topicName falls back to an empty string when the extras lack it, and the same value
            // goes to both the trace report and the fragment.
            String topicName = request2.extras.getString("topicName", "");
            // The report is sent once per route call, before the fragment is created.
            FollowingTraceReporter.reportPageInfo(new FollowingReportPageInfo("dt_topic_page")
                    .setPageTabRefMsg("", "", topicName)
                    .setArgs1("cos")
                    .setJumpFrom("25"));
            return TopicFragment.newInstance(request2.extras.getLong("topicId"), topicName);
        }
    }
}
