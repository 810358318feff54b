/*
 * Binds the five-icon top tab row of the home screen: mine, radio, menus, albums and rank. bind
 * shows or hides the notification dots from TopTabData's flags and gives each icon a click handler
 * that reports a statistics event and opens its page. After layout it splits the row width into
 * five equal strips and routes them through a MultiRectTouchDelegate, so a tap anywhere in a strip
 * reaches its icon. The radio handler first checks connectivity, then switches the player's
 * playlist to FM before opening the player page. TopTabData holds the flags and a weak reference
 * to the home view, which is used as a PageRouter.
 */
package app.player;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.bilibili.music.app.base.statistic.DataStatistics;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.ui.home.MusicHomeContract;
import com.bilibili.music.app.ui.menus.menulist.MenusContainerFragment;
import com.bilibili.music.app.ui.mine.MineFragment;
import com.bilibili.music.app.ui.ranklist.RankListFragment;
import com.bilibili.music.app.ui.view.MultiRectTouchDelegate;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayListProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐页top
 */
public class HomeTopTabHolder extends ItemViewHolder2<HomeTopTabHolder.TopTabData> {
    public static final int layoutRes = R.layout.music_item_home_top_tab;
    private final ImageView albumsIcon;
    private final ImageView radioIcon;
    private final ImageView menusIcon;
    private final ImageView listIcon;
    private final ImageView myVoiceIcon;
    private final View[] notifyDots;


    public HomeTopTabHolder(View view) {
        super(view);
        myVoiceIcon = view.findViewById(R.id.my_voice);
        radioIcon = view.findViewById(R.id.radio);
        menusIcon = view.findViewById(R.id.menus);
        albumsIcon = view.findViewById(R.id.albums);
        listIcon = view.findViewById(R.id.list);
        // The dot order here is mine, menus, albums, radio, list, which differs from the
        // touch-strip order. notifyFlags indexes follow this array, so flag 3 controls the radio
        // dot.
        notifyDots = new View[]{view.findViewById(R.id.my_voice_notify), view.findViewById(R.id.menus_notify), view.findViewById(R.id.albums_notify), view.findViewById(R.id.radio_notify), view.findViewById(R.id.list_notify)};
    }


    @Override
    public void bind(final TopTabData data) {
        // The loop length comes from notifyFlags, so any dot past notifyFlags.length keeps its
        // previous visibility. Hidden dots use INVISIBLE, so they keep their layout space.
        for (int i = 0; i < data.notifyFlags.length; i++) {
            notifyDots[i].setVisibility(data.notifyFlags[i] ? View.VISIBLE : View.INVISIBLE);
        }
        myVoiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mine opens through PageOpener with the clicked view's context. The router is
                // only checked for presence, and the event is reported even when the router is
                // gone.
                PageRouter router = (PageRouter) data.activityRef.get();
                DataStatistics.getInstance().reportEvent("home_click_mine");
                if (router != null) {
                    PageOpener.open(v.getContext(), MineFragment.class.getName(), false);
                }
            }
        });
        menusIcon.setOnClickListener(v -> {
            PageRouter router = (PageRouter) data.activityRef.get();
            if (router != null) {
                DataStatistics.getInstance().reportEvent("home_click_songlist");
                router.openUrl("bilibili://music/menus/menu");
            }
        });
        albumsIcon.setOnClickListener(v -> {
            PageRouter router = (PageRouter) data.activityRef.get();
            if (router != null) {
                DataStatistics.getInstance().reportEvent("home_click_album");
                // The album page needs a context, so the event is reported but no page opens when
                // the router has no context.
                if (router.getContext() != null) {
                    MenusContainerFragment.open(router.getContext(), "album");
                }
            }
        });
        // Rank reports its event and opens its page without consulting the router.
        listIcon.setOnClickListener(v -> {
            DataStatistics.getInstance().reportEvent("home_click_rank");
            PageOpener.open(v.getContext(), RankListFragment.class.getName());
        });
        radioIcon.setOnClickListener(view -> {
            DataStatistics.getInstance().reportEvent("home_click_radio");
            // The radio event is reported first. When offline, the handler only shows a toast and
            // leaves the playlist type unchanged.
            if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                ToastUtils.showShort(view.getContext(), view.getContext().getString(R.string.music_toast_network_invald));
            } else {
                // The playlist type is switched to FM before the router is checked, so it stays FM
                // even if the page cannot be opened.
                MusicContext.ensureTracker().getRxPlayer().getPlayListProxy().setCurrentType(PlayListProxy.PlayListType.FM);
                PageRouter router = (PageRouter) data.activityRef.get();
                if (router != null) {
                    router.openUrl("bilibili://music/detail/-1");
                }
            }
        });
        // This is posted so it runs after layout, when width and height are known. A 1000px-wide
        // row gets strips 0–200, 200–400, 400–600, 600–800 and 800–1000. Each bind posts again and
        // replaces the touch delegate.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                List<Rect> rects = new ArrayList<>();
                rects.add(new Rect(0, 0, itemView.getWidth() / 5, itemView.getHeight()));
                rects.add(new Rect(itemView.getWidth() / 5, 0, itemView.getWidth() * 2 / 5, itemView.getHeight()));
                rects.add(new Rect(itemView.getWidth() * 2 / 5, 0, itemView.getWidth() * 3 / 5, itemView.getHeight()));
                rects.add(new Rect(itemView.getWidth() * 3 / 5, 0, itemView.getWidth() * 4 / 5, itemView.getHeight()));
                rects.add(new Rect(itemView.getWidth() * 4 / 5, 0, itemView.getWidth(), itemView.getHeight()));
                List<View> touchDelegateViews = new ArrayList<>();
                // Views are paired with the strips by list position, from left to right: mine,
                // radio, menus, albums, list.
                touchDelegateViews.add(myVoiceIcon);
                touchDelegateViews.add(radioIcon);
                touchDelegateViews.add(menusIcon);
                touchDelegateViews.add(albumsIcon);
                touchDelegateViews.add(listIcon);
                itemView.setTouchDelegate(new MultiRectTouchDelegate(rects, touchDelegateViews));
            }
        });
    }

    public static class TopTabData implements ViewTyped {
        /**
         * The four-element default is replaced by whatever array the constructor receives.
         */
        private boolean[] notifyFlags = new boolean[4];
        private final WeakReference<MusicHomeContract.HomeView> activityRef;

        public TopTabData(MusicHomeContract.HomeView activity, boolean[] notifyFlags) {
            this.activityRef = new WeakReference<>(activity);
            this.notifyFlags = notifyFlags;
        }

        @Override
        public int getViewType() {
            return layoutRes;
        }
    }
}
