package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.features.seek.ThumbnailInfo;

/**
 * The player's seek bar with the video's high-energy parts on it: a tap on the bar reports the
 * part under it (or null outside every part) to the tap listener.
 */
public class HighEnergySeekBar extends PlayerSeekBar {

    public interface EnergeticPartTapListener {
        void onEnergeticPartTap(View v, @Nullable EnergeticSegment part);
    }

    /** One part: its bounds in ms within a video of the given duration. */
    public static class EnergeticSegment {
        private final int duration;
        private final int from;
        private final int to;
        private final ThumbnailInfo.EnergeticPoint point;

        public EnergeticSegment(int duration, int from, int to, ThumbnailInfo.EnergeticPoint point) {
            this.duration = duration;
            this.from = from;
            this.to = to;
            this.point = point;
        }

        public ThumbnailInfo.EnergeticPoint getPoint() {
            return point;
        }

        boolean contains(float fraction) {
            return duration > 0 && fraction * duration >= from && fraction * duration <= to;
        }
    }

    private final List<EnergeticSegment> parts = new ArrayList<>();
    private EnergeticPartTapListener tapListener;

    public HighEnergySeekBar(Context context) {
        super(context);
    }

    public HighEnergySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighEnergySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEnergeticParts(List<EnergeticSegment> parts) {
        this.parts.clear();
        this.parts.addAll(parts);
        invalidate();
    }

    public void clearEnergeticParts() {
        setEnergeticParts(new ArrayList<>());
    }

    public void setOnEnergeticPartTapListener(EnergeticPartTapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && tapListener != null && !parts.isEmpty()) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            float fraction = width > 0 ? (event.getX() - getPaddingLeft()) / width : 0f;
            EnergeticSegment tapped = null;
            for (EnergeticSegment part : parts) {
                if (part.contains(fraction)) {
                    tapped = part;
                    break;
                }
            }
            tapListener.onEnergeticPartTap(this, tapped);
        }
        return super.onTouchEvent(event);
    }
}
