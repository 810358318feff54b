package app.player;

import android.app.Activity;

import com.bilibili.bplus.player.adapter.BackgroundAutoPauseAdapter;
import com.bilibili.bplus.player.adapter.ClipBasicBackupPlayerUrlAdapter;
import com.bilibili.bplus.player.adapter.ClipPlayDurationReportAdapter;
import com.bilibili.bplus.player.adapter.ClipPlayerReportPlayAdapter;
import com.bilibili.bplus.player.adapter.ClipRootPlayerAdapter;
import com.bilibili.bplus.player.adapter.ClipVideoInfoControllerAdapter;
import com.bilibili.bplus.player.adapter.FollowingClipEndControllerPlayerAdapter;
import com.bilibili.bplus.player.adapter.FollowingListFreeDataNetworkStatePlayerAdapter;
import com.bilibili.bplus.player.video.adapter.VideoControllerPlayerAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

/**
 * The clip player of a following card: the card's frame keeps its own aspect ratio, so the video
 * is not resized to fit; its controls are the card's (mute, counts, end view).
 */
public class AspectRatioAware extends ClipPlayerBase {

    public AspectRatioAware(Activity activity) {
        super(activity);
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        List<Class<? extends PlayerAdapter>> list = new ArrayList<>();
        list.add(ClipRootPlayerAdapter.class);
        list.add(ClipPlayDurationReportAdapter.class);
        list.add(ClipPlayerReportPlayAdapter.class);
        list.add(ClipBasicBackupPlayerUrlAdapter.class);
        list.add(VideoControllerPlayerAdapter.class);
        list.add(ClipVideoInfoControllerAdapter.class);
        list.add(FollowingClipEndControllerPlayerAdapter.class);
        list.add(FollowingListFreeDataNetworkStatePlayerAdapter.class);
        list.add(BackgroundAutoPauseAdapter.class);
        return list;
    }

    @Override
    public boolean isOfflineMode() {
        return false;
    }

    public boolean shouldFitVideoSize() {
        return false;
    }
}
