/*
 * Pairs a presenter that loads, searches, removes and blacklists group members with a view that
 * receives the resulting user lists. The view also hides its loading state and learns when a
 * removal succeeded, and it inherits result-message callbacks from ResultListener.
 */
package com.bilibili.bplus.im.detail;

import app.player.LifecycleCallback;
import app.player.ResultListener;

import com.bilibili.bplus.im.entity.UserDetail;

import java.util.ArrayList;
import java.util.List;

public interface GroupMemberContract {
    public interface Presenter extends LifecycleCallback {
        void loadDetail(long roomId);
        void searchMembers(long roomId, String key);

        void removeMembers(long groupId, ArrayList<Long> uids);

        void loadBlackList(long groupId);
    }

    public interface View2 extends ResultListener {
        void showDetails(List<UserDetail> users);

        void showSearchResult(List<UserDetail> users);

        void hideLoading();

        void onMembersRemoved();

        void showBlackList(List<UserDetail> userDetails);
    }
}
