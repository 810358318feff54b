/*
 * Builds the "watch later" item for a floating menu and shows such menus anchored to a view. Each
 * click on the item first reports a more-menu click for the avid with code "2". It then adds the
 * cid to watch later only when the cid is a non-empty string of digits.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.lib.ui.menu.FloatMenuWindow;
import com.bilibili.lib.ui.menu.MenuItem2;
import com.bilibili.lib.ui.menu.NormalMenuItem;

import common.RankReporter;

import java.util.List;

import tv.danmaku.bili.ui.rank.R2;
import tv.danmaku.bili.ui.video.watchlater.WatchLaterHelper;

public class MenuFactory2 {

    @NonNull
    public static NormalMenuItem createWatchLaterItem(final Context context, final String avid, final String cid) {
        return new NormalMenuItem(
                R2.drawable.ic_promo_index_watch_later,
                context.getString(R2.string.index_feed_add_to_watch_later),
                new NormalMenuItem.OnItemClickListener() {

                    @Override
                    public void onItemClick(View v) {
                        RankReporter.reportMoreClick(avid, "2");
                        // For example, "12345" is added, while null, "" or "12a" are skipped; the
                        // click is still reported either way.
                        if (!TextUtils.isEmpty(cid) && TextUtils.isDigitsOnly(cid)) {
                            WatchLaterHelper.getInstance().addToWatchLater(cid, context);
                        }
                    }
                }
        );
    }

    public static void showFloatMenu(Context context, View anchor, List<MenuItem2> items) {
        FloatMenuWindow.show(context, anchor, items);
    }

}
