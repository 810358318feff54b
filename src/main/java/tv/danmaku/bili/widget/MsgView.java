package tv.danmaku.bili.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.bilibili.magicasakura.widgets.TintTextView;

/**
 * A message-count badge: a text view on a filled rounded background, whose corners may be half of
 * its height (a pill), kept so as the view is resized.
 */
public class MsgView extends TintTextView {
    private final GradientDrawable background = new GradientDrawable();
    private boolean radiusHalfHeight;

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsRadiusHalfHeight(boolean radiusHalfHeight) {
        this.radiusHalfHeight = radiusHalfHeight;
        updateRadius();
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
        setBackgroundDrawable(background);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRadius();
    }

    private void updateRadius() {
        background.setCornerRadius(radiusHalfHeight ? getHeight() / 2f : 0f);
    }
}
