/*
 * Shows a paid-movie toast with a title and an action label, then, when driven through the
 * AnimatorHost methods, switches to a single highlighted label. While it does so, its width is
 * animated from the current width to that label's measured width. bind resets the view to its
 * starting look, because a reused holder may still carry the visibility, background and width that
 * an animation changed. The final background and action color come from toast extras and are kept
 * in fields for removeAnimator.
 */
package app.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.base.BiliContext;

import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.ToastExtras;

public class PayMovieToastHolder extends ToastViewHolder implements AnimatorHost {
    public static PayMovieToastHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_player_toast_message_pay_movie, parent, false);
        return new PayMovieToastHolder(view);
    }

    private TextView titleView;
    private TextView actionView;
    private TextView yellowView;

    /**
     * Both fields change only when a toast supplies a positive resource id, so values from an
     * earlier bind carry over; the color starts as white and the background as 0.
     */
    private int finalActionTextColor;
    private int finalBackgroundRes;

    private PayMovieToastHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.title);
        this.actionView = (TextView) itemView.findViewById(R.id.action);
        this.yellowView = (TextView) itemView.findViewById(R.id.yellow);

        this.finalActionTextColor = R.color.white;
    }

    @Override public void bind(PlayerToast toast, ToastBindContext bindContext) {
        itemView.animate().cancel();

        int finalBg = toast.getExtraIntValue("extra_background_final_drawable_res_id");
        if (finalBg > 0) {
            finalBackgroundRes = finalBg;
        }

        int finalColorId = toast.getExtraIntValue("extra_final_action_text_color_res_id");
        if (finalColorId > 0) {
            finalActionTextColor = finalColorId;
        }

        // Without a positive id, both labels keep whatever color they already have.
        int colorId = toast.getExtraIntValue("extra_action_text_color_res_id");
        if (colorId > 0) {
            actionView.setTextColor(itemView.getResources().getColor(colorId));
            yellowView.setTextColor(itemView.getResources().getColor(colorId));
        }

        final String title = ToastExtras.getTitle(toast);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);

        final String action = ToastExtras.getActionText(toast);
        actionView.setText(action);
        actionView.setVisibility(View.VISIBLE);

        // The highlighted label carries the same action text but stays hidden until addAnimator
        // swaps it in for the title and action views.
        yellowView.setText(action);
        yellowView.setVisibility(View.GONE);

        itemView.setBackgroundResource(R.drawable.shape_roundrect_player_black);

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // This undoes the fixed width the animator left on the reused view.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.setLayoutParams(layoutParams);

        itemView.setOnClickListener(v -> {
            PlayerToast.ToastActionListener l = toast.clickListener;
            if (l != null) {
                l.onAction(1);
            }
        });
    }

    @Override public ValueAnimator getAnimator() {
        // The target width is the measured action text plus a padding of 36 scaled by DensityUtils
        // for the screen density; when no paint is available, a fixed 110 scaled the same way is
        // used instead.
        TextPaint paint = yellowView.getPaint();
        int maxWidth;
        if (paint == null) {
            maxWidth =
                    (int) DensityUtils.scaleByDensity(BiliContext.application(), 110.0F);
        } else {
            maxWidth = (int) paint.measureText(yellowView.getText().toString())
                    + (int) DensityUtils.scaleByDensity(BiliContext.application(), 36.0F);// padding
        }

        return ValueAnimator.ofInt(itemView.getWidth(), maxWidth);
    }

    @Override public void setAnimator(ValueAnimator animator) {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Each call pins the layout width to the animator's current int value, so the item view
        // takes whatever width the animation has reached.
        layoutParams.width = (int) animator.getAnimatedValue();
        itemView.setLayoutParams(layoutParams);
    }

    @Override public void addAnimator(final Animator animator) {
        titleView.setVisibility(View.GONE);
        actionView.setVisibility(View.GONE);
        yellowView.setVisibility(View.VISIBLE);
    }

    @Override public void removeAnimator(final Animator animator) {
        // A final background id of 0 clears the background; the label color is resolved through
        // the application's resources, not the view's.
        itemView.setBackgroundResource(finalBackgroundRes > 0 ? finalBackgroundRes : 0);
        yellowView.setTextColor(BiliContext.application().getResources().getColor(finalActionTextColor));
    }

    @Override public long getDuration() {
        return 300L;
    }
}
