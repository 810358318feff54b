package tv.danmaku.bili.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The loading and empty view with a button under its tip, hidden until asked for.
 */
public class LoadingImageViewWButton extends LoadingImageView {
    private final Button button;

    public LoadingImageViewWButton(Context context) {
        this(context, null);
    }

    public LoadingImageViewWButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new Button(context);
        button.setVisibility(GONE);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        addView(button, params);
    }

    public void setButtonVisible(boolean visible) {
        button.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setButtonText(@StringRes int resId) {
        button.setText(resId);
    }

    public void setButtonBackground(@DrawableRes int resId) {
        button.setBackgroundResource(resId);
    }

    public void setButtonClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
