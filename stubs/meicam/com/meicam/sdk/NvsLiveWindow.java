package com.meicam.sdk;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in (see NvsObject): the view that shows a timeline. Nothing is drawn; it maps between its
 * own coordinates and the timeline's canonical ones (origin at the picture's centre, y up, in the
 * timeline's pixels).
 */
public class NvsLiveWindow extends View {
    NvsTimeline timeline;

    public NvsLiveWindow(Context context) {
        super(context);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float unit() {
        if (timeline == null || getWidth() == 0) return 1f;
        return timeline.getVideoRes().imageWidth / (float) getWidth();
    }

    public PointF mapViewToCanonical(PointF point) {
        float unit = unit();
        return new PointF((point.x - getWidth() / 2f) * unit, (getHeight() / 2f - point.y) * unit);
    }

    public PointF mapCanonicalToView(PointF point) {
        float unit = unit();
        return new PointF(point.x / unit + getWidth() / 2f, getHeight() / 2f - point.y / unit);
    }
}
