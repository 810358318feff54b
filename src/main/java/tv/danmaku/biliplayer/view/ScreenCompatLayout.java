/*
 * A FrameLayout that adds its own back button in onFinishInflate, placed at top-start as a 36dp
 * square with 12dp top and left margins. The button is hidden in VERTICAL_THUMB mode and shown in
 * any other mode, and its clicks go to OnBackClickListener. The mode can be set before or after
 * inflation, since updateBackButton is also run once the button exists.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.AppResources14;
import app.player.DensityUtils8;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;

public class ScreenCompatLayout extends FrameLayout implements View.OnClickListener {
    private ImageView backButton;

    private OnBackClickListener backClickListener;
    /**
     * Starts in VERTICAL_THUMB, so the back button starts hidden.
     */
    private PlayerScreenMode screenMode = PlayerScreenMode.VERTICAL_THUMB;

    public interface OnBackClickListener {
        void onBackClicked();
    }

    public ScreenCompatLayout(Context context) {
        super(context);
    }

    public ScreenCompatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenCompatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScreenCompatLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final Context context = getContext();
        // The button exists only from this point on. updateBackButton does nothing before that, so a
        // mode set earlier is applied by the calls below.
        backButton = new ImageView(context);
        backButton.setId(AppResources14.Ids.back);
        backButton.setImageResource(AppResources14.DrawableIds.ic_player_back);
        backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backButton.setBackgroundResource(AppResources14.DrawableIds.titlebar_item_bg);
        backButton.setOnClickListener(this);
        updateBackButton();

        // Despite the name, this 36dp value is used as both the width and the height of the
        // button.
        final int paddingPx = (int) DensityUtils8.scaleByDensity(context, 36.0F);
        final int leftMarginPx = (int) DensityUtils8.scaleByDensity(context, 12.0F);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(paddingPx, paddingPx, Gravity.TOP | Gravity.START);
        // The same 12dp is applied to both the left and top margins.
        layoutParams.leftMargin = layoutParams.topMargin = leftMarginPx;

        addView(backButton, layoutParams);
        updateBackButton();
    }

    @Override
    public void onClick(View v) {
        // Does nothing until a listener is set.
        if (backClickListener != null) {
            backClickListener.onBackClicked();
        }
    }

    public void setScreenMode(PlayerScreenMode mode) {
        // A null current mode counts as changed; setting the same mode again skips the update.
        boolean modeChanged = screenMode == null || !screenMode.equals(mode);
        this.screenMode = mode;
        if (modeChanged) {
            updateBackButton();
        }
    }

    private void updateBackButton() {
        if (backButton == null) {
            return;
        }
        // Any other mode, including null, shows the button.
        if (PlayerScreenMode.VERTICAL_THUMB.equals(screenMode)) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        requestLayout();
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.backClickListener = listener;
    }
}
