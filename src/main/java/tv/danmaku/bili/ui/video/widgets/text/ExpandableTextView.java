package tv.danmaku.bili.ui.video.widgets.text;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text that shows its first lines (3) while retracted and all of it while expanded, each state
 * followed by its own label (ExpandDesc); with touch toggling a tap switches the state and the
 * listener hears it.
 */
public class ExpandableTextView extends TextView {
    private static final int RETRACTED_LINES = 3;

    /** The label after the text in one state, and the width it takes. */
    public abstract static class ExpandDesc {
        public abstract CharSequence getDescText();

        public abstract float getDescWidth(@Nullable Paint paint);
    }

    public interface ExpandStateListener {
        void onExpandStateChanged(boolean expanded);
    }

    /** The whole text that is shown. */
    public static class OriginText {
        final CharSequence text;

        public OriginText(CharSequence text) {
            this.text = text;
        }
    }

    private OriginText origin = new OriginText("");
    private ExpandDesc expandedDesc;
    private ExpandDesc retractedDesc;
    private ExpandStateListener listener;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableTouchToggle(boolean enable) {
        setOnClickListener(!enable ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
                if (listener != null) {
                    listener.onExpandStateChanged(expanded);
                }
            }
        });
    }

    public void setExpandListener(ExpandStateListener listener) {
        this.listener = listener;
    }

    public void setExpandedDesc(ExpandDesc desc) {
        expandedDesc = desc;
        show();
    }

    public void setRetractedDesc(ExpandDesc desc) {
        retractedDesc = desc;
        show();
    }

    public void setOriginText(OriginText text) {
        origin = text;
        show();
    }

    public void expand() {
        expanded = true;
        show();
    }

    public void collapse() {
        expanded = false;
        show();
    }

    private void show() {
        setMaxLines(expanded ? Integer.MAX_VALUE : RETRACTED_LINES);
        SpannableStringBuilder text = new SpannableStringBuilder(origin.text == null ? "" : origin.text);
        ExpandDesc desc = expanded ? expandedDesc : retractedDesc;
        if (desc != null) {
            text.append(desc.getDescText());
        }
        setText(text);
    }
}
