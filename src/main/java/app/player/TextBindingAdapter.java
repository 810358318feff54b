package app.player;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * The text binding of the app's bindings: a view's text is set only when it changes, so that an
 * unchanged rebind keeps the view's selection and layout.
 */
public final class TextBindingAdapter {

    private TextBindingAdapter() {
    }

    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) {
            return;
        }
        if (text != null && TextUtils.equals(text.toString(), old.toString()) && !(text instanceof android.text.Spanned)) {
            return;
        }
        view.setText(text);
    }

    public static void bindText(TextView view, CharSequence text) {
        setText(view, text);
    }
}
