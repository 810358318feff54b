/*
 * A concrete input bar whose emoticon panel is a five-column grid of text emoticons taken from a
 * string array resource. Tapping an entry appends it to the edit field and notifies an optional
 * EmotionClickListener. The emoticon button hides the keyboard and then either hides the panel or
 * shows it after the base class delay. Any keyboard request hides the panel, so showing one closes
 * the other.
 */
package com.bilibili.bplus.privateletter.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.R;

public class InputBarNormal extends BaseInputBar {

    private EmotionClickListener emotionClickListener;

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
    protected void setupViews(Context context) {
        super.setupViews(context);
        // The grid is skipped in layout preview, where isInEditMode is true, so the panel stays
        // empty there; its height is 200dp converted to pixels.
        if (!isInEditMode()) {
            GridView gridView = new GridView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                            getResources().getDisplayMetrics()));

            emoticonPanel.addView(gridView, params);
            String[] emotions = context.getResources().getStringArray(R.array.emotions);
            gridView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emotions) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView textView = (TextView) super.getView(position, convertView, parent);
                    textView.setSingleLine();
                    textView.setPadding(0, 0, 0, 0);
                    textView.setGravity(Gravity.CENTER);
                    // Longer entries get smaller text so they fit on one line: a length of 9 or
                    // more gives 8sp, 7 or 8 gives 10sp, and 6 or less gives 12sp.
                    if (getItem(position).length() > 8) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                    } else if (getItem(position).length() > 6) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    }
                    return textView;
                }
            });
            gridView.setNumColumns(5);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The entry is appended at the end rather than at the cursor, and the cursor
                    // then moves to the end; the listener receives the grid position and the same
                    // string.
                    String emotion = (String) parent.getItemAtPosition(position);
                    editText.append(emotion);
                    editText.setSelection(editText.getText().length());
                    if (emotionClickListener != null) {
                        emotionClickListener.onEmotionClick(position, emotion);
                    }
                }
            });
        }
    }

    @Override
    protected void toggleEmoticonPanel() {
        hideKeyboard();
        if (isEmoticonPanelShown()) {
            hideEmoticonPanel();
        } else {
            showEmoticonPanelDelayed();
        }
    }

    /**
     * This runs on every focus gain or tap of the edit field through the base class listeners, so
     * the panel closes whenever the keyboard is requested.
     */
    @Override
    protected void showKeyboard() {
        super.showKeyboard();
        hideEmoticonPanel();
    }

    public void setOnEmotionItemClick(EmotionClickListener listener) {
        this.emotionClickListener = listener;
    }

    public interface EmotionClickListener {
        void onEmotionClick(int pos, String emotion);
    }
}
