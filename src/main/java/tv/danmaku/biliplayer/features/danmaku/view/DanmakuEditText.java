package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The danmaku input's text field: while it holds text it shows a clear icon at its end, and a tap
 * on the icon empties it and tells the clear listener.
 */
public class DanmakuEditText extends AppCompatEditText {

    private Drawable clearDrawable;
    private int clearPadding;
    private OnTextClearListener clearListener;

    public DanmakuEditText(Context context) {
        super(context);
    }

    public DanmakuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The clear icon, with padding (px) between it and the text. */
    public void setClearDrawable(int drawableRes, int padding) {
        clearDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
        if (clearDrawable != null) {
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        clearPadding = padding;
        setCompoundDrawablePadding(padding);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    public void setOnTextClearListener(OnTextClearListener listener) {
        this.clearListener = listener;
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearDrawable != null && length() > 0 && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width() - clearPadding) {
            setText(null);
            if (clearListener != null) {
                clearListener.onTextClear();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnTextClearListener {
        void onTextClear();
    }
}
