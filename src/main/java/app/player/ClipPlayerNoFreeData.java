package app.player;

import android.app.Activity;
import android.view.ViewGroup;

import com.bilibili.bplus.player.adapter.BackgroundAutoPauseAdapter;
import com.bilibili.bplus.player.adapter.ClipBasicBackupPlayerUrlAdapter;
import com.bilibili.bplus.player.adapter.ClipPlayDurationReportAdapter;
import com.bilibili.bplus.player.adapter.ClipPlayerReportPlayAdapter;
import com.bilibili.bplus.player.adapter.ClipRootPlayerAdapter;
import com.bilibili.bplus.player.adapter.ClipSwitchScreenPlayerAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

/**
 * Builds the clip player with the six shared clip adapters and no free-data network adapter, and
 * reports offline mode as true.
 */
public class ClipPlayerNoFreeData extends ClipPlayerBase {

    public ClipPlayerNoFreeData(Activity activity) {
        super(activity);
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        // Same order as ClipPlayerFreeData's list, minus its last entry,
        // ClipDetailFreeDataNetworkStatePlayerAdapter.
        List<Class<? extends PlayerAdapter>> list = new ArrayList<>();
        list.add(ClipRootPlayerAdapter.class);
        list.add(ClipPlayDurationReportAdapter.class);
        list.add(ClipPlayerReportPlayAdapter.class);
        list.add(ClipBasicBackupPlayerUrlAdapter.class);
        list.add(ClipSwitchScreenPlayerAdapter.class);
        list.add(BackgroundAutoPauseAdapter.class);
        return list;
    }

    @Override
    public ControllerProvider createController() {
        return new ControllerLayerManager((ViewGroup) getViewProviderHolder().findViewById2(PlayerRes.Ids.controller_view), this);
    }

    @Override
    public boolean isOfflineMode() {
        // Apart from the adapter list, this return value is the only behaviour that differs from
        // ClipPlayerFreeData.
        return true;
    }
}
