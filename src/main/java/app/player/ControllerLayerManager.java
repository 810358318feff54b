package app.player;

import android.util.SparseArray;
import android.view.ViewGroup;

import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;

/**
 * The clip players' controllers in their container, one at a time, each made once per index (0
 * the vertical thumb, 1 landscape, 2 vertical full screen). Which one depends on the player: a
 * card's clip (AspectRatioAware) shows the card's controls with their end view, a clip list
 * (ActivityCallback) the mini controls, the clip page (ClipPlayerFreeData) its portrait controls
 * and the landscape ones in landscape, any other clip player the plain clip controls.
 */
public class ControllerLayerManager implements ControllerProvider {

    private final ViewGroup container;
    private final PlayerDelegateHolder.Delegate delegate;
    private final SparseArray<OverlayController> controllers = new SparseArray<>();
    private OverlayController current;

    public ControllerLayerManager(ViewGroup container, PlayerDelegateHolder.Delegate delegate) {
        this.container = container;
        this.delegate = delegate;
        getControllerAt(0);
    }

    @Override
    public OverlayController getController() {
        return current;
    }

    @Override
    public OverlayController getControllerAt(int index) {
        OverlayController next = controllers.get(index);
        if (next == null) {
            next = createController(index);
            controllers.put(index, next);
        }
        if (next != current) {
            if (current != null && current.isAttached()) {
                current.detach(container);
            }
            next.attach(container);
            current = next;
        }
        return current;
    }

    private OverlayController createController(int index) {
        if (delegate instanceof AspectRatioAware) {
            return new ClipEndController();
        } else if (delegate instanceof ActivityCallback) {
            return new ClipMiniController();
        } else if (delegate instanceof ClipPlayerFreeData) {
            return index == 1 ? new ClipDetailController() : new ClipDetailControllerLayer();
        }
        return new ClipControllerLayer();
    }

    @Override
    public boolean hasControllers() {
        return current != null;
    }
}
