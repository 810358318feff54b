/*
 * Keeps one overlay controller attached to a single container and switches it by index: 0 gives a
 * vertical demand controller, 1 a landscape one, and 2 a view built from the layout id at position
 * 2. Each controller is created on first request and reused afterwards. Every switch detaches the
 * current widget if it is attached, then attaches the chosen one and makes it current.
 * defaultWidget records whatever was chosen while no widget was current, and hasControllers
 * compares the current widget against it.
 */
package tv.danmaku.biliplayer.context.controller;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

import app.player.ControllerProvider;
import app.player.OverlayController;

public class ControllerWidgetSwitcher implements ControllerProvider {
    private ViewGroup container;
    @LayoutRes
    private int[] layoutIds;
    private OverlayController defaultWidget;
    private OverlayController currentWidget;

    private DemandVerticalController demandController;
    private DemandLandscapeController secondaryController;
    private PlayerControllerView layoutController;

    public ControllerWidgetSwitcher(ViewGroup container, int[] layoutIds) {
        this.container = container;
        this.layoutIds = layoutIds;
    }

    @Override
    public OverlayController getController() {
        return currentWidget;
    }

    @Override
    public OverlayController getControllerAt(int index) {
        // The resolved id is only used for index 2; for any index outside layoutIds it is 0.
        @LayoutRes
        int layoutId = resolveLayoutId(index);
        OverlayController newWidget = null;
        if (index == 0) {
            if (demandController == null) {
                demandController = new DemandVerticalController();
            }

            newWidget = demandController;
            if (currentWidget == null) {
                defaultWidget = newWidget;
            }
        } else if (index == 1) {
            if (secondaryController == null) {
                secondaryController = new DemandLandscapeController();
            }
            newWidget = secondaryController;
            if (currentWidget == null) {
                defaultWidget = newWidget;
            }
        } else if (index == 2) {
            if (layoutController == null) {
                layoutController = new PlayerControllerView(layoutId);
            }
            newWidget = layoutController;
            if (currentWidget == null) {
                defaultWidget = newWidget;
            }
        }

        // This runs for any index, including unknown ones, so index 5 with an attached widget
        // detaches it and returns null. Asking for the index that is already current detaches the
        // widget and then attaches it again.
        if (currentWidget != null && currentWidget.isAttached()) {
            currentWidget.detach(container);
            currentWidget = null;
        }

        if (newWidget != null) {
            newWidget.attach(container);
            currentWidget = newWidget;
        }

        return currentWidget;
    }

    @LayoutRes
    private int resolveLayoutId(int index) {
        // Null arrays and out-of-range indexes fall back to 0 instead of throwing, e.g. index 2
        // with a two-element array gives 0.
        if (layoutIds == null || index >= layoutIds.length || index < 0) {
            return 0;
        }
        return layoutIds[index];
    }

    @Override
    public boolean hasControllers() {
        // Also true when both are null before any switch, and false once a controller other than
        // the recorded default is current.
        boolean hasController = currentWidget == defaultWidget;
        return hasController;
    }
}
