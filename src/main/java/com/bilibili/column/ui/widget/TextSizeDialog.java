/*
 * A bottom sheet that holds a sectioned seek bar for choosing the text size. The constructor sets
 * the content and configures the bar. Callers then preselect a section and attach a listener for
 * changes.
 */
package com.bilibili.column.ui.widget;

import tv.danmaku.bili.ui.floatvideo.SectionedSeekBar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;

import app.ColumnRes;

import com.bilibili.column.helper.ColumnUtils;

public class TextSizeDialog extends BottomSheetDialog {
    private SectionedSeekBar seekBar;

    public TextSizeDialog(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setContentView(ColumnRes.LayoutRes2.bili_column_layout_column_text_size_change);
        seekBar = (SectionedSeekBar) getDelegate()
                .findViewById(ColumnRes.IdRes2.seek_bar);
        seekBar.setThumb(ColumnUtils.getDrawableCompat(ColumnRes.DrawableRes2.ic_rangebar_indicator));
        // Only section 1 gets a label, the string for the normal size; every other section shows
        // an empty label.
        seekBar.setAdapter(section -> section == 1 ?
                getContext().getString(ColumnRes.StringRes2.column_change_text_size_normal) :
                "");
    }

    /**
     * The call is ignored if the seek bar was not found; the position is passed through unchanged
     * as a section index.
     */
    public void selectSection(int textSizePosition) {
        if (seekBar != null) {
            seekBar.setSelectedSection(textSizePosition);
        }
    }

    /**
     * Unlike selectSection, this does not check for a missing seek bar.
     */
    public void setSectionChangedListener(SectionedSeekBar.OnSectionChangedListener listener) {
        seekBar.setOnSectionChangedListener(listener);
    }
}
