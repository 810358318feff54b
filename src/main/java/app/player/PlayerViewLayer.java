package app.player;

import android.content.Context;
import android.view.ViewGroup;

import tv.danmaku.biliplayer.demand.DemandPlayerView;

/**
 * The clip players' view: the demand player's layout with a cover that shows while the clip
 * loads.
 */
public class PlayerViewLayer extends DemandPlayerView {

    private PreloadCover preloadingCoverLayer;

    public PlayerViewLayer(Context context, int layoutResId, int controllerResId) {
        super(context, layoutResId, controllerResId);
    }

    public PreloadCover getPreloadingCoverLayer() {
        if (preloadingCoverLayer == null) {
            preloadingCoverLayer = new PreloadCover();
            preloadingCoverLayer.attach((ViewGroup) findViewById2(R.id.preloading_cover_holder));
        }
        return preloadingCoverLayer;
    }
}
