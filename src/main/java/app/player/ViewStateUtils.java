/*
 * Switches a screen between its content and a status indicator made of an icon and an optional
 * tip. The empty, error and loading methods each hide the content, show the indicator and the icon
 * with the given drawable, and show the tip only when msg is non-empty. showLoadingState also
 * starts the icon's background if it is an AnimationDrawable, and stopLoadingState stops it and
 * shows the content again. Any view argument may be null and is then skipped.
 */
package app.player;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewStateUtils {

    /**
     * Takes the same steps as showErrorState, and only the meaning of the drawable passed in
     * differs.
     */
    public static void showEmptyState(@Nullable ViewGroup contentView,
                                      @Nullable ViewGroup indicator,
                                      @Nullable ImageView iconView,
                                      @Nullable TextView tipsView,
                                      @DrawableRes int emptyResId,
                                      String msg) {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }
        if (iconView != null) {
            // The drawable is set as the background, not as the image source, which is where the
            // loading variant looks for an animation.
            iconView.setBackgroundResource(emptyResId);
            iconView.setVisibility(View.VISIBLE);
        }
        if (tipsView != null) {
            // An empty or null msg hides any tip left by an earlier call, so stale text does not
            // stay visible.
            if (TextUtils.isEmpty(msg)) {
                tipsView.setVisibility(View.GONE);
            } else {
                tipsView.setText(msg);
                tipsView.setVisibility(View.VISIBLE);
            }
        }
    }


    public static void showErrorState(@Nullable ViewGroup contentView,
                                      @Nullable ViewGroup indicator,
                                      @Nullable ImageView iconView,
                                      @Nullable TextView tipsView,
                                      @DrawableRes int errorResId,
                                      String msg) {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }
        if (iconView != null) {
            iconView.setBackgroundResource(errorResId);
            iconView.setVisibility(View.VISIBLE);
        }
        if (tipsView != null) {
            if (TextUtils.isEmpty(msg)) {
                tipsView.setVisibility(View.GONE);
            } else {
                tipsView.setText(msg);
                tipsView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void showLoadingState(@Nullable ViewGroup contentView,
                                        @Nullable ViewGroup indicator,
                                        @Nullable ImageView iconView,
                                        @Nullable TextView tipsView,
                                        @DrawableRes int loadingResId,
                                        String msg) {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }
        if (iconView != null) {
            iconView.setBackgroundResource(loadingResId);
            iconView.setVisibility(View.VISIBLE);

            // getBackground is read after setBackgroundResource, so start acts on the drawable
            // just set. A plain drawable is shown without starting anything.
            Drawable background = iconView.getBackground();
            if (background instanceof AnimationDrawable)
                ((AnimationDrawable) background).start();
        }
        if (tipsView != null) {
            if (TextUtils.isEmpty(msg)) {
                tipsView.setVisibility(View.GONE);
            } else {
                tipsView.setText(msg);
                tipsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Undoes showLoadingState by making the content visible and hiding the icon and indicator. It
     * takes no tip view, so any tip keeps its current state.
     */
    public static void stopLoadingState(@Nullable ViewGroup contentView,
                                        @Nullable ViewGroup indicator,
                                        @Nullable ImageView iconView) {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (iconView != null) {
            Drawable background = iconView.getBackground();
            // The animation is stopped before the icon is hidden, matching the start in
            // showLoadingState.
            if (background instanceof AnimationDrawable)
                ((AnimationDrawable) background).stop();
            iconView.setVisibility(View.GONE);
        }
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
    }
}
