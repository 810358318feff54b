/*
 * Looks up the reveal, placeholder, danmaku and ad container views under one content view when
 * constructed. It then offers two actions on them: hiding the play button together with both
 * placeholder layers, and measuring three of the layouts against a shared width.
 */
package app.player;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.ui.video.widgets.PlayButton;

public class PlayRevealHolder {
    private PlayButton playButton;
    private View placeholderForeground;
    private View upperAdContainer;
    private View placeholderBackground;
    private View playRevealLayout;
    private View danmakuLayout;

    public PlayRevealHolder(View contentView, PlayButton playButton) {
        this.playButton = playButton;
        this.playRevealLayout = contentView.findViewById(AppId.play_reveal_layout);
        this.placeholderForeground = contentView.findViewById(AppId.placeholder_foreground);
        this.placeholderBackground = contentView.findViewById(AppId.placeholder_background);
        this.danmakuLayout = contentView.findViewById(AppId.video_danmaku_layout);
        this.upperAdContainer = contentView.findViewById(AppId.upper_ad_container);
    }

    public void hidePlaceholder() {
        this.playButton.hide();
        this.placeholderBackground.setVisibility(View.GONE);
        this.placeholderForeground.setVisibility(View.GONE);
    }

    /**
     * Width is exact at the reveal layout's parent width and height is unspecified, so each view's
     * measured height becomes its natural content height for that width. Callers can then read it
     * from getMeasuredHeight. The reveal layout must already sit in a ViewGroup; before that
     * parent is laid out its width is 0. The danmaku layout and ad container are measured against
     * the reveal layout's parent width as well.
     */
    public void measureLayouts() {
        int parentWidth = ((ViewGroup)this.playRevealLayout.getParent()).getWidth();
        int widthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        this.playRevealLayout.measure(widthSpec, heightSpec);
        this.danmakuLayout.measure(widthSpec, heightSpec);
        this.upperAdContainer.measure(widthSpec, heightSpec);
    }
}
