package tv.danmaku.bili.ui.main2.basic;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import app.player.BadgeInfo;
import app.player.HomepageResources;

import com.bilibili.lib.homepage.widget.TabHost;
import com.bilibili.lib.homepage.widget.badge.BadgeManager;
import com.bilibili.lib.homepage.widget.badge.BadgeView;

/**
 * The bottom tabs' badges: each badge sits in its tab's view, by the tab's icon, and is shown,
 * rebound or hidden through the tab scene's BadgeManager.
 */
public final class TabBadgeController {

    private final TabHost tabHost;
    private final BadgeManager badgeManager = new BadgeManager(0);

    public TabBadgeController(TabHost tabHost) {
        this.tabHost = tabHost;
    }

    public void showBadge(int position, BadgeInfo badgeInfo) {
        ViewGroup tab = tabAt(position);
        if (tab == null) {
            return;
        }
        View icon = tab.findViewById(HomepageResources.IdResources.tab_icon);
        badgeManager.show(findBadgeView(tab), icon != null ? icon : tab, tab, badgeInfo);
    }

    public void hideBadge(int position) {
        ViewGroup tab = tabAt(position);
        if (tab != null) {
            badgeManager.hide(findBadgeView(tab));
        }
    }

    @Nullable
    private ViewGroup tabAt(int position) {
        return position >= 0 && position < tabHost.getItemCount() ? tabHost.getTabAt(position) : null;
    }

    @Nullable
    private static BadgeView findBadgeView(ViewGroup tab) {
        for (int i = 0; i < tab.getChildCount(); i++) {
            View child = tab.getChildAt(i);
            if (child instanceof BadgeView) {
                return (BadgeView) child;
            }
        }
        return null;
    }
}
