/*
 * Deprecated base that sets up a toolbar supplied by the subclass once the activity is created. It
 * sets the title, sets the navigation icon and its click behaviour, inflates a menu with download
 * and search items, and routes menu clicks through onMenuItemClick. onDestroyView detaches those
 * listeners again. getToolbar must return a non-null toolbar by onActivityCreated, because that
 * method uses it without a null check.
 */
package app.player;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.umeng.UmengEventReporter;

import tv.danmaku.bili.ui.EventBusFragment;
import tv.danmaku.bili.ui.videodownload.VideoDownloadListActivity;

@Deprecated
public abstract class BaseToolbarFragment extends EventBusFragment implements Toolbar.OnMenuItemClickListener {
    protected abstract Toolbar getToolbar();

    /**
     * 0 means no title, and onActivityCreated then clears the toolbar title.
     */
    protected int getTitleResId() {
        return 0;
    }

    /**
     * Returning false removes the navigation icon entirely.
     */
    protected boolean shouldShowNavIcon() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Toolbar toolbar = getToolbar();
        if (getTitleResId() == 0) {
            toolbar.setTitle(null);
        } else {
            toolbar.setTitle(getTitleResId());
        }
        if (shouldShowNavIcon()) {
            toolbar.setNavigationIcon(tv.danmaku.bili.AppResources.AppDrawable.ic_navigation_drawer);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The navigation click calls refresh on an activity that implements
                    // ColorSwitchable; any other activity gets a back press.
                    Activity activity = BaseToolbarFragment.this.getActivity();
                    if (activity instanceof ColorSwitchable) {
                        ((ColorSwitchable) activity).refresh();
                    } else {
                        activity.onBackPressed();
                    }
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
        // The menu is only inflated while the fragment is attached, because it needs the
        // activity's MenuInflater.
        if (getActivity() != null) {
            inflateSearchMenu(toolbar.getMenu(), getActivity().getMenuInflater());
        }
        // Set after inflation so that clicks on ordinary menu items reach onMenuItemClick.
        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * Returns true for the download and search ids and false otherwise, so the toolbar can pass
     * unhandled items on. Download opens VideoDownloadListActivity and reports one event to each
     * of two reporters. Search calls onNavigate when the activity implements Callback4 and reports
     * the click either way.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case tv.danmaku.bili.AppResources.AppId.searchable_download:
                startActivity(VideoDownloadListActivity.newIntent(getActivity()));
                UmengEventReporter.reportEvent(getActivity(), "actionbar_down_click");
                InfoEyesManager.reportDeprecatedStatic("actionbar_download_click");
                return true;
            case tv.danmaku.bili.AppResources.AppId.searchable_search:
                FragmentActivity activity = getActivity();
                if (activity instanceof Callback4) {
                    ((Callback4) activity).onNavigate();
                }
                UmengEventReporter.reportEvent(getActivity(), "actionbar_search_click");
                InfoEyesManager.reportDeprecatedStatic("search_tab_input_click");
                return true;
            default:
                return false;
        }
    }

    /**
     * Items that show an action view get a click listener that forwards to onMenuItemClick with
     * that item, because the toolbar's item listener is not triggered by taps on a custom action
     * view. The item variable is final so each listener keeps its own item.
     */
    public void inflateSearchMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(tv.danmaku.bili.AppResources.MenuRes.searchable_top_menu, menu);
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            final MenuItem item = menu.getItem(i);
            if (item != null) {
                View actionView = item.getActionView();
                if (actionView != null) {
                    actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseToolbarFragment.this.onMenuItemClick(item);
                        }
                    });
                }
            }
        }
    }

    /**
     * Listeners are cleared before super so the toolbar and menu no longer hold click handlers
     * after the view is gone. Only the download item's action view is cleared here.
     */
    @Override
    public void onDestroyView() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            if (menu != null) {
                MenuItem item = menu.findItem(tv.danmaku.bili.AppResources.AppId.searchable_download);
                if (item != null) {
                    item.getActionView().setOnClickListener(null);
                }
            }
            toolbar.setOnMenuItemClickListener(null);
            toolbar.setNavigationOnClickListener(null);
        }
        super.onDestroyView();
    }
}
