package tv.danmaku.biliplayer.view;

import android.view.View;

import tv.danmaku.biliplayer.features.danmaku.DanmakuStyle;

/**
 * Input panels report sends and input show/hide to one listener.
 */
public abstract class BasePanel {

    public interface PanelListener {

        void onSendDanmaku(DanmakuStyle style);

        void onInputShown();

        void onInputHidden();
    }

    /**
     * This is null until setListener is called, so subclasses must check it before calling.
     */
    protected PanelListener listener;


    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    /**
     * Handle an input action.
     *
     * @param v      the view which received the action event
     * @param action the action
     */
    public abstract void onAction(View v, String action, boolean source);

    public abstract void dismiss();
}
