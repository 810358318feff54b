/*
 * Maps each player container role to a view id in the layout inflated by LayoutHolder. Every
 * getter except the buffering one looks its view up again on each call. The buffering indicator is
 * created on first request, attached to buffering_group, and reused after that.
 */
package tv.danmaku.biliplayer.demand;

import android.content.Context;
import android.view.ViewGroup;

import app.player.AppResources14.Ids;

import tv.danmaku.biliplayer.view.BufferingIndicator;
import tv.danmaku.biliplayer.view.GestureView;
import tv.danmaku.biliplayer.view.LayoutHolder;

public class DemandPlayerView extends LayoutHolder {
    private BufferingIndicator bufferingIndicator;

    public DemandPlayerView(Context context, int layoutResId, int controllerResId) {
        super(context, layoutResId, controllerResId);
    }

    @Override
    public ViewGroup getPlayerContainer() {
        return (ViewGroup) findViewById2(Ids.controller_view);
    }

    @Override
    public ViewGroup getOverlayContainer() {
        return (ViewGroup) findViewById2(Ids.danmaku_view);
    }

    @Override
    public GestureView getGestureView() {
        return (GestureView) findViewById2(Ids.controller_underlay);
    }

    @Override
    public ViewGroup getBottomContainer() {
        return (ViewGroup) findViewById2(Ids.vertically_bars_group);
    }

    /**
     * Lazy, one-time creation. Later calls return the same indicator without looking up
     * buffering_group again, so it stays bound to the container found on first use.
     */
    @Override
    public BufferingIndicator getBufferingView() {
        if (bufferingIndicator == null) {
            bufferingIndicator = new BufferingIndicator();
            bufferingIndicator
                    .setContainer((ViewGroup) findViewById2(Ids.buffering_group));
        }
        return bufferingIndicator;
    }

    @Override
    public ViewGroup getControllerContainer() {
        return (ViewGroup) findViewById2(Ids.controller_group);
    }
}
