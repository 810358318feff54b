package tv.danmaku.bili.ui.floatvideo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar that stops only on its sections (0..max, android:max in the layout), with each
 * section's label from the adapter under it. Moving to another section tells the listener.
 */
public class SectionedSeekBar extends LinearLayout {

    public interface OnSectionChangedListener {
        void onSectionChanged(int index);
    }

    public interface Adapter {
        String getLabel(int index);
    }

    private final SeekBar seekBar;
    private final LinearLayout labels;
    private OnSectionChangedListener listener;

    public SectionedSeekBar(Context context) {
        this(context, null);
    }

    public SectionedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        seekBar = new SeekBar(context, attrs);
        seekBar.setId(NO_ID);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        labels = new LinearLayout(context);
        addView(labels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onSectionChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setThumb(Drawable thumb) {
        seekBar.setThumb(thumb);
    }

    public void setSelectedSection(int index) {
        seekBar.setProgress(index);
    }

    public int getSelectedSection() {
        return seekBar.getProgress();
    }

    public void setOnSectionChangedListener(OnSectionChangedListener listener) {
        this.listener = listener;
    }

    public void setAdapter(Adapter adapter) {
        labels.removeAllViews();
        int count = seekBar.getMax() + 1;
        for (int i = 0; i < count; i++) {
            TextView label = new TextView(getContext());
            label.setText(adapter.getLabel(i));
            label.setGravity(i == 0 ? Gravity.START : i == count - 1 ? Gravity.END : Gravity.CENTER_HORIZONTAL);
            labels.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
