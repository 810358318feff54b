/*
 * Switches one container between overlay controllers chosen by type: type 3 gives the end
 * controller, type 4 the preview-notify controller, and any other type the inline mute controller.
 * Each controller is created on first request and then reused. Only one controller is attached at
 * a time, because the current one is detached before the requested one is attached and made
 * current. The inline controller is attached at construction and starts as the fallback that
 * hasControllers compares against.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.view.ViewGroup;

import app.player.OverlayController;
import app.player.ControllerProvider;

class ControllerSwitcher implements ControllerProvider {

    private PegasusEndController controller;
    private PreviewNotifyController danmakuController;
    private InlineMuteController inlineController;
    private OverlayController current, fallback;
    private ViewGroup container;

    /**
     * The inline controller attaches to the container right away, so the container is in use from
     * construction on.
     */
    public ControllerSwitcher(ViewGroup container) {
        this.container = container;
        inlineController = new InlineMuteController();
        inlineController.attach(this.container);
        current = inlineController;
        fallback = inlineController;
    }

    @Override
    public OverlayController getController() {
        return current;
    }

    @Override
    public OverlayController getControllerAt(int type) {
        OverlayController controller;
        switch (type) {
            case 3:
                if (this.controller == null) {
                    this.controller = new PegasusEndController();
                }
                controller = this.controller;
                if (current == null) {
                    fallback = controller;
                }
                break;
            case 4:
                if (danmakuController == null) {
                    danmakuController = new PreviewNotifyController();
                }
                controller = danmakuController;
                if (current == null) {
                    fallback = controller;
                }
                break;
            default:
                if (inlineController == null) {
                    inlineController = new InlineMuteController();
                }
                controller = inlineController;
                if (current == null) {
                    fallback = controller;
                }
                break;
        }

        // Detaching first keeps one controller in the container. If the requested controller is
        // already current and attached, it is detached and then attached again.
        if (current != null && current.isAttached()) {
            current.detach(container);
            current = null;
        }

        controller.attach(this.container);
        current = controller;
        return current;
    }

    @Override
    public boolean hasControllers() {
        // True while the current controller is the fallback, for example right after construction
        // or after a request with a type other than 3 or 4.
        return current == fallback;
    }
}
