/*
 * Drives a SectionSeekBar whose sections carry text labels, optional numeric tick values, optional
 * range bounds and optional tags, and reports what the user picks. The label count sets the number
 * of sections; tick values turn a section into a Float, and range bounds let selectByValue find a
 * section when no tick matches exactly. Events from the seek bar go through one forwarding
 * listener, which first calls any listener the seek bar held when attachTo ran, then the selection
 * listener with the current tick value. setEnabled acts only after attachTo has supplied a
 * container.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import player.AppResources;

import tv.danmaku.biliplayer.view.SectionSeekBar;

class TicksSeekBarController {
    /**
     * Receives the section index, the tick text from the seek bar and the value from tickValues,
     * which is null when that section has no value.
     */
    interface OnSelectionListener {
        void onSelected(@NonNull TicksSeekBarController controller,
                        int section, @Nullable String tick, @Nullable Float value);
    }

    private SectionSeekBar seekBar;
    private SectionSeekBar.SectionLabelAdapter adapter;
    private String[] sectionLabels;
    private float[] tickValues;
    private float[] rangeBounds;
    private Object[] sectionTags;

    private SectionSeekBar.OnSectionChangedListener externalListener;
    private SectionSeekBar.OnSectionChangedListener sectionChangedListener;
    private OnSelectionListener selectionListener;
    private ViewGroup container;

    TicksSeekBarController(Context context) {
        seekBar = new SectionSeekBar(
                new ContextThemeWrapper(context, AppResources.Styles.BPlayer_TicksSeekBar_Pink),
                null, AppResources.Styles.BPlayer_TicksSeekBar_Pink);

        // The adapter reads the label and tag arrays each time it is asked, so it sees whatever
        // the setters stored last.
        adapter = new SectionSeekBar.SectionLabelAdapter() {
            @Override
            public String getLabel(int sectionNum) {
                // Without a label for the section the number itself is the text, e.g. section 3
                // with only two labels gives "3".
                return (sectionLabels != null && sectionNum < sectionLabels.length)
                        ? sectionLabels[sectionNum]
                        : String.valueOf(sectionNum);
            }

            @Override
            public Object getTag(int sectionNum) {
                // With no tags set the tag is the label; once tags are set, a section past the end
                // of the array gets null rather than its label.
                return sectionTags == null
                        ? getLabel(sectionNum)
                        : ((sectionNum < sectionTags.length) ? sectionTags[sectionNum] : null);
            }
        };
        seekBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
        // Both paddings go through dpToPx, so on density 1.5 they become 2 and 12 pixels.
        seekBar.setSectionPadding(dpToPx(seekBar.getContext(), 1.0f), dpToPx(seekBar.getContext(), 8.0f));
        seekBar.setAdapter(adapter);

        int textGray = context.getResources().getColor(AppResources.Colors.video_play_control_panel_text_gray);
        seekBar.setTextColor(textGray);
        seekBar.setSelectedTextColor(textGray);
        seekBar.setTickDrawable(new ColorDrawable(context.getResources().getColor(AppResources.Colors.video_play_control_panel_bg_gray)));
        seekBar.setSelected(true);

        sectionChangedListener = new SectionSeekBar.OnSectionChangedListener() {
            @Override
            public void onDrag(int sectionNum, String tick) {
                if (externalListener != null) externalListener.onDrag(sectionNum, tick);
            }

            @Override
            public void onSectionChanged(int sectionNum, String tick) {
                if (externalListener != null) externalListener.onSectionChanged(sectionNum, tick);
                if (selectionListener != null) {
                    // The value is looked up from the seek bar's current section at the time of
                    // the event, not from sectionNum.
                    selectionListener.onSelected(TicksSeekBarController.this, sectionNum, tick, getSelectedValue());
                }
            }
        };
        seekBar.setOnSectionChangedListener(sectionChangedListener);
    }

    public void setSectionLabels(String... labels) {
        sectionLabels = labels;
        // Five labels give a section count of four; null clears the labels and sets zero.
        seekBar.setSectionCount((labels != null) ? (labels.length - 1) : 0);
    }

    /**
     * Only stores the array; nothing on the seek bar changes until a value is looked up.
     */
    public void setTickValues(float... values) {
        tickValues = values;
    }

    public void setRangeBounds(float... bounds) {
        rangeBounds = bounds;
    }

    public void setSectionTags(Object... tags) {
        sectionTags = tags;
    }

    public void setSelectedSection(int section) {
        seekBar.setSelectedSection(section);
    }

    /**
     * An exact tick match wins over the ranges; the float comparison is exact, so 0.5f matches
     * only a tick of 0.5f. If nothing matches, the selection stays as it was.
     */
    public void selectByValue(float value) {
        Integer matchedSection = null;

        if (tickValues != null) {
            for (int i = 0; i < tickValues.length; i++) {
                if (tickValues[i] == value) {
                    matchedSection = i;
                    break;
                }
            }
        }
        // no exact tick: pick the first range between two adjacent bounds that holds the value
        if (matchedSection == null && rangeBounds != null) {
            // Each adjacent pair of bounds forms section i, in either ascending or descending
            // order. With bounds {0, 10, 20}, 15 gives section 1, while 10 sits in both pairs and
            // the first one, section 0, wins.
            for (int i = 0; i < rangeBounds.length - 1; i++) {
                if ((value <= rangeBounds[i] && value >= rangeBounds[i + 1])
                        || (value >= rangeBounds[i] && value <= rangeBounds[i + 1])) {
                    matchedSection = i;
                    break;
                }
            }
        }

        if (matchedSection != null) {
            setSelectedSection(matchedSection);
        }
    }

    @Nullable
    private Float getTickValue(int section) {
        // Null when no tick values are set or the section lies beyond the array.
        return (tickValues != null && section < tickValues.length) ? tickValues[section] : null;
    }

    public int getSelectedSection() {
        return seekBar.getSection();
    }

    public Float getSelectedValue() {
        return getTickValue(seekBar.getSection());
    }

    public void attachTo(ViewGroup container) {
        this.container = container;
        if (container != null) {
            // The seek bar fills the container.
            container.addView(seekBar, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Any other listener the seek bar holds at this point is kept, and the forwarding
            // listener calls it before the selection listener.
            SectionSeekBar.OnSectionChangedListener current = seekBar.getOnSectionChangedListener();
            // The check keeps the forwarding listener from being stored as its own external
            // listener, which would make it call itself.
            if (current != sectionChangedListener) externalListener = current;
        }
        // Reinstalled even when the container is null, so the forwarding listener is always the
        // one the seek bar holds.
        seekBar.setOnSectionChangedListener(sectionChangedListener);
    }

    public void setSelectionListener(@Nullable OnSelectionListener listener) {
        selectionListener = listener;
    }

    public void setEnabled(boolean enabled) {
        // Enables or disables the container rather than the seek bar, and does nothing before
        // attachTo.
        if (container != null) container.setEnabled(enabled);
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel.
        return (int) (dp * density + 0.5F);
    }
}
