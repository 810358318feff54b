/*
 * Fetches the user's deal summary and the repost statistics for a given user, and passes each
 * result to the view. A null result or an error is shown as zeros or empty values, so the view
 * gets an answer on every path. The lifecycle hooks do nothing.
 */
package app.player;

import android.support.annotation.Nullable;

import app.player.RepostDealContract.RepostDealPresenter;
import app.player.RepostDealContract.RepostDealView;

import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.MyDealInfo;
import com.bilibili.bplus.followingcard.net.entity.RepostDealInfo;
import com.bilibili.okretro.ApiCallback;

public class DealInfoPresenter implements RepostDealPresenter {
    private RepostDealView view;

    public DealInfoPresenter(RepostDealView vv) {
        view = vv;
    }

    public void loadDealInfo() {
        FollowingNetApi.loadMyDealInfo(new ApiCallback<MyDealInfo>() {
            @Override
            public boolean isCancel() {
                // Lets the request be cancelled once the view is null or reports itself invalid,
                // so results are not pushed to a dead view.
                return view==null || view.isInvalid();
            }

            @Override
            public void onSuccess(@Nullable MyDealInfo data) {
                if (data!=null) {
                    view.showDealResult(data.orderCount, data.taskCount, data.gainBattery, data.totalBattery);
                } else {
                    view.showDealResult(0, 0, "", "");
                }
            }

            @Override
            public void onError(Throwable t) {
                view.showDealResult(0, 0, "", "");
            }
        });
    }

    public void loadRepostDealInfo(int originUid) {
        FollowingNetApi.loadRepostDealInfo(originUid, new ApiCallback<RepostDealInfo>() {
            @Override
            public boolean isCancel() {
                return view==null || view.isInvalid();
            }

            @Override
            public void onSuccess(@Nullable RepostDealInfo data) {
                if (data!=null) {
                    view.showStats(data.totalShow, data.totalRepost, data.stats);
                } else {
                    // No stats list is passed on failure, so the view must accept null.
                    view.showStats(0, 0, null);
                }
            }

            @Override
            public void onError(Throwable t) {
                view.showStats(0, 0, null);
            }
        });
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRelease() {

    }
}
