/*
 * Lazily inflates an error panel from a ViewStub and fills it for different load failures. Each
 * show method inflates on first use, applies one of three arrangements (text plus button, centered
 * button only, text only), then sets image, text and button. The arrangements write to the same
 * views and layout params, so each resets margins that the others set. Orientation and gravity
 * carry over from whatever ran before. The show methods set no visibility on the panel itself;
 * fadeIn, fadeOut and hide do. hide, isShowing, showLoading, fadeOut and setHeight never inflate.
 */
package app.player;

import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.danmaku.bili.AppResources.AnimationResources;
import tv.danmaku.bili.AppResources.AppDimen;
import tv.danmaku.bili.AppResources.AppDrawable;
import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.ColorRes2;
import tv.danmaku.bili.AppResources.StringRes2;

public final class VideoErrorView {
    private Resources resources;
    /**
     * Used for inflation and for height until the panel exists; after inflation it is only touched
     * by setHeight.
     */
    private ViewStub viewStub;
    /**
     * Stays null until the first inflation; the other fields are filled in the same step.
     */
    private LinearLayout errorLayout;
    private Button errorAction;
    private TextView errorText;
    private ImageView errorImage;
    private LinearLayout errorActionContainer;

    public VideoErrorView(ViewStub viewStub) {
        this.viewStub = viewStub;
    }

    private void inflateViews() {
        // A ViewStub can be inflated only once, since it removes itself from its parent, so this
        // guard keeps repeat calls from inflating again.
        if (errorLayout == null) {
            Log.d("VideoDetails.Error", "inflate error views");
            errorLayout = (LinearLayout) viewStub.inflate();
            // The inflated root must carry the error_layout id, otherwise an
            // IllegalArgumentException is thrown.
            if (errorLayout.getId() != AppId.error_layout) {
                throw new IllegalArgumentException("not suitable for this");
            }
            // Taken from the inflated view, so the arrangements and showInvalidTime can only use
            // it after inflation.
            resources = errorLayout.getResources();
            errorAction = (Button) errorLayout.findViewById(AppId.error_action);
            errorImage = (ImageView) errorLayout.findViewById(AppId.error_image);
            errorText = (TextView) errorLayout.findViewById(AppId.error_text);
            errorActionContainer = (LinearLayout) errorLayout.findViewById(AppId.error_action_container);
        }
    }

