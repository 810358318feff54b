/*
 * Frame layout that adds a back button on top of its inflated content and shows it only outside
 * the vertical thumbnail screen mode. The button is created in onFinishInflate, so it exists only
 * when the layout is inflated from XML, and setScreenMode relies on that. Clicks on the button go
 * to the back listener when one is set; a mode change updates visibility and requests a new
 * layout.
 */
package com.bilibili.norraria.listplayer.live.player;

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
     * Starts in vertical thumbnail mode, so the back button starts hidden.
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

        // 初始化返回键
        backButton = new ImageView(context);
        backButton.setId(R.id.back);
        backButton.setImageResource(R.drawable.ic_player_back);
        backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backButton.setBackgroundResource(R.drawable.titlebar_item_bg);
        backButton.setOnClickListener(this);
        updateBackButtonVisibility();
        // Button size and margin are given in dp and converted to pixels for this context.
        int size = (int) DensityUtil.dpToPx(context, 36);
        int margin = (int) DensityUtil.dpToPx(context, 12);
        // START with TOP gravity plus the margins pins the button to the top-left corner; only
        // leftMargin is set, not a start margin.
        LayoutParams layoutParams = new LayoutParams(size, size, Gravity.START | Gravity.TOP);
        layoutParams.leftMargin = margin;
        layoutParams.topMargin = margin;
        addView(backButton, layoutParams);
        // Run again after addView so the layout request covers the now-attached button.
        updateBackButtonVisibility();
    }

    @Override
    public void onClick(View v) {
        if (backClickListener != null) {
            backClickListener.onBackClick();
        }
    }

    public void setScreenMode(PlayerScreenMode mode) {
        // Also counts as changed when the previous mode was null; setting the same mode again
        // skips the update.
        final boolean changed = screenMode == null || !screenMode.equals(mode);
        screenMode = mode;
        if (changed) {
            updateBackButtonVisibility();
        }
    }

    private void updateBackButtonVisibility() {
        // Calling equals on the constant tolerates a null mode, which shows the button.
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

    public interface OnBackClickListener {
        void onBackClick();
    }
}
