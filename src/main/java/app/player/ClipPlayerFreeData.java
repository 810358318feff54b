package app.player;

import android.app.Activity;
import android.view.ViewGroup;

import com.bilibili.bplus.player.adapter.BackgroundAutoPauseAdapter;
import com.bilibili.bplus.player.adapter.ClipBasicBackupPlayerUrlAdapter;
import com.bilibili.bplus.player.adapter.ClipDetailFreeDataNetworkStatePlayerAdapter;
import com.bilibili.bplus.player.adapter.ClipPlayDurationReportAdapter;
import com.bilibili.bplus.player.adapter.ClipPlayerReportPlayAdapter;
import com.bilibili.bplus.player.adapter.ClipRootPlayerAdapter;
import com.bilibili.bplus.player.adapter.ClipSwitchScreenPlayerAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

/**
 * Builds the clip player for online playback with a free-data network check. Its adapter list adds
 * ClipDetailFreeDataNetworkStatePlayerAdapter after the six shared clip adapters, and
 * isOfflineMode returns false. freeDataEnabled is taken from the constructor; it is public and is
 * not read in this class.
 */
public class ClipPlayerFreeData extends ClipPlayerBase {

    public boolean freeDataEnabled;

    public ClipPlayerFreeData(Activity activity, boolean freeDataEnabled) {
        super(activity);
        this.freeDataEnabled = freeDataEnabled;
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // calls.
        List<Class<? extends PlayerAdapter>> list = new ArrayList<>();
        list.add(ClipRootPlayerAdapter.class);
        list.add(ClipPlayDurationReportAdapter.class);
        list.add(ClipPlayerReportPlayAdapter.class);
        list.add(ClipBasicBackupPlayerUrlAdapter.class);
        list.add(ClipSwitchScreenPlayerAdapter.class);
        list.add(BackgroundAutoPauseAdapter.class);
        // The free-data network adapter comes last, after BackgroundAutoPauseAdapter.
        list.add(ClipDetailFreeDataNetworkStatePlayerAdapter.class);
        return list;
    }

    @Override
    public ControllerProvider createController() {
        // Builds the controller the same way as ClipPlayerBase.createController.
        return new ControllerLayerManager((ViewGroup) getViewProviderHolder().findViewById2(PlayerRes.Ids.controller_view), this);
    }

    @Override
    public boolean isOfflineMode() {
        return false;
    }
}
