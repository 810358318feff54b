/*
 * Base for the ad video players. The constructor turns the given video into player parameters and
 * keeps the activity, which may be null, so that subclasses can hand both to each fragment they
 * build.
 */
package app.player;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bilibili.adcommon.basic.model.VideoBean;

import tv.danmaku.biliplayer.basic.context.PlayerParams;

public abstract class AbstractPlayerProvider implements AdFragmentFactory {
    protected PlayerParams playerParams;
    protected Activity activity;

    public AbstractPlayerProvider(@Nullable Activity activity, @Nullable VideoBean video) {
        this.activity = activity;
        // Built once per provider, so every fragment this provider creates receives the same
        // PlayerParams object.
        playerParams = AdPlayerParamsFactory.buildPlayerParams(video);
        Bundle bundle = new Bundle();
        PlayerParamsStore.saveParams(activity, bundle, playerParams);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Fragment createFragment(AdFragmentFactory.IndexListener listener) {
        return FragmentFactory.createFragmentWithListener(this, listener);
    }

    @Override
    public Fragment createFragmentWithListener(PlayerEventListener2 listener) {
        return FragmentFactory.createFragmentFromItem(this, listener);
    }
}
