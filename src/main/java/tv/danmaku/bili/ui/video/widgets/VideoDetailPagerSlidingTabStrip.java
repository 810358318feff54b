/*
 * A tab strip in which the tab at position 1 can show a title and a subtitle, both taken from one
 * title string split on "&". createTabView inflates a custom layout for that tab. measureTabWidth
 * treats any ConstraintLayout tab as that custom layout and adds up the widths of its parts,
 * instead of measuring the whole tab.
 */
package tv.danmaku.bili.ui.video.widgets;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class VideoDetailPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public VideoDetailPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public VideoDetailPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDetailPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createTabView(int position, CharSequence title) {
        View tabView;
        // For example, "Info&120" gives the title "Info" with a visible subtitle "120". Both
        // "Info" and "Info&" hide the subtitle, because split drops trailing empty strings. Other
        // positions and empty titles use the parent's tab view.
        if (position == 1 && !TextUtils.isEmpty(title)) {
            String[] parts = title.toString().split("&");
            tabView = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes2.bili_app_layout_video_detail_tab_strip, this, false);
            TextView titleView = (TextView) tabView.findViewById(AppResources.AppId.tab_title);
            TextView subTitleView = (TextView) tabView.findViewById(AppResources.AppId.tab_sub_title);
            titleView.setText(parts[0]);
            if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                subTitleView.setText(parts[1]);
                subTitleView.setVisibility(View.VISIBLE);
            } else {
                subTitleView.setVisibility(View.GONE);
            }
        } else {
            tabView = super.createTabView(position, title);
        }

        return tabView;
    }

    @Override
    protected float measureTabWidth(View tabView) {
        float tabWidth;
        // For example, a title 40 wide, a subtitle margin of 4 and a subtitle 20 wide give 64. If
        // the subtitle is hidden, both its margin and its width are left out, giving 40.
        if (tabView instanceof ConstraintLayout) {
            TextView titleView = (TextView) tabView.findViewById(AppResources.AppId.tab_title);
            tabWidth = super.measureTabWidth(titleView);
            TextView subTitleView = (TextView) tabView.findViewById(AppResources.AppId.tab_sub_title);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) subTitleView.getLayoutParams();
            tabWidth += subTitleView.getVisibility() == View.VISIBLE ? lp.leftMargin + super.measureTabWidth(subTitleView) : 0;
        } else {
            tabWidth = super.measureTabWidth(tabView);
        }
        return tabWidth;
    }
}
