/*
 * Shows the home-feed row of four shortcut tabs: mine, radio, ranking list and video. Click
 * listeners are attached once per holder. Each one reports the event and the tab click, then opens
 * its page. Radio opens only when online, after switching the play list to FM. On every bind, the
 * notify dots follow the home view's visibility flags, and a posted task splits the row into four
 * touch strips handed to MultiRectTouchDelegate. On attach, all four tab names are reported as
 * exposed.
 */
package app.player;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.statistic.HomeFeedManager;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.home.v2.TabItem;
import com.bilibili.music.app.domain.home.v2.ViewItem;
import com.bilibili.music.app.ui.home.HomeContract;
import com.bilibili.music.app.ui.mine.MineFragment;
import com.bilibili.music.app.ui.ranklist.RankListFragment;
import com.bilibili.music.app.ui.view.MultiRectTouchDelegate;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayListProxy;

import java.util.ArrayList;
import java.util.List;

public class TabsDelegate extends BaseDelegate<TabItem, TabsDelegate.TabsViewHolder> {

    public TabsDelegate(HomeContract.HomeView homeView) {
        super(homeView);
    }

    @NonNull
    @Override
    protected TabsViewHolder createViewHolder(@NonNull LayoutInflater layoutInflater,
                                          @NonNull ViewGroup parent) {
        TabsViewHolder holder = new TabsViewHolder(
                layoutInflater.inflate(R.layout.music_item_home_tabs, parent, false));
        // Both reports are sent before the router check. The mine page opens through PageOpener
        // with false, and only while the home view is present.
        holder.myVoiceIcon.setOnClickListener(v -> {
            PageRouter router = (PageRouter) getHomeView().get();
            DataStatistics.getInstance().reportEvent("home_click_mine");
            HomeFeedManager.INSTANCE.reportTabClick("我的");
            if (router != null) {
                PageOpener.open(v.getContext(), MineFragment.class.getName(), false);
            }
        });
        // This tab reports and opens RankListFragment with no router check.
        holder.listIcon.setOnClickListener(v -> {
            DataStatistics.getInstance().reportEvent("home_click_rank");
            HomeFeedManager.INSTANCE.reportTabClick("榜单");
            PageOpener.open(v.getContext(), RankListFragment.class.getName());
        });
        holder.radioIcon.setOnClickListener((v) -> {
            //有网络才允许进入fm
            DataStatistics.getInstance().reportEvent("home_click_radio");
            HomeFeedManager.INSTANCE.reportTabClick("收音叽");
            // Offline shows a toast and opens nothing. Online sets the play list proxy to FM
            // before opening the detail URL, so with a null router the type changes but no page
            // opens.
            if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                ToastUtils.showShort(v.getContext(),
                        v.getContext().getString(R.string.music_toast_network_invald));
            } else {
                MusicContext.ensureTracker().getRxPlayer().getPlayListProxy()
                        .setCurrentType(PlayListProxy.PlayListType.FM);
                PageRouter router = (PageRouter) getHomeView().get();
                if(router != null){
                    router.openUrl("bilibili://music/detail/-1");
                }
            }
        });
        // The video tab reports, then hands off to MusicRouter.openCategory with the view's
        // context.
        holder.videoIcon.setOnClickListener((v) -> {
            DataStatistics.getInstance().reportEvent("home_click_video");
            HomeFeedManager.INSTANCE.reportTabClick("视频");
            MusicRouter.openCategory(v.getContext());
        });
        return holder;
    }

    @Override
    protected void bindViewHolder(@NonNull TabsViewHolder holder, @NonNull TabItem item) {
        bindTabs(holder, item);
    }

    protected void bindTabs(@NonNull TabsViewHolder holder, @NonNull TabItem item) {

        // Three dots are set, one per entry in notifyDots, and dot i follows flag i from the home
        // view's getVisibilityFlags: true gives VISIBLE and false gives INVISIBLE. The flags array
        // must have at least three entries.
        for (int i = 0; i < holder.notifyDots.length; i++) {
            holder.notifyDots[i].setVisibility(
                    ((HomeContract.HomeView) getHomeView().get()).getVisibilityFlags()[i] ? View.VISIBLE : View.INVISIBLE);
        }

        //此处将需要传递触摸范围的view进行代码化传递
        holder.itemView.post(() -> {
            // This runs as a posted task so the row has been laid out and has a real width and
            // height. Integer division splits the row into four equal strips. Width 1080 gives
            // 0–270, 270–540, 540–810 and 810–1080. Width 1081 gives boundaries at 270, 540 and
            // 810, with the last strip ending at 1081.
            ArrayList<Rect> rects = new ArrayList<>();
            rects.add(new Rect(0, 0, holder.itemView.getWidth() / 4, holder.itemView.getHeight()));
            rects.add(new Rect(holder.itemView.getWidth() / 4, 0, holder.itemView.getWidth() / 2,
                    holder.itemView.getHeight()));
            rects.add(new Rect(holder.itemView.getWidth() / 2, 0, holder.itemView.getWidth() * 3 / 4,
                    holder.itemView.getHeight()));
            rects.add(new Rect(holder.itemView.getWidth() * 3 / 4, 0, holder.itemView.getWidth(),
                    holder.itemView.getHeight()));
            // The views are added in the same order as the rects: mine, radio, list, video.
            List<View> views = new ArrayList<>();
            views.add(holder.myVoiceIcon);
            views.add(holder.radioIcon);
            views.add(holder.listIcon);
            views.add(holder.videoIcon);
            // A new touch delegate replaces the previous one on every bind.
            holder.itemView.setTouchDelegate(new MultiRectTouchDelegate(rects, views));
        });
    }

    @Override
    protected void onViewAttached(@NonNull TabsViewHolder holder) {
        reportExposure(holder);
    }

    protected void reportExposure(@NonNull TabsViewHolder holder) {
        super.onViewAttached(holder);
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            ViewItem item = (ViewItem) getAdapter().getItems().get(holder.getAdapterPosition());
            // The names are the same labels the click listeners pass to reportTabClick, listed in
            // the same order as the views given to the touch delegate.
            String[] tabNames = {"我的", "收音叽", "榜单", "视频"};
            HomeFeedManager.INSTANCE.reportTabsExposed(tabNames, item);
        }
    }

    static class TabsViewHolder extends RecyclerView.ViewHolder {
        final ImageView myVoiceIcon;
        final ImageView radioIcon;
        final ImageView listIcon;
        final ImageView videoIcon;
        /**
         * There are only three dots, for mine, radio and list; the video tab has none.
         */
        private final View[] notifyDots;

        public TabsViewHolder(View itemView) {
            super(itemView);
            myVoiceIcon = (ImageView) itemView.findViewById(R.id.my_voice);
            radioIcon = (ImageView) itemView.findViewById(R.id.radio);
            listIcon = (ImageView) itemView.findViewById(R.id.list);
            videoIcon = (ImageView) itemView.findViewById(R.id.video);
            notifyDots = new View[] {itemView.findViewById(R.id.my_voice_notify),
                    itemView.findViewById(R.id.radio_notify),
                    itemView.findViewById(R.id.list_notify)
            };
        }
    }
}
