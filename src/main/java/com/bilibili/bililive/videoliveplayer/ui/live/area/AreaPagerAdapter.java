/*
 * Supplies ViewPager tabs for live areas: a fixed recommend tab first, then areas from the server
 * appended after it. Each tab gets a stable int id from IdMapper, derived from its area id. The
 * base adapter matches ids and positions through getItemId and positionOfItemId. The recommend tab
 * shows LiveHomeFragment, and every other tab shows a LiveSubCategoryFragment for its area.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area;


import com.bilibili.norraria.videoliveplayer.ui.live.area.LiveSubCategoryFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import app.player.ResourceIds6;

import com.bilibili.base.AppHolder;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaArea;
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tab pages for live areas, one per NorraRiaArea, kept in list order.
 */
public class AreaPagerAdapter extends android.support.v4.app.FragmentStateIdReliablePagerAdapter {
    /**
     * Package-visible so LiveAreaActivity can read the area at the current page. Index 0 is always
     * the recommend entry added in the constructor.
     */
    final List<NorraRiaArea> areas = new ArrayList<>();
    private IdMapper idMapper = new IdMapper();

    public AreaPagerAdapter(FragmentManager fm) {
        super(fm);

        // 1073741823 is the id of the recommend tab
        areas.add(new NorraRiaArea(1073741823L, AppHolder.getApplication().getString(ResourceIds6.string.live_recommend)));
    }

    /**
     * Removes id-99 entries from the caller's own list, so that list must be modifiable and the
     * caller sees it shortened. Areas are appended after the existing entries rather than
     * replacing them.
     */
    public void updateAreas(List<NorraRiaArea> areas) {
        // the area with id 99 gets no tab
        Iterator<NorraRiaArea> iterator = areas.iterator();
        while(iterator.hasNext()){
            if(iterator.next().mId == 99){
                iterator.remove();
            }
        }

        this.areas.addAll(areas);
        notifyDataSetChanged();
    }

    @Override
    protected int getItemId(int position) {
        // The same area id always yields the same item id, whatever position the area has.
        return idMapper.getOrAllocateIndex(getArea(position).mId);
    }

    @Override
    protected Fragment getItem(int i) {
        NorraRiaArea area = getArea(i);
        if (area.mId == 1073741823L) {
            return new LiveHomeFragment();
        } else {
            return LiveSubCategoryFragment.newInstance(area.mId, area.mName,0, false);
        }
    }

    public NorraRiaArea getArea(int i) {
        return areas.get(i);
    }

    /**
     * Scans the current tabs for the id. -2 is PagerAdapter.POSITION_NONE, returned when no tab
     * carries the id any more.
     */
    @Override
    protected int positionOfItemId(int id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return -2;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getArea(position).mName;
    }

    /**
     * Maps long area ids to distinct int ids. A new area gets its id truncated to int, or the next
     * free value on a clash. Example: area 5 and then area 4294967301 (5 + 2^32) both truncate to
     * 5, so the first keeps 5 and the second gets 6. Entries are never removed, so an id stays
     * reserved for the life of the adapter.
     */
    static class IdMapper {
        private Map<Long, Integer> map = new HashMap<>();

        int getOrAllocateIndex(long id) {
            int result;
            Integer existing = map.get(id);
            if (existing != null) {
                result = existing;
            } else {
                result = (int) id;
                while (map.containsValue(result)) {
                    result++;
                }
                map.put(id, result);
            }
            return result;
        }
    }
}
