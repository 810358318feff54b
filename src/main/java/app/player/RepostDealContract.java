/*
 * Declares the repost-deal presenter lifecycle and a view that shows a per-item deal result,
 * progress statistics with an optional list, and reports isInvalid.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.net.entity.RepostDealInfo;

import java.util.List;

public class RepostDealContract {


    public interface RepostDealPresenter extends LifecycleCallback {
    }

    public interface RepostDealView extends ResultListener {


        void showDealResult(int status, int position, String title, String message);

        void showStats(int total, int index, @Nullable List<RepostDealInfo.StatsBean> infos);

        boolean isInvalid();
    }
}
