/*
 * A frame layout that adds its own back button in the top-start corner after inflation and shows
 * it only outside the vertical thumbnail mode. Clicks on the button go to the listener set by
 * setOnBackClickListener. setScreenMode updates the button only when the mode actually changes.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.DensityUtil;
import app.player.R;

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;

public class ScreenCompatLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Starts as VERTICAL_THUMB, so the button stays hidden until another mode is set.
     */
    private PlayerScreenMode screenMode = PlayerScreenMode.VERTICAL_THUMB;
    private ImageView backButton;

    private OnBackClickListener backClickListener;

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
        Context context = getContext();
        // The button exists only from inflation on; setScreenMode relies on it, so an instance
        // that is never inflated has no button to update.
        backButton = new ImageView(context);
        backButton.setId(R.id.back);
        backButton.setImageResource(R.drawable.ic_player_back);
        backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backButton.setBackgroundResource(R.drawable.titlebar_item_bg);
        backButton.setOnClickListener(this);

        updateBackButtonVisibility();

        // A 36 dp square with 12 dp left and top margins, converted to pixels for the current
        // density.
        int itemWidth = (int) DensityUtil.dpToPx(context, 36);
        int margin = (int) DensityUtil.dpToPx(context, 12);

        LayoutParams params = new LayoutParams(itemWidth, itemWidth, Gravity.START | Gravity.TOP);
        params.leftMargin = margin;
        params.topMargin = margin;
        addView(backButton, params);
        updateBackButtonVisibility();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no listener is set.
        if (backClickListener != null) {
            backClickListener.onBackClick();
        }
    }

    public void setScreenMode(PlayerScreenMode s) {
        // Counts as changed when the old mode is null or differs; VERTICAL_THUMB followed by
        // VERTICAL_THUMB is no change and skips the update.
        boolean changed = !(screenMode != null && screenMode.equals(s));
        screenMode = s;
        if (changed) {
            updateBackButtonVisibility();
        }
    }

    private void updateBackButtonVisibility() {
        if (PlayerScreenMode.VERTICAL_THUMB.equals(screenMode)) {
            backButton.setVisibility(GONE);
        } else {
            backButton.setVisibility(VISIBLE);
        }
        // A relayout follows each visibility update so the frame picks up the shown or removed
        // button.
        requestLayout();
    }

    public void setOnBackClickListener(OnBackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public interface OnBackClickListener {
        void onBackClick();
    }
}
