/*
 * A compound view made of an icon, a prompt text and a count label, styled from custom XML
 * attributes. The constructor reads resource ids, inflates the layout into itself and applies
 * them. setExpressState switches between a disabled icon with grey tint and the normal icon and
 * text colour. setSelected passes selection on to the icon and the prompt. playNumAnimation builds
 * one AnimatorSet on first use that floats the count upward while fading it, then hides it;
 * cancelAnimation stops that set.
 */
package tv.danmaku.bili.ui.video.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import app.player.ExpressInterpolator;
import app.player.ThemeUtils;

import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

import tv.danmaku.bili.AppResources;
import com.bilibili.bilibililive.uibase.widget.ForegroundRelativeLayout;

public class TagExpressView extends ForegroundRelativeLayout {
    /**
     * Created on the first playNumAnimation call and reused afterwards.
     */
    private AnimatorSet expressAnimatorSet;
    private TintTextView promptView;
    private TintTextView numView;
    private TintImageView iconView;
    private boolean expressSelected;
    private int disableIconRes;
    private int iconRes;
    private int textColorRes;

    public TagExpressView(Context context) {
        this(context, null);
    }

    public TagExpressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagExpressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A missing disabled icon or prompt attribute yields 0, while a missing icon or text
        // colour falls back to app defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.AppStyleable.TagExpressView);
        disableIconRes = a.getResourceId(AppResources.AppStyleable.TagExpressView_expressIconDisable, 0);
        int promptTextRes = a.getResourceId(AppResources.AppStyleable.TagExpressView_expressPrompt, 0);
        iconRes = a.getResourceId(AppResources.AppStyleable.TagExpressView_expressIcon, AppResources.AppDrawable.bili_default_image_tv);
        textColorRes = a.getResourceId(AppResources.AppStyleable.TagExpressView_expressTextColor, AppResources.ColorRes2.selector_tag_edit_dialog_text);
        a.recycle();
        initViews(promptTextRes, textColorRes, iconRes);
    }

    private void initViews(int promptTextRes, int textColorRes, int iconRes) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Because attachToRoot is true, the returned view is this layout, so the lookups below
        // find the inflated children.
        View layout = inflater.inflate(AppResources.LayoutRes2.bili_app_layout_express_view, this, true);
        numView = (TintTextView) layout.findViewById(AppResources.AppId.num);
        iconView = (TintImageView) layout.findViewById(AppResources.AppId.icon);
        iconView.setImageResource(iconRes);
        promptView = (TintTextView) layout.findViewById(AppResources.AppId.prompt);
        // A value of 0 means the attribute was absent, so the layout's own text is kept.
        if (promptTextRes != 0) {
            promptView.setText(promptTextRes);
        }
        promptView.setTextColorById(textColorRes);
        // The theme attribute is resolved to a drawable resource id before it is loaded as the
        // foreground.
        setForeground(getResources().getDrawable(ThemeUtils.resolveAttrResourceId(getContext(), AppResources.AppAttr.selectableItemBackground)));
    }

    public void setPrompt(@StringRes int resId, Object... formatArgs) {
        if (resId != 0) {
            // setPrompt(resId) with no extra arguments passes an empty array, not null, so it
            // still goes through getString formatting. Only an explicit null reaches the plain
            // setText branch, and a resId of 0 is ignored.
            if (formatArgs != null) {
                promptView.setText(getResources().getString(resId, formatArgs));
            } else {
                promptView.setText(resId);
            }
        }
    }

    public void setExpressState(boolean express, boolean forceEndState) {
        expressSelected = express;
        // Only the expressed branch sets the selection; in the disabled branch the selected state
        // keeps its previous value.
        if (!expressSelected) {
            iconView.setImageResource(disableIconRes);
            iconView.setImageTintList(AppResources.ColorRes2.daynight_color_dividing_line);
            promptView.setTextColor(getResources().getColor(AppResources.ColorRes2.daynight_color_dividing_line));
        } else {
            // A tint id of 0 clears the grey tint applied in the disabled branch.
            iconView.setImageTintList(0);
            iconView.setImageResource(iconRes);
            promptView.setTextColorById(textColorRes);
            setSelected(forceEndState);
        }
    }

    public boolean isExpressed() {
        return expressSelected;
    }

    public boolean isIconSelected() {
        return iconView.isSelected();
    }

    public void cancelAnimation() {
        if (expressAnimatorSet != null && expressAnimatorSet.isStarted()) {
            expressAnimatorSet.cancel();
        }
    }

    public void setOnViewClickListener(OnClickListener listener) {
        // A null listener is ignored, so an existing listener cannot be cleared this way. Clicks
        // are attached to the icon only.
        if (listener != null) {
            iconView.setOnClickListener(listener);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        iconView.setSelected(selected);
        promptView.setSelected(selected);
    }

    public void playNumAnimation() {
        numView.setVisibility(View.VISIBLE);
        // The offset is captured on the first call. With a top padding of 12px, the count moves
        // from 0 to -12 and fades from 1 to 0 over 600 ms, and later padding changes do not alter
        // it.
        if (expressAnimatorSet == null) {
            expressAnimatorSet = new AnimatorSet();
            ObjectAnimator numMove = ObjectAnimator.ofFloat(
                    numView, "translationY", 0f, -getPaddingTop()
            );
            ObjectAnimator numAlpha = ObjectAnimator.ofFloat(
                    numView, "alpha", 1.0f, 0f
            );
            expressAnimatorSet.play(numMove).with(numAlpha);
            expressAnimatorSet.setDuration(600);
            expressAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Both end and cancel hide the count, so it disappears however the animation
                    // stops.
                    numView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    numView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            expressAnimatorSet.setInterpolator(new ExpressInterpolator());
        }
        // A call while the set is running does not restart it; each new start begins again from
        // translation 0 and alpha 1.
        if (!expressAnimatorSet.isStarted()) {
            expressAnimatorSet.start();
        }
    }
}
