package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The tip beside the danmaku input for a user whose real name is not verified: a tap on the tip
 * closes it for good, a tap outside it only this time.
 */
public class RealNameTipPopup {

    private PopupWindow popup;

    public void showTip(View anchor, final TipDismissCallback callback) {
        dismissTip();
        Context context = anchor.getContext();
        TextView tip = new TextView(context);
        tip.setText(AppResources14.Strings.player_real_name_tip);
        tip.setTextColor(Color.WHITE);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        final PopupWindow window = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        final boolean[] forever = {false};
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forever[0] = true;
                window.dismiss();
            }
        });
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismissed(forever[0]);
                }
            }
        });
        popup = window;
        window.showAsDropDown(anchor);
    }

    public void dismissTip() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    public interface TipDismissCallback {
        /** forever: the user tapped the tip, which is not to show again. */
        void onDismissed(boolean forever);
    }
}
