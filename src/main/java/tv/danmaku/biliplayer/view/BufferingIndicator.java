/*
 * Shows and hides a buffering tip inside a container view handed in through setContainer. Until a
 * non-null container is set, show and hide do nothing and isShowing returns false.
 */
package tv.danmaku.biliplayer.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources14;

public class BufferingIndicator {

    private TextView tipsText;
    private ViewGroup container;

    public void setContainer(ViewGroup container) {
        if (container != null) {
            this.container = container;
            // A null container is ignored, so any earlier container and tip view stay in use.
            tipsText = (TextView) this.container.findViewById(AppResources14.Ids.buffering_tips);
        }
    }

    public void show() {
        if (container != null && container.getVisibility() != View.VISIBLE) {
            // The tip text is written again on every transition to visible.
            tipsText.setText(AppResources14.Strings.VideoView_buffering);
            container.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (container != null && container.getVisibility() == View.VISIBLE) {
            // GONE rather than INVISIBLE, so the hidden container takes no layout space.
            container.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }
}
