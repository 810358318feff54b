package app.player;

import android.app.Activity;

import com.bilibili.bplus.player.adapter.BackgroundAutoPauseAdapter;
import com.bilibili.bplus.player.adapter.ClipBasicBackupPlayerUrlAdapter;
import com.bilibili.bplus.player.adapter.ClipLightBrowserFreeDataNetworkStatePlayerAdapter;
import com.bilibili.bplus.player.adapter.ClipMuteControllerPlayerAdapter;
import com.bilibili.bplus.player.adapter.ClipPlayDurationReportAdapter;
import com.bilibili.bplus.player.adapter.ClipPlayerReportPlayAdapter;
import com.bilibili.bplus.player.adapter.ClipRootPlayerAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

/**
 * The clip player of a clip list (ClipPlayManager): the mini controls, muted as the list is, and
 * the list's free-data network handling.
 */
public class ActivityCallback extends ClipPlayerBase {

    public ActivityCallback(Activity activity) {
        super(activity);
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        List<Class<? extends PlayerAdapter>> list = new ArrayList<>();
        list.add(ClipRootPlayerAdapter.class);
        list.add(ClipPlayDurationReportAdapter.class);
        list.add(ClipPlayerReportPlayAdapter.class);
        list.add(ClipBasicBackupPlayerUrlAdapter.class);
        list.add(ClipMuteControllerPlayerAdapter.class);
        list.add(BackgroundAutoPauseAdapter.class);
        list.add(ClipLightBrowserFreeDataNetworkStatePlayerAdapter.class);
        return list;
    }

    @Override
    public boolean isOfflineMode() {
        return false;
    }
}
