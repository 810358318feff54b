/*
 * Inflates an error panel from a ViewStub on first use and shows it with a fade-in, offering a
 * reload button. Pressing the button fades the panel out and runs the caller's reload only after
 * the fade-out's duration has passed. Each public method first calls ensureInflated; the private
 * binding and fade-in helpers rely on the view fields it sets. Texts, image, margins and the click
 * listener are rebound on every showError, so repeated calls reset the panel to the same state.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PackageAdapter {

    private LinearLayout container;
    private Context context;
    private ImageView errorImage;
    private TextView errorText;
    private Button errorAction;
    private LinearLayout errorActionContainer;
    private ViewStub viewStub;

    public PackageAdapter(Context context, ViewStub viewStub) {
        // Only the application context is kept; it is used only to load animations and dimension
        // resources.
        this.context = context.getApplicationContext();
        this.viewStub = viewStub;
    }

    /**
     * A null reload is allowed: the button then only fades the panel out.
     */
    public void showError(final Runnable reload) {
        ensureInflated();
        bindErrorContent(new Runnable() {
            @Override
            public void run() {
                Animation animation = fadeOut();
                // Waiting for the animation's duration lets the fade-out play before the reload
                // work starts.
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (reload != null) {
                            reload.run();
                        }
                    }
                }, animation.getDuration());
            }
        });
        fadeIn();
    }

    @NonNull
    public Animation fadeOut() {
        ensureInflated();
        // Cancels any fade still running on the panel before starting this one.
        container.clearAnimation();
        final Animation animation = AnimationUtils.loadAnimation(context, Res.AnimIds.live_video_clip_fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visible during the fade and GONE once it ends, so a faded-out panel no longer
                // takes layout space or touches.
                container.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(animation);
        return animation;
    }

    @NonNull
    public void hide() {
        ensureInflated();
        // Hides at once without animation, unlike fadeOut.
        container.setVisibility(View.GONE);
    }

    private void ensureInflated() {
        // Inflation happens at most once: errorActionContainer is set from the inflated view, and
        // a stub already removed from its parent is skipped, which leaves every view field null if
        // the stub was inflated elsewhere.
        if (errorActionContainer == null && viewStub.getParent() != null) {
            View view = viewStub.inflate();
            container = (LinearLayout) view.findViewById(Res.Ids.error_layout);
            errorImage = (ImageView) view.findViewById(Res.Ids.error_image);
            errorText = (TextView) view.findViewById(Res.Ids.error_text);
            errorAction = (Button) view.findViewById(Res.Ids.error_action);
            errorActionContainer = (LinearLayout) view.findViewById(Res.Ids.error_action_container);
            // Drops any background the inflated layout declares, so the panel has none of its own.
            container.setBackgroundDrawable(null);
        }
    }

    private void bindErrorContent(final Runnable reload) {
        resetLayoutMargins();
        // The same error image, message and reload label are used on every call.
        errorImage.setImageResource(Res.DrawableIds.img_tips_error_load_error);
        errorText.setText(Res.StringIds.video_load_error_failed);
        errorAction.setText(Res.StringIds.reload);
        errorAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reload != null) {
                    reload.run();
                }
            }
        });
    }

    /**
     * Restores the default look: text visible at zero top margin, action enabled, action container
     * indented by item_spacing and the button pushed down by half of it; a 16px spacing gives left
     * margin 16 and top margin 8.
     */
    private void resetLayoutMargins() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(Res.StringIds.video_load_error_failed);
        errorAction.setEnabled(true);
        final int marginGap = (int) context.getResources().getDimension(Res.DimenIds.item_spacing);
        ((ViewGroup.MarginLayoutParams) errorText.getLayoutParams()).topMargin = 0;
        ((ViewGroup.MarginLayoutParams) errorActionContainer.getLayoutParams()).leftMargin = marginGap;
        ((ViewGroup.MarginLayoutParams) errorAction.getLayoutParams()).topMargin = marginGap / 2;
        // The margins were changed on the existing params objects without setLayoutParams, so a
        // layout pass must be requested for them to take effect.
        errorActionContainer.requestLayout();
    }


    private Animation fadeIn() {
        container.clearAnimation();
        // Made visible before animating, since a GONE view would not show the fade-in.
        container.setVisibility(View.VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(context, Res.AnimIds.live_video_clip_fade_in);
        container.startAnimation(animation);
        return animation;
    }
}
