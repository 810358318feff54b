/*
 * Holds the four tabs of the music list screen, each a title, a fragment and a sort position, and
 * answers lookups by index. The constructor builds them with positions 0 to 3 and sorts, so a
 * tab's list index equals its position. Callers use getTabTitle and getTabFragment to fill pages,
 * refreshTabs to pause playback in tabs, and selectTab to tell every fragment whether it is now
 * the chosen one.
 */
package com.bilibili.studio.videoeditor.bgm.bgmlist.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import app.player.BgmGalleryListFragment;
import app.player.BgmHotListFragment;
import app.player.BgmListFragment;
import app.player.BgmPanelListener;
import app.player.FavBgmFragment;
import app.player.LocalBgmListFragment;

import com.bilibili.studio.videoeditor.EditorResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BgmTabManager {

    private List<TabItem> tabs = new ArrayList<TabItem>();

    public BgmTabManager(Context context) {
        tabs.add(new TabItem(resolveString(context, EditorResources.string.bili_editor_bgm_list_tab_local), new LocalBgmListFragment(), 0));
        tabs.add(new TabItem(resolveString(context, EditorResources.string.bili_editor_bgm_list_tab_hot), new BgmHotListFragment(), 1));
        tabs.add(new TabItem(resolveString(context, EditorResources.string.bili_editor_bgm_list_tab_gallery), new BgmGalleryListFragment(), 2));
        tabs.add(new TabItem(resolveString(context, EditorResources.string.bili_editor_bgm_list_tab_favorite), new FavBgmFragment(),3));
        // Sorting by position ties list order to the position numbers, not to the order of the add
        // calls.
        Collections.sort(tabs);
    }

    public List<TabItem> getTabs(){
        return tabs;
    }

    public String getTabTitle(int position) {
        // An index at or past the end gives an empty title instead of throwing.
        if (tabs != null && position < tabs.size())
            return tabs.get(position).getTitle();
        return "";
    }

    public static String resolveString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    @Nullable
    public Fragment getTabFragment(int position) {
        // Out of range gives null, in the same way getTabTitle gives an empty string.
        if (tabs != null && position < tabs.size()) {
            return tabs.get(position).getFragment();
        }
        return null;
    }

    public void refreshTabs() {
        if (tabs != null) {
            for (TabItem tab : tabs) {
                // Pauses playback in every tab except position 0; each such fragment must be a
                // BgmListFragment or the cast throws ClassCastException.
                if (tab.getFragment() != null && tab.position != 0) {
                    ((BgmListFragment) tab.getFragment()).pausePlaying();
                }
            }
        }
    }

    public void selectTab(int position) {
        if (tabs != null) {
            // Every fragment is told its state, true only at the chosen index, so each must
            // implement BgmPanelListener; an index outside the list deselects all tabs.
            for (int i = 0; i < tabs.size(); i++) {
                boolean isSelect = i == position;
                BgmPanelListener listener = (BgmPanelListener) tabs.get(i).getFragment();
                listener.onPanelToggled(isSelect);
            }
        }
    }

    /**
     * Ordered by ascending position; the raw compareTo takes Object and casts, so comparing with
     * another type throws ClassCastException.
     */
    public static class TabItem implements Comparable {
        private String title;
        private Fragment fragment;
        private int position;

        @Override
        public int compareTo(Object o) {
            return comparePosition((TabItem) o);
        }

        public TabItem(String title, Fragment fragment, int position) {
            this.title = title;
            this.fragment = fragment;
            this.position = position;
        }

        public String getTitle() {
            return title;
        }
        public Fragment getFragment() {
            return fragment;
        }
        private int getPosition() {
            return position;
        }
        public int comparePosition(TabItem tabItem) {
            return  this.getPosition() - tabItem.getPosition();
        }
    }
}
