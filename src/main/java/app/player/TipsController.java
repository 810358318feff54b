package app.player;

import android.view.View;
import android.widget.TextView;

/**
 * A page's tips line over its content: a loading, empty, error or other message, tagged so that a
 * click on it tells which tips were shown.
 */
public class TipsController {

    public interface OnTipsClickListener {
        void onClick(View view);
    }

    private final TextView tipsView;

    public TipsController(View tipsView) {
        this.tipsView = (TextView) tipsView;
    }

    public void setListener(OnTipsClickListener listener) {
        tipsView.setOnClickListener(listener::onClick);
    }

    public void showTips(String message, String tag) {
        tipsView.setTag(tag);
        tipsView.setText(message);
        tipsView.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        showTips(tipsView.getContext().getString(R.string.mall_tips_loading), null);
    }

    public void showEmpty() {
        showTips(tipsView.getContext().getString(R.string.mall_tips_empty), null);
    }

    public void showMessage(String message) {
        showTips(message, null);
    }

    public void hideTips() {
        tipsView.setVisibility(View.GONE);
    }
}
