/*
 * Shows an icon loaded from a URL next to a countdown. A main-thread Handler updates the countdown
 * once a second, and the view hides itself when the count reaches zero. show restarts the
 * countdown from a given value, and stopCountDown removes pending ticks without hiding the view.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ResourceIds6;

import com.bilibili.lib.image.ImageLoader;

public class LiveBeatsView extends FrameLayout {

    ImageView icon;
    TextView countText;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int countDown;

    public LiveBeatsView(Context context) {
        super(context);
        init(context);
    }

    public LiveBeatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveBeatsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Inflated without a parent, so the layout root's own layout attributes are dropped and
        // addView gives it FrameLayout's default params.
        View root = LayoutInflater.from(context).inflate(ResourceIds6.layout.bili_view_live_beats_count, null);
        addView(root);
        icon = root.findViewById(ResourceIds6.id.storm_icon);
        countText = root.findViewById(ResourceIds6.id.storm_time);
    }

    /**
     * show does not change visibility, so a view hidden by an earlier countdown stays hidden.
     */
    public void show(String iconUrl, int initCount) {
        ImageLoader.getInstance().loadImageWithPlaceholder(iconUrl, icon, ResourceIds6.drawable.bili_default_image_tv);
        countDown = initCount;
        // Removing pending ticks first means a second call to show restarts one countdown instead
        // of running two chains that each decrement every second.
        handler.removeCallbacks(countDownTask);
        handler.post(countDownTask);
    }

    public void stopCountDown() {
        if (handler != null && countDownTask != null) {
            handler.removeCallbacks(countDownTask);
        }
    }

    // Ticks once per second; hides the view when the count reaches zero
    Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // The first tick runs immediately and decrements before displaying. With initCount 3
            // the text reads 2, 1, 0, and the view hides at 0. A fourth tick drops to -1 and
            // stops.
            countDown--;
            if (countDown < 0) {
                handler.removeCallbacks(countDownTask);
            } else {
                if (countDown == 0) {
                    setVisibility(GONE);
                }
                countText.setText(context.getString(ResourceIds6.string.live_storm_count_down, countDown));
                handler.postDelayed(this, 1000);
            }
        }
    };
}
