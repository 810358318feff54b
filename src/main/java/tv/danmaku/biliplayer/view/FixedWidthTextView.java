package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * Skips relayout when new text keeps the same length and still fits the width.
 */
public class FixedWidthTextView extends AppCompatTextView {

    @Override
    public void requestLayout() {
        // needsLayout is only false while a setText whose new text needs no relayout is running,
        // so only that setText's layout request is dropped.
        if(needsLayout) {
            super.requestLayout();
        }
    }

    private boolean needsLayout = true;
    private CharSequence text;

    public FixedWidthTextView(Context context) {
        super(context);
    }

    public FixedWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedWidthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Needs layout if old text differs in length from new text
        needsLayout = (this.text == null || text == null || this.text.length() != text.length());
        this.text = text;

        // Or if the width of new text doesn't fit into view
        TextPaint paint = getPaint();

        if(!needsLayout && text != null && paint != null) {
            needsLayout = paint.measureText(text, 0, text.length())
                    > getMeasuredWidth()
                    - getPaddingLeft()
                    - getPaddingRight();
        }

        super.setText(text, type);
        needsLayout = true;
    }
}
