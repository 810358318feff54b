/*
 * Shared base for rank list row holders: it keeps the reporting source, a weak reference to the
 * owning list fragment and the overflow menu, and it supplies static formatters for durations and
 * counts. Subclasses inflate their views, set ownerRef in bindData and call showMenu. The weak
 * reference lets the menu check whether the fragment still exists before showing.
 */
package tv.danmaku.bili.ui.rank.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.player.LocaleFormatter;
import app.player.MenuFactory2;

import com.bilibili.lib.ui.menu.MenuItem2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.bili.ui.rank.api.BiliRankV2;
import tv.danmaku.bili.ui.rank.RankListFragment2;

public abstract class BaseRankHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * This is not set by the constructor; it stays null until a subclass assigns it in bindData,
     * and until then isOwnerAlive is false and showMenu does nothing.
     */
    protected WeakReference<RankListFragment2> ownerRef;

    protected String reportFrom;
    protected int reportType;




    public BaseRankHolder(View itemView, String reportFrom, int reportType) {
        super(itemView);
        this.reportFrom = reportFrom;
        this.reportType = reportType;
    }

    /**
     * Shows a floating menu at anchor with a single watch-later entry for the given param, and
     * only while the owner fragment is still reachable.
     */
    protected void showMenu(View anchor, String param) {
        if (!isOwnerAlive()) {
            return;
        }
        Context context = anchor.getContext();
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuFactory2.createWatchLaterItem(context, reportFrom, param));
        MenuFactory2.showFloatMenu(context, anchor, menuItems);
    }

    protected boolean isOwnerAlive() {
        return ownerRef != null && ownerRef.get() != null;
    }



    public abstract void bindData(BiliRankV2 bean, int pos, WeakReference<RankListFragment2> ownerRef);


    public static String formatDuration(long duration) {
        return formatDuration(duration, false);
    }

    /**
     * Takes milliseconds. For example, 3725000 becomes 3725 s, so h=1, m=2, s=5 and the result is
     * "01:02:05"; 65000 gives "01:05". Minutes wrap at 60, so the hours field appears once the
     * duration reaches an hour, or whenever simplify is true.
     */
    public static String formatDuration(long duration, boolean simplify) {
        duration /= 1000;
        long m = (duration / 60) % 60;
        long s = duration % 60;
        long h = duration / 3600;
        if (h > 0 || simplify) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        } else {
            return String.format(Locale.US, "%02d:%02d", m, s);
        }
    }

    // countUnit is returned unchanged when number <= 0
    public static String formatCount(long number, String countUnit) {
        // For example, 150000000 gives f=1.5 and a fraction of 0.5, so the result is "1.5亿"; at
        // 199000000 the fraction 0.99 is at least 0.95, so "%.0f" rounds it to "2亿".
        if (number >= 100000000L) {
            float f = number / 100000000.0f;
            float f2 = f % 1;
            if (f2 >= 0.95 || f2 < 0.05) {
                return LocaleFormatter.format3(Locale.CHINA, "%.0f亿" , f);
            } else {
                return LocaleFormatter.format3(Locale.CHINA, "%.1f亿" , f);
            }
        } else if (number >= 99999500L) {
            return "1亿";
        } else if (number >= 10000L) {
            float f = number / 10000.0f;
            float f2 = f % 1;
            if (f2 >= 0.95 || f2 < 0.05) {
                return LocaleFormatter.format3(Locale.CHINA, "%.0f万" , f);
            } else {
                return LocaleFormatter.format3(Locale.CHINA, "%.1f万" , f);
            }
        } else if (number > 0) {
            return String.valueOf(number);
        } else {
            return countUnit;
        }
    }



}
