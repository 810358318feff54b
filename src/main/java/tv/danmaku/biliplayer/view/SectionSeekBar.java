package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A SeekBar of whole sections: its progress is the selected section (0 to the section count), each
 * with a label and a tag (text or drawable) from its adapter, drawn under its tick. The listener
 * hears each section moved to (onDrag, from code too) and the one a drag lets go on
 * (onSectionChanged), the user's selection.
 */
public class SectionSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface SectionLabelAdapter {
        String getLabel(int sectionNum);

        Object getTag(int sectionNum);
    }

    public interface OnSectionChangedListener {
        void onDrag(int sectionNum, String label);

        void onSectionChanged(int sectionNum, String label);
    }

    private SectionLabelAdapter adapter;
    private OnSectionChangedListener listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor;
    private int selectedTextColor;
    private Drawable tickDrawable;
    private int tickWidth;
    private int labelPadding;

    public SectionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(0);
        super.setOnSeekBarChangeListener(this);
    }

    public void setAdapter(SectionLabelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setSectionCount(int count) {
        setMax(count);
    }

    public int getSection() {
        return getProgress();
    }

    public void setSelectedSection(int section) {
        setProgress(section);
    }

    public String getCurrentLabel() {
        return adapter != null ? adapter.getLabel(getProgress()) : String.valueOf(getProgress());
    }

    public void setOnSectionChangedListener(OnSectionChangedListener listener) {
        this.listener = listener;
    }

    public OnSectionChangedListener getOnSectionChangedListener() {
        return listener;
    }

    public void setTextSize(int unit, float size) {
        textPaint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setTickDrawable(Drawable drawable) {
        tickDrawable = drawable;
    }

    /** The tick's width and the gap between the bar and the tags below it. */
    public void setSectionPadding(int tickWidth, int labelPadding) {
        this.tickWidth = tickWidth;
        this.labelPadding = labelPadding;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) listener.onDrag(progress, getCurrentLabel());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onSectionChanged(getProgress(), getCurrentLabel());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        final int max = getMax();
        final int left = getPaddingLeft();
        final int width = getWidth() - left - getPaddingRight();
        final int centerY = getHeight() / 2;
        for (int i = 0; i <= max && max > 0; i++) {
            final int x = left + width * i / max;
            if (tickDrawable != null) {
                tickDrawable.setBounds(x - tickWidth / 2, centerY - tickWidth * 3, x + tickWidth - tickWidth / 2, centerY + tickWidth * 3);
                tickDrawable.draw(canvas);
            }
            Object tag = adapter != null ? adapter.getTag(i) : null;
            if (tag instanceof Drawable) {
                Drawable icon = (Drawable) tag;
                int w = icon.getIntrinsicWidth() / 2, h = icon.getIntrinsicHeight();
                icon.setBounds(x - w, centerY + labelPadding, x + w, centerY + labelPadding + h);
                icon.draw(canvas);
            } else if (tag != null) {
                textPaint.setColor(i == getProgress() ? selectedTextColor : textColor);
                String text = tag.toString();
                canvas.drawText(text, x - textPaint.measureText(text) / 2, centerY + labelPadding + textPaint.getTextSize(), textPaint);
            }
        }
        super.onDraw(canvas);
    }
}
