package app.player;

import android.view.View;
import android.widget.TextView;

/**
 * A page's own tips view (a TextView): loading, empty and error words, its colours, and a click
 * that retries.
 */
public class TipsDelegate {

    private final TextView tipsView;

    public TipsDelegate(View tipsView) {
        this.tipsView = (TextView) tipsView;
    }

    public void showLoading() {
        tipsView.setText(R.string.mall_tips_loading);
    }

    public void showEmpty(String text) {
        tipsView.setText(text);
    }

    public void showError() {
        tipsView.setText(R.string.mall_tips_error);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        tipsView.setOnClickListener(listener);
    }

    public void setBackgroundColor(int colorRes) {
        tipsView.setBackgroundColor(UiUtils.getColor(colorRes));
    }

    public void setButtonBackground(int drawableRes) {
        tipsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawableRes);
    }

    public void setExtendTextColor(int colorRes) {
        tipsView.setTextColor(UiUtils.getColor(colorRes));
    }

    public void setEnabled(boolean enabled) {
        tipsView.setEnabled(enabled);
    }

    /** The tips' distance from the top, in dp. */
    public void setOffset(int offsetDp) {
        tipsView.setPadding(0, UiUtils.dp2px(tipsView.getContext(), offsetDp), 0, 0);
    }
}