    public void hide() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        // False before inflation; INVISIBLE and GONE both count as not showing.
        return errorLayout != null && errorLayout.getVisibility() == View.VISIBLE;
    }

    public final void showNotFormal(View.OnClickListener onClickListener) {
        inflateViews();
        // The arrangement runs before the content because applyActionLayout writes a default text,
        // which the lines below replace.
        applyActionLayout();

        errorImage.setImageResource(AppDrawable.img_holder_error_style2);
        errorText.setText(StringRes2.video_load_error_not_formal);
        errorAction.setText(StringRes2.video_detail_goto_answer_question);
        errorAction.setOnClickListener(onClickListener);
    }

    public final void showLoginRequired(View.OnClickListener onClickListener) {
        inflateViews();
        applyCenteredLayout();

        errorImage.setImageResource(AppDrawable.img_tips_error_not_loin);
        errorAction.setText(StringRes2.video_detail_try_login);
        // applyCenteredLayout hides the text, and clearing it drops any message left by an earlier
        // show call.
        errorText.setText(null);
        errorAction.setOnClickListener(onClickListener);
    }

    public final void showLoadFailed(View.OnClickListener onClickListener) {
        inflateViews();
        applyActionLayout();

        errorImage.setImageResource(AppDrawable.img_holder_error_style2);
        errorText.setText(StringRes2.br_load_failed);
        errorAction.setText(StringRes2.br_reload);
        errorAction.setOnClickListener(onClickListener);
    }

    public final void showLoading() {
        // Acts only once inflated. The button stays disabled until applyActionLayout or
        // applyCenteredLayout re-enables it; applyTextLayout hides it without doing so.
        if (errorAction != null) {
            errorAction.setText(StringRes2.video_detail_loadding);
            errorAction.setEnabled(false);
        }
    }

    public final void showInvalidTime(View.OnClickListener onClickListener) {
        inflateViews();
        applyActionLayout();

        errorImage.setImageResource(AppDrawable.img_holder_error_style2);
        String first = resources.getString(StringRes2.br_load_failed);
        String second = resources.getString(StringRes2.video_load_error_invalid_time);
        // Example: if first has 4 characters and second 6, text has 11. Both spans cover indices 4
        // to 10, which are the line break plus the second line, so only the second line is
        // recolored and resized.
        String text = first + "\n" + second;
        ForegroundColorSpan firstColor = new ForegroundColorSpan(resources.getColor(ColorRes2.theme_color_primary));
        // The true flag makes the size 12 dp rather than 12 px.
        AbsoluteSizeSpan subTextSize = new AbsoluteSizeSpan((int) 12,  /* dip */true);
        SpannableString displayString = new SpannableString(text);
        // EXCLUSIVE_INCLUSIVE lets text appended at the end take on the same color and size.
        displayString.setSpan(firstColor, first.length(), text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        displayString.setSpan(subTextSize, first.length(), text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        errorText.setText(displayString);
        errorAction.setText(StringRes2.br_reload);
        errorAction.setOnClickListener(onClickListener);
    }

    public void show404() {
        inflateViews();
        // Text-only arrangement hides the button; clearing its text and listener keeps an earlier
        // action from surviving into a later arrangement.
        applyTextLayout();

        errorImage.setImageResource(AppDrawable.img_tips_error_not_foud);
        errorText.setText(StringRes2.video_load_error_404);
        errorAction.setText(null);
        errorAction.setOnClickListener(null);
    }

    public void showNoPermission() {
        inflateViews();
        applyTextLayout();

        errorImage.setImageResource(AppDrawable.img_tips_error_no_permission);
        errorText.setText(StringRes2.video_load_error_404);
        errorAction.setText(null);
        errorAction.setOnClickListener(null);
    }

    public void showUnsupported() {
        inflateViews();
        applyTextLayout();

        errorImage.setImageResource(AppDrawable.img_tips_error_no_permission);
        errorText.setText(StringRes2.video_load_error_unsupport);
        errorAction.setText(null);
        errorAction.setOnClickListener(null);
    }

    public void showRepeatOrder() {
        inflateViews();
        applyTextLayout();

        errorImage.setImageResource(AppDrawable.ic_movie_pay_order_error);
        errorText.setText(StringRes2.video_load_error_repeat);
        errorAction.setText(null);
        errorAction.setOnClickListener(null);
    }

    /**
     * Layout with text and button. The action container gets item_spacing as its left margin and
     * the button gets half of it on top, e.g. 15px gives 15 left and 7 top, since int division
     * rounds down. The button is made visible. Orientation and gravity stay as the previous
     * layout left them.
     */
    private void applyActionLayout() {
        errorText.setVisibility(View.VISIBLE);
        // A default that each caller of this arrangement replaces with its own text.
        errorText.setText(StringRes2.br_load_failed);
        errorAction.setEnabled(true);
        errorAction.setVisibility(View.VISIBLE);
        int margin = (int) resources.getDimension(AppDimen.item_spacing);
        MarginLayoutParams errorTextParams = (MarginLayoutParams) errorText.getLayoutParams();
        // Undoes the top margin that applyTextLayout puts on the text.
        errorTextParams.topMargin = 0;
        MarginLayoutParams actionLayoutParams = (MarginLayoutParams) errorActionContainer.getLayoutParams();
        actionLayoutParams.leftMargin = margin;
        MarginLayoutParams actionParams = (MarginLayoutParams) errorAction.getLayoutParams();
        actionParams.topMargin = margin / 2;
        // Changing fields of existing LayoutParams does not trigger a layout pass, so one is
        // requested here.
        errorActionContainer.requestLayout();
    }

    /**
     * The only arrangement that sets the root's gravity, centering the button alone in a vertical
     * root.
     */
    private void applyCenteredLayout() {
        errorText.setVisibility(View.GONE);
        errorAction.setEnabled(true);
        errorAction.setVisibility(View.VISIBLE);

        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);

        MarginLayoutParams containerParams = (MarginLayoutParams) errorActionContainer.getLayoutParams();
        // Clears the left margin applyActionLayout gives the container.
        containerParams.leftMargin = 0;

        MarginLayoutParams actionParams = (MarginLayoutParams) errorAction.getLayoutParams();
        // Clears the half-spacing top margin applyActionLayout gives the button.
        actionParams.topMargin = 0;

        MarginLayoutParams textParams = (MarginLayoutParams) errorText.getLayoutParams();
        textParams.topMargin = 0;
        errorActionContainer.requestLayout();
    }

    private void applyTextLayout() {
        errorText.setVisibility(View.VISIBLE);
        errorAction.setVisibility(View.GONE);
        int margin = (int) resources.getDimension(AppDimen.item_spacing);

        errorLayout.setOrientation(LinearLayout.VERTICAL);
        // Gravity is set on the container, not the root, so the root keeps whatever gravity an
        // earlier arrangement set.
        errorActionContainer.setGravity(Gravity.CENTER);

        MarginLayoutParams containerParams = (MarginLayoutParams) errorActionContainer.getLayoutParams();
        containerParams.leftMargin = 0;

        MarginLayoutParams actionParams = (MarginLayoutParams) errorAction.getLayoutParams();
        actionParams.topMargin = 0;

        MarginLayoutParams textParams = (MarginLayoutParams) errorText.getLayoutParams();
        // The only arrangement that gives the text a top margin, equal to item_spacing.
        textParams.topMargin = margin;
        errorActionContainer.requestLayout();
    }

    public Animation fadeIn() {
        inflateViews();
        // Any running animation is cleared before the panel is made visible, so nothing the
        // cleared animation does when it stops can undo the VISIBLE set next.
        errorLayout.clearAnimation();
        errorLayout.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(errorLayout.getContext(), AnimationResources.br_fade_in);
        errorLayout.startAnimation(anim);
        // Returned so callers can attach listeners or read its timing.
        return anim;
    }

    @Nullable
    public Animation fadeOut() {
        if (errorLayout == null) {
            // Returns null when the panel was never inflated, so callers must check before using
            // the animation.
            return null;
        }
        errorLayout.clearAnimation();

        Animation anim = AnimationUtils.loadAnimation(errorLayout.getContext(), AnimationResources.br_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Ensures the panel is drawn for the whole fade even if it was hidden when the
                // animation started.
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the panel from layout once the fade finishes.
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        errorLayout.startAnimation(anim);
        return anim;
    }

    public void setHeight(int height) {
        // ViewStub applies its own layout params to the view it inflates, so a height set before
        // inflation carries over to the panel.
        viewStub.getLayoutParams().height = height;
        viewStub.requestLayout();
        // After inflation the stub is no longer in the hierarchy, so the panel's own params must
        // be changed too.
        if (errorLayout != null) {
            errorLayout.getLayoutParams().height = height;
            errorLayout.requestLayout();
        }
    }
}
