/*
 * Tracks which fragment sits at each ViewPager position and tells the outgoing and incoming pages
 * to end and start their reporting as the selection changes. Pages are registered with
 * putFragment, keyed by position, together with a tag that reportEnd and reportStart receive.
 * Scroll, selection and state events are then passed on to an optional PageChangeCallback, after
 * the reports for a selection are sent.
 */
package com.bilibili.biligame.helper;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import app.player.SparseArrayCompat;

import com.bilibili.biligame.widget.LazyRecyclerFragment;
import com.bilibili.biligame.widget.SafeFragment;

public class FragmentPageListener implements ViewPager.OnPageChangeListener {
    /**
     * Position of the page treated as visible; onPageSelected ends this page's report before
     * moving on to the new position.
     */
    private int currentPosition = 0;

    class FragmentEntry {
        public Fragment fragment;
        String tag;
    }

    private SparseArrayCompat<FragmentEntry> fragmentEntries = new SparseArrayCompat<>();

    public void putFragment(int position, Fragment fragment, String tag) {
        // An entry is replaced only when the position is new, holds no fragment, or holds a
        // fragment with a different hashCode, so registering the same fragment again keeps its
        // first tag.
        if(!fragmentEntries.containsKey(position) || fragmentEntries.get(position) == null
                || fragmentEntries.get(position).fragment == null
                || fragmentEntries.get(position).fragment.hashCode() != fragment.hashCode()) {
            FragmentEntry entry = new FragmentEntry();
            entry.fragment = fragment;
            entry.tag = tag;
            fragmentEntries.put(position,entry);
            // Only the registration that brings the map to exactly one entry sends a start report
            // here, with a null tag; other pages get their start from onPageSelected.
            if(fragmentEntries.size() == 1) {
                if (fragment instanceof SafeFragment) {
                    ((SafeFragment) fragment).reportStart(null);
                } else if (fragment instanceof LazyRecyclerFragment) {
                    ((LazyRecyclerFragment) fragment).reportStart((String) null);
                }
            }
        }

    }

    public interface PageChangeCallback{
        void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected2(int position);
        void onPageScrollStateChanged2(int state);
    }

    private PageChangeCallback listener;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(listener != null)
            listener.onPageScrolled2(position,positionOffset,positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Ends the report of the page at currentPosition with its stored tag before the newly
        // selected page starts, so the end call comes before the start call.
        if(fragmentEntries != null && fragmentEntries.containsKey(currentPosition)) {
            if(fragmentEntries.get(currentPosition) != null){
                Fragment fragment = fragmentEntries.get(currentPosition).fragment;
                if(fragment instanceof SafeFragment){
                    ((SafeFragment)fragment).reportEnd(fragmentEntries.get(currentPosition).tag);
                } else if(fragment instanceof LazyRecyclerFragment){
                    ((LazyRecyclerFragment)fragment).reportEnd(fragmentEntries.get(currentPosition).tag);
                }
                currentPosition = position;
            }
        }
        if(fragmentEntries != null && fragmentEntries.containsKey(position)) {
            if(fragmentEntries.get(position) != null){
                Fragment fragment = fragmentEntries.get(position).fragment;
                if(fragment instanceof SafeFragment){
                    ((SafeFragment)fragment).reportStart(fragmentEntries.get(position).tag);
                } else if(fragment instanceof LazyRecyclerFragment){
                    ((LazyRecyclerFragment)fragment).reportStart(fragmentEntries.get(position).tag);
                }
            }
        }
        // The callback hears of the selection only after both reports have been sent.
        if(listener != null)
            listener.onPageSelected2(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(listener != null)
            listener.onPageScrollStateChanged2(state);
    }

    public void setListener(PageChangeCallback listener) {
        this.listener = listener;
    }

}
