/*
 * Main screen fragment: it hosts the bottom tabs from MainResourceManager, shows the default
 * search word it receives as a SearchWordListener, and drives the ThemeSwitchBubble. On first
 * creation it records startup timing. The bubble is created once the activity exists, and it is
 * suppressed from onStop until onResume, so no popup appears while the page is stopped. A
 * TabSource builds the bottom tabs from the manager and reports dirty when the manager's bottom
 * tabs changed.
 */
package tv.danmaku.bili.ui.main2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import app.player.Condition2;
import app.player.ElapsedTimer;
import app.player.MineBadgeProvider;
import app.player.MyInfoReporter;
import app.player.PerfTracer;
import app.player.UserAccount;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.StartupTracer;
import tv.danmaku.bili.ui.main2.api.SearchDefaultWord;
import tv.danmaku.bili.ui.main2.basic.MainTabsFragment;
import tv.danmaku.bili.ui.main2.resource.BottomTab;
import tv.danmaku.bili.ui.main2.resource.MainResourceManager;

/**
 * 主界面 显示各Tab页标签的 fragment
 */

public class MainFragment extends MainTabsFragment
implements Condition2, SearchWordListener {

    /**
     * Created in onActivityCreated and null before that, hence the null checks in the other
     * callbacks.
     */
    private ThemeSwitchBubble themeBubble;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.e("performance", "MainFragment onViewCreated start");
        super.onViewCreated(view, savedInstanceState);

        // Timing is traced only on a fresh creation, not after a restore.
        if (savedInstanceState == null) {
            PerfTracer.endSection("MainFrameworkInit");
            PerfTracer.recordSection("StartShow", ElapsedTimer.INSTANCE.getStartTime(), ElapsedTimer.INSTANCE.getElapsed());
            Log.e("performance", "MainFragment onViewCreated end");
            StartupTracer.traceFirstDraw(view);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each onActivityCreated makes a new bubble and tries to show it at once. showThemeBubble
        // returns early unless its conditions hold.
        themeBubble = new ThemeSwitchBubble(this);
        themeBubble.showThemeBubble();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyInfoReporter.reportHomeShow();
        // back on the page, the bubbles may show again.
        if (themeBubble != null)
        themeBubble.setBubbleSuppressed(false);
    }

    @Override
    public void onStop() {
        // Stopping suppresses the bubble and dismisses any popup that is showing.
        super.onStop();
        if (themeBubble != null)
        themeBubble.setBubbleSuppressed(true);
    }

    /**
     * The drawer closed over the main page: the theme bubble, held back while it was open, may
     * show now.
     */
    public void onNavigationHidden() {
        if (themeBubble != null)
        themeBubble.showThemeBubble();
    }

    @Override
    public void showSearchWord(@Nullable SearchDefaultWord word) {
        setSearchWord(word);
    }

    @Override
    protected TabSource createTabSource() {
        return new TabSource() {
            @Override
            public List<TabItem> getTabs() {
                FragmentActivity activity = getActivity();
                MainResourceManager manager = MainResourceManager.getInstance();
                List<BottomTab> bottomTabs = manager.getBottomTabs();

                List<TabItem> tabList = new ArrayList<>();
                // Tabs without tab info are dropped.
                for (BottomTab tab : bottomTabs) {
                    TabItem tabItem = new TabItem(activity, tab);
                    if (tabItem.hasTabInfo()) {
                        tabList.add(tabItem);
                    }
                }
                return tabList;
            }

            @Override
            public boolean isDirty() {
                MainResourceManager manager = MainResourceManager.getInstance();
                return manager.isBottomTabsChanged();
            }
        };
    }

    @Override
    protected UserAccount createAccountInfo() {
        return new MineBadgeProvider(this);
    }

    @Override
    protected boolean showsNavigation() {
        // With false, ToolbarBaseFragment removes the toolbar's navigation icon.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean isSatisfied() {
        // Always returns false.
        return false;
    }

    @Override
    public Toolbar getToolbar() {
        return super.getToolbar();
    }
}
