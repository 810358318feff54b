/*
 * Live variant of the space feed. It uses the livespace card listener, SpaceCardAdapterAlt with
 * key 11 and a fixed topic type of 19, and it detaches playScrollListener after the view is set
 * up. Its newInstance passes no tab_from, so onCreate resolves business access from an empty
 * string.
 */
package app.player;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener;
import com.bilibili.bplus.followingcard.trace.PageTabRegistry;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;
import com.bilibili.lib.router.RouteRequest2;

public class SpaceLiveFragment extends SpaceFragment {
    /**
     * True until the first reportPageShow has measured the visible height.
     */
    private boolean pendingMeasure = true;

    public static SpaceLiveFragment newInstance(long mid, String name) {
        Bundle args = new Bundle();
        args.putLong("mid", mid);
        args.putString("name", name);
        SpaceLiveFragment fragment = new SpaceLiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Detaches playScrollListener from the list once the base view setup has run.
        if (recyclerView != null && playScrollListener != null) {
            recyclerView.removeOnScrollListener(playScrollListener);
        }
    }

    @Override
    protected CardActionListener createCardListener() {
        return PageTabRegistry.getPageTabConfig("livespace");
    }

    @Override
    protected void reportPageShow() {
        super.reportPageShow();
        Rect rule = new Rect();
        // Measures only once. It takes the visible rect of refreshLayout's parent, or of
        // refreshLayout itself when it has no parent, stores the height in visibleHeight, then
        // calls updateReminderMargin. With no refreshLayout the rect stays empty, so visibleHeight
        // becomes 0.
        if (pendingMeasure) {
            pendingMeasure = false;
            if (this.refreshLayout != null && this.refreshLayout.getParent() != null) {
                View visibleParent = (View) this.refreshLayout.getParent();
                visibleParent.getLocalVisibleRect(rule);
            } else if (this.refreshLayout != null) {
                this.refreshLayout.getLocalVisibleRect(rule);
            }
            this.visibleHeight = rule.height();
            this.updateReminderMargin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FollowingTracePageTab.INSTANCE.setPageTag(getTopicType());
    }

    @Override
    protected void initPresenter() {
        adapter = new SpaceCardAdapterAlt(this, null);
    }

    @Override
    public int getTopicType() {
        return 19;
    }

    /**
     * Router action that builds the fragment from the mid and name extras, with the name
     * defaulting to an empty string.
     */
    public static class SpaceLiveFragmentRouter implements com.bilibili.lib.router.Action {
        @Override
        public Object act(RouteRequest2 routeRequest) {
            return createFragment(routeRequest);
        }

        public Fragment createFragment(RouteRequest2 request) {
            return SpaceLiveFragment.newInstance(request.extras.getLong("mid"),
                    request.extras.getString("name", ""));
        }
    }
}
