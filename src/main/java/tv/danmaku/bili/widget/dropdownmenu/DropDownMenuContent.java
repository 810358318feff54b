package tv.danmaku.bili.widget.dropdownmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** The options of the menu that a DropDownMenuHead has open, one row each; gone while none is open. */
public class DropDownMenuContent extends LinearLayout {

    interface OnOptionClickListener {
        void onOptionClick(int index);
    }

    public DropDownMenuContent(Context context) {
        this(context, null);
    }

    public DropDownMenuContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    void show(List<DropDownMenuItem> options, final OnOptionClickListener listener) {
        removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < options.size(); i++) {
            DropDownMenuItem option = options.get(i);
            TextView row = new TextView(getContext());
            row.setText(option.name);
            row.setSelected(option.selected);
            row.setPadding(padding, padding, padding, padding);
            final int index = i;
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOptionClick(index);
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setVisibility(VISIBLE);
    }

    void hide() {
        setVisibility(GONE);
        removeAllViews();
    }
}
