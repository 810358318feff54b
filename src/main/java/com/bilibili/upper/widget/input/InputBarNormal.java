/*
 * A concrete input bar whose emoticon panel is a five-column grid of text emoticons read from a
 * string array resource, and tapping one appends it to the edit field. The emoticon button always
 * hides the keyboard and then either hides the panel or shows it after a delay. Showing the
 * keyboard also hides the panel, so the focus, click and focusInput paths all close it.
 */
package com.bilibili.upper.widget.input;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.R;

public class InputBarNormal extends InputBarBase {

    public InputBarNormal(Context context) {
        super(context);
    }

    public InputBarNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputBarNormal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupViews(final Context context) {
        super.setupViews(context);

        // The grid is skipped in the layout editor preview.
        if (!isInEditMode()) {
            GridView emoticonGridView = new GridView(context);
            // A height of 200dp converted to pixels, e.g. 400 px at a density of 2.0.
            LinearLayout.LayoutParams emoticonViewPanelLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics())
            );
            emoticonPanel.addView(emoticonGridView, emoticonViewPanelLayoutParams);
            String[] emoticonEntries = context.getResources().getStringArray(R.array.emotions);
            ArrayAdapter<String> emoticonGridAdapter = new ArrayAdapter<String>(
                    context,
                    android.R.layout.simple_list_item_1,
                    emoticonEntries
            ) {
                @NonNull
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The cast holds because simple_list_item_1 has a TextView as its root, and
                    // super.getView reuses convertView and fills in the item text.
                    TextView tv = (TextView) super.getView(position, convertView, parent);
                    tv.setSingleLine();
                    tv.setPadding(0, 0, 0, 0);
                    tv.setGravity(Gravity.CENTER);
                    // Longer emoticons get a smaller text size
                    if (getItem(position).length() > 8) {
                        // A 7-character entry fails the first test and passes the second, so it
                        // gets 10sp; length counts UTF-16 chars.
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                    } else if (getItem(position).length() > 6) {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    } else {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    }
                    return tv;
                }
            };
            emoticonGridView.setAdapter(emoticonGridAdapter);
            emoticonGridView.setNumColumns(5);
            emoticonGridView.setOnItemClickListener((parent, view, position, id) -> {
                String emoticon = (String) parent.getItemAtPosition(position);
                // append always adds at the end of the text, wherever the cursor was.
                editText.append(emoticon);
                editText.setSelection(editText.getText().length()); // Move the cursor to the end
            });
        }
    }

    @Override
    protected void toggleEmoticonPanel() {
        // The keyboard is hidden in both branches, and the panel only appears once the delayed
        // post runs.
        hideKeyboard();
        if (isEmoticonPanelShown()) {
            hideEmoticonPanel();
        } else {
            showEmoticonPanelDelayed();
        }
    }

    @Override
    protected void showKeyboard() {
        super.showKeyboard();
        // The panel is hidden after the keyboard request is made.
        hideEmoticonPanel();
    }
}
