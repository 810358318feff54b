/*
 * Two-part number display: a number view and a unit view inflated from a layout. setText picks the
 * range and sets the unit visibility, unit text and color, and formatNumber repeats the same
 * thresholds to build the number string, so both always agree on the range.
 */
package com.bilibili.upper.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.player.PercentUtils;
import app.player.R;

import com.bilibili.magicasakura.widgets.TintLinearLayout;

public class FormatTextView extends TintLinearLayout {
    private TextView numberView;
    private TextView unitView;

    public FormatTextView(Context context) {
        super(context);
        init(context);
    }

    public FormatTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FormatTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.bili_app_layout_format_text, this, true);
        numberView = itemView.findViewById(R.id.tv_num);
        unitView = itemView.findViewById(R.id.tv_unit);
    }

    public void setText(long number) {
        // Negative values show a dash with no unit, and the text color is left unchanged.
        if (number < 0) {
            numberView.setText("-");
            unitView.setVisibility(View.GONE);
        } else if (number >= 100000000) {
            unitView.setVisibility(View.VISIBLE);
            unitView.setText("亿");
            numberView.setText(formatNumber(number));
            numberView.setTextColor(getResources().getColor(R.color.upper_theme_text_two_one));
        } else if (number >= 100000) {
            unitView.setVisibility(View.VISIBLE);
            unitView.setText("万");
            numberView.setText(formatNumber(number));
            numberView.setTextColor(getResources().getColor(R.color.upper_theme_text_two_one));
        } else {
            unitView.setVisibility(View.GONE);
            numberView.setText(formatNumber(number));
            numberView.setTextColor(getResources().getColor(R.color.upper_theme_text_two_one));
        }
    }

    private String formatNumber(long num) {
        String result;
        if (num < 0) {
            result = "-";
        } else if (num >= 100000000) {
            // PercentUtils does the scaling, with 10000000000 as the divisor here against 1000000
            // for the 万 range, and the result goes through trimTrailingZero.
            result = PercentUtils.trimTrailingZero(PercentUtils.percentage(num, 10000000000L)) + "";
        } else if (num >= 100000) {
            result = PercentUtils.trimTrailingZero(PercentUtils.percentage(num, 1000000)) + "";
        } else {
            // Below 100000 the digits are shown unscaled.
            result = String.valueOf(num);
        }
        return result;
    }
}
