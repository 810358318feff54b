/*
 * Text view that each constructor tags with the player danmaku-send id, so it can be located by
 * that id after inflation.
 */
package tv.danmaku.biliplayer.api.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.player.AppResources14.Ids;

public class PVDanmakuSendText extends AppCompatTextView {
    public PVDanmakuSendText(Context context) {
        super(context);
        initViewId();
    }

    public PVDanmakuSendText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewId();
    }

    public PVDanmakuSendText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewId();
    }

    /**
     * Runs after the superclass constructor, so an android:id from the layout is replaced by this
     * one.
     */
    private void initViewId() {
        setId(Ids.player_widget_danmaku_send);
    }
}
