/*
 * Maps the ad player's layout onto the containers the player framework asks for. The player goes
 * into controller_view, the controller uses the root view, and the overlay, gesture and bottom
 * slots return null. The buffering indicator and the preload cover are created on first request,
 * bound to their holder views, and then reused.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import tv.danmaku.biliplayer.view.BufferingIndicator;
import tv.danmaku.biliplayer.view.GestureView;
import tv.danmaku.biliplayer.view.LayoutHolder;

public class AdPlayerLayer extends LayoutHolder {

    @Nullable
    private BufferingIndicator bufferingLayer;
    @Nullable
    private PreloadCoverView preloadCoverLayer;

    public AdPlayerLayer(Context context, int playerId, int layoutId) {
        super(context, playerId, layoutId);
    }

    @Override
    public ViewGroup getPlayerContainer() {
        return (ViewGroup) findViewById2(R.id.controller_view);
    }

    @Override
    public ViewGroup getOverlayContainer() {
        // Returning null here, as the gesture and bottom getters also do, gives the framework no
        // view for this slot.
        return null;
    }

    @Override
    public GestureView getGestureView() {
        return null;
    }

    @Override
    public ViewGroup getBottomContainer() {
        return null;
    }

    @Override
    public BufferingIndicator getBufferingView() {
        // Created on the first call and bound to buffering_group once; later calls return the same
        // indicator.
        if (bufferingLayer == null) {
            bufferingLayer = new BufferingIndicator();
            bufferingLayer.setContainer((ViewGroup) findViewById2(R.id.buffering_group));
        }
        return bufferingLayer;
    }

    public PreloadCoverView getPreloadCoverLayer() {
        if (preloadCoverLayer == null) {
            preloadCoverLayer = new PreloadCoverView();
            preloadCoverLayer.bindContainer((ViewGroup) findViewById2(R.id.preloading_cover_holder));
        }
        return preloadCoverLayer;
    }


    @Override
    public ViewGroup getControllerContainer() {
        return getRootView(null);
    }
}
