/*
 * Shows one centred text toast over a FrameLayout root. The constructor inflates the toast layout
 * once, adds it hidden and caches its message TextView. showToast fills in the text, text size,
 * weight and background from the PlayerToast extras, picks a scale and makes the view visible, and
 * hideToast hides it again. When the activity is null or the root is not a FrameLayout, no view is
 * created and every method does nothing.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.ScalableToastView;
import tv.danmaku.biliplayer.features.toast2.ToastExtras;

public class ToastView extends ScalableToastView {
    private TextView messageView;
    private View toastView;
    protected FrameLayout.LayoutParams layoutParams;
    private FrameLayout container;

    public ToastView(Activity activity, ViewGroup root) {
        // Only a FrameLayout root is accepted, because the view is placed with
        // FrameLayout.LayoutParams and their gravity.
        if (activity != null && root instanceof FrameLayout) {
            container = (FrameLayout) root;
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int toastHeight = (int) DensityUtils8.scaleByDensity(activity, 44.0F);
            toastView = inflater.inflate(AppResources14.Layouts.bili_app_player_toast, container, false);
            // Wrap-content width, 44dp height, centred.
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, toastHeight);
            layoutParams.gravity = Gravity.CENTER;
            container.addView(toastView, layoutParams);
            if (toastView != null) {
                // INVISIBLE rather than GONE, so the view keeps its layout size while hidden.
                toastView.setVisibility(View.INVISIBLE);
                messageView = (TextView) toastView.findViewById(AppResources14.Ids.message);
            }

        }
    }

    public void showToast(PlayerToast msg, boolean needScale) {
        if (msg != null && toastView != null && messageView != null) {
            String title = ToastExtras.getTitle(msg);
            // A null or empty title leaves the current text, scale and visibility untouched.
            if (!TextUtils.isEmpty(title)) {
                // needScale shows the toast at 0.8 scale, otherwise at full size.
                if (needScale) {
                    this.setScale(0.8F);
                } else {
                    this.setScale(1.0F);
                }

                messageView.setText(title);
                int extraValue = msg.getExtraIntValue("extra_title_size");
                // setTextSize(float) is in sp; any value of 0 or less falls back to 14sp.
                if (extraValue > 0) {
                    messageView.setTextSize((float) extraValue);
                } else {
                    messageView.setTextSize(14.0F);
                }

                // The title is drawn in normal weight unless the extras mark it bold.
                messageView.getPaint().setFakeBoldText(ToastExtras.isTitleBold(msg, false));
                extraValue = msg.getExtraIntValue("extra_background_drawable_res_id");
                // A positive resource id replaces the background, otherwise the default rounded
                // black shape is used.
                if (extraValue > 0) {
                    toastView.setBackgroundResource(extraValue);
                } else {
                    toastView.setBackgroundResource(AppResources14.DrawableIds.shape_roundrect_player_black);
                }

                // The scale is applied before the view becomes visible, so it never shows at the
                // old size.
                this.refresh();
                toastView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideToast() {
        if (toastView != null && messageView != null) {
            // Stays INVISIBLE so the view keeps its place in the layout for the next showToast.
            toastView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void refresh() {
        if (toastView != null) {
            ViewCompat.setScaleX(toastView, scale);
            ViewCompat.setScaleY(toastView, scale);
        }

    }
}
