package tv.danmaku.bili.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** An avatar with its verify mark and a short label (a co-creator's role) over its top edge. */
public class VerifyAvatarWithTopLabel extends VerifyAvatarFrameLayout {
    private final TextView label;

    public VerifyAvatarWithTopLabel(Context context) {
        this(context, null);
    }

    public VerifyAvatarWithTopLabel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        label.setMaxLines(1);
        label.setVisibility(View.GONE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /** An empty label hides it. */
    public void setLabel(@Nullable CharSequence text) {
        label.setText(text);
        label.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setTopLabelBackgroundRes(@DrawableRes int res) {
        label.setBackgroundResource(res);
    }
}
