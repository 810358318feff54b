/*
 * Contracts for a topic's card feed with tabs. The view shows paged cards with a hasMore flag,
 * adds or updates single cards, sets and shows tabs, and reports the current tab, which may be
 * null.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.TopicFollowingInfo;
import com.bilibili.bplus.followingcard.api.entity.TopicWebBean;

import java.util.List;

public interface TopicFollowingContract {
    interface View2 extends FollowingView {
        void showCards(boolean isFirstPage, List<FollowingCard> cardTypes, boolean hasMore);

        void addCard(FollowingCard cards);

        void updateCard(FollowingCard<TopicWebBean> card);

        void setTabs(List<TopicFollowingInfo.TabsBean> tabs);

        void onLoadFinish();

        void showTab(TopicFollowingInfo.TabsBean tabsBean);

        @Nullable
        TopicFollowingInfo.TabsBean getCurrentTab();
    }

    interface Presenter extends LifecycleCallback {

    }
}
