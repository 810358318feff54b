/*
 * Shows the child entries of one BgmTab as a detail card with a title bar and a back button,
 * reusing the list machinery inherited from BgmListFragment. The tab can arrive before or after
 * the view exists, so setBgmTab and onViewCreated both feed its children to showBgmList and call
 * initList. Leaving the card clears the adapter selection, pauses the shared AudioPlayer and hides
 * the activity's detail container.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bgm.BgmTab;

/**
 * 分类详情列表页面
 */

public class BgmDetailFragment extends BgmListFragment {

    public static final String tag =BgmDetailFragment.class.getSimpleName();
    @Nullable
    private BgmTab bgmTab;

    private TextView titleView;
    /**
     * Defaults to true; onViewCreated reads it back through getNestedScrolling to configure the
     * recycler view.
     */
    private boolean nestedScrollingEnabled = true;

    public void setBgmTab(BgmTab bgmTab) {
        this.bgmTab = bgmTab;
        showBgmList(this.bgmTab.children);
        initList();
    }

    @Override
    protected void initList() {
        super.initList();
        // The title and search keyword are set only once both the title view and the tab exist,
        // whichever of the two calls comes last.
        if (titleView != null && bgmTab != null) {
            titleView.setText(bgmTab.name);
            adapter.setSearchKeyword(bgmTab.name);
        }
    }

    @Override
    protected String getTabTitle() {
        if (bgmTab != null) {
            return bgmTab.name;
        }
        return "";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(EditorResources.LayoutRes2.layout_bili_bgm_list_detail_card_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setNestedScrollingEnabled(getNestedScrolling());
        titleView = (TextView) view.findViewById(EditorResources.IdRes2.center_title);
        LinearLayout backButton = (LinearLayout) view.findViewById(EditorResources.IdRes2.ll_back);
        backButton.setOnClickListener(v -> resetPlayStatus());
        // Repeats the work of setBgmTab so that a tab set before the view existed is shown once
        // the views are ready; with no tab yet, null is passed on.
        showBgmList(bgmTab == null ? null : bgmTab.children);
        initList();
    }

    @Override
    protected void setNestedScrolling(boolean nestedScroll) {
        nestedScrollingEnabled = nestedScroll;
    }

    @Override
    protected boolean getNestedScrolling() {
        return nestedScrollingEnabled;
    }

    /**
     * Runs the same reset as the back button, and the result is always true.
     */
    public boolean initAdapter() {
        resetPlayStatus();
        return true;
    }

    private void resetPlayStatus() {
        adapter.clearSelection();
        AudioPlayer.getInstance().pause();
        activity.hideDetailContainer();
    }

}
