/*
 * Builds one CalendarFragment per week display entry for the calendar ViewPager. setData only
 * swaps the lists; the caller must call notifyDataSetChanged. Each page receives its weekNo and,
 * when one is found, the matching CalendarWeeksData in its arguments.
 */
package com.mall.ui.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mall.domain.calendar.CalendarWeeksData;
import com.mall.domain.calendar.CalendarWeeksDisPlay;
import com.mall.ui.base.MallBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CalendarPagerAdapter<T extends MallBaseFragment> extends FragmentPagerAdapter {

    private List<CalendarWeeksData> weeksData = new ArrayList<>();
    private List<CalendarWeeksDisPlay> weekDisplays = new ArrayList<>();


    public CalendarPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<CalendarWeeksDisPlay> weekDisplays, List<CalendarWeeksData> weeksData) {
        this.weekDisplays = weekDisplays;
        this.weeksData = weeksData;
    }


    /**
     * FragmentPagerAdapter calls this only when the manager has no fragment for the position yet.
     * Pages created earlier keep their first arguments and get later weeks through the event bus.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new CalendarFragment();
        if (weekDisplays != null) {
            Bundle bundle = new Bundle();
            int weekNo = weekDisplays.get(position).weekNo;
            bundle.putInt("weekNo", weekNo);
            if (weeksData != null && weeksData.size() > 0) {
                // The loop does not stop at the first match. If two loaded weeks share a weekNo,
                // the last one is stored.
                for (CalendarWeeksData weeksDatum : weeksData) {
                    if (weekNo == weeksDatum.weekNo) {
                        bundle.putSerializable("weeksData", weeksDatum);
                    }
                }
            }
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return weekDisplays == null ? 0 : weekDisplays.size();
    }

}
