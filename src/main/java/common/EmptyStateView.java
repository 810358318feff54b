package common;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The state of a page whose content isn't there: loading (a progress), or a picture with a word
 * (empty, or an error) and, when a retry listener is set, a button that retries. Colours and
 * pictures are given as resources.
 */
public class EmptyStateView {

    public interface ClickListener {
        void onClick(View v);
    }

    private final Context context;
    private final LinearLayout root;
    private final ProgressBar progress;
    private final ImageView image;
    private final TextView text;
    private final Button button;

    public EmptyStateView(Context context) {
        this.context = context;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setClickable(true);
        progress = new ProgressBar(context);
        image = new ImageView(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        button = new Button(context);
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(progress, wrap);
        root.addView(image, new LinearLayout.LayoutParams(wrap));
        root.addView(text, new LinearLayout.LayoutParams(wrap));
        root.addView(button, new LinearLayout.LayoutParams(wrap));
        button.setVisibility(View.GONE);
        hide();
    }

    public View getView() {
        return root;
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    /** Loading shows the progress alone; otherwise the picture, the word and any retry button. */
    public void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        image.setVisibility(loading ? View.GONE : View.VISIBLE);
        text.setVisibility(loading ? View.GONE : View.VISIBLE);
        button.setVisibility(!loading && button.hasOnClickListeners() ? View.VISIBLE : View.GONE);
    }

    public void setText(CharSequence message) {
        text.setText(message);
    }

    public void setImage(int drawableRes) {
        image.setImageResource(drawableRes);
    }

    /** The picture shown in the image's place. */
    public void setPlaceholderImage(int drawableRes) {
        image.setImageResource(drawableRes);
    }

    public void setTextColor(int colorRes) {
        text.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    public void setTopMargin(int px) {
        root.setPadding(root.getPaddingLeft(), px, root.getPaddingRight(), root.getPaddingBottom());
    }

    public void setBottomMargin(int px) {
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), px);
    }

    public void setImageMarginTop(int px) {
        ((LinearLayout.LayoutParams) image.getLayoutParams()).topMargin = px;
        image.requestLayout();
    }

    public void setButtonText(int stringRes) {
        button.setText(stringRes);
    }

    public void setRetryListener(ClickListener listener) {
        button.setOnClickListener(listener == null ? null : listener::onClick);
        button.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    public void setBackgroundColor(int colorRes) {
        setRootBackgroundColor(colorRes);
    }

    public void setRootBackgroundColor(int colorRes) {
        root.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }
}
