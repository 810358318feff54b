/*
 * Shows a full-width popup under a given parent view with the like-count tips text. When both a
 * rule label and a rule URL are present, it appends a clickable white, underlined link and an
 * arrow icon, and the link opens that URL in the web activity. The popup and its views are created
 * once and reused, and a show call while the popup is up does nothing. The arrow view inside the
 * popup is placed under the centre of the anchor view after the anchor has been laid out.
 */
package tv.danmaku.bili.ui.author;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.SpannableHelper;

import com.bilibili.lib.router.Router;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.ViewUtils;
import tv.danmaku.bili.ui.author.api.BiliMemberCard;

public class LikeTipsBubble {
    /**
     * Popup and its child views are null until the first show call creates them.
     */
    private Context context;
    private PopupWindow tipsPopup;
    private TextView tipsText;
    private ImageView anchorView;

    LikeTipsBubble(Context context) {
        this.context = context;
    }

    public void show(@NonNull View parent, @NonNull final BiliMemberCard.UserLike userLike, @NonNull final View anchor) {
        // Inflates only on the first call; later calls reuse the same popup and views.
        if (tipsPopup == null) {
            View tipsView = LayoutInflater.from(context).inflate(R.layout.bili_app_layout_author_space_like_tips_bubble, null);
            tipsPopup = new PopupWindow(tipsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable, outside-touchable and a transparent background let a tap outside the
            // popup dismiss it.
            tipsPopup.setFocusable(true);
            tipsPopup.setOutsideTouchable(true);
            tipsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            anchorView = tipsView.findViewById(R.id.tips_anchor);
            tipsText = tipsView.findViewById(R.id.tips_text);
        }

        // A second call while the popup is visible neither rebuilds the text nor repositions it.
        if (!tipsPopup.isShowing()) {
            SpannableStringBuilder tipsBuilder = new SpannableStringBuilder();
            String tipsDefault = context.getString(R.string.author_space_like_num_default_tips);
            tipsBuilder.append(TextUtils.isEmpty(userLike.tips) ? tipsDefault : userLike.tips);
            // The rule link is added only when both rule text and rule URL are non-empty;
            // otherwise only the tips text, or the default string, is shown.
            if (TextUtils.isEmpty(userLike.rule) || TextUtils.isEmpty(userLike.ruleUrl)) {
                //donothing
            } else {
                SpannableHelper.appendSpanned(" " + userLike.rule,
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                // Dismisses first so the popup does not stay over the web page
                                // that opens next.
                                tipsPopup.dismiss();
                                Router.getGlobal().withContext(context)
                                        .withUri(Uri.parse(userLike.ruleUrl))
                                        .open("activity://main/web");
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(ContextCompat.getColor(context, R.color.white));
                                ds.setUnderlineText(true);
                            }
                        }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, tipsBuilder);
                // Two spaces carry an arrow image span after the rule link.
                SpannableHelper.appendSpanned("  ", new ImageSpan(context, R.drawable.ic_splash_arrow_right), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, tipsBuilder);
            }
            tipsText.setText(tipsBuilder);
            // ClickableSpan gets taps only with a LinkMovementMethod on the TextView.
            tipsText.setMovementMethod(LinkMovementMethod.getInstance());
            // Centering is never undone, so text stays centered on later shows even if it fits on
            // one line.
            if (tipsText.getLineCount() > 1) {
                tipsText.setGravity(Gravity.CENTER);
            }

            // Posted so that the anchor has been laid out and its screen position and width are
            // valid.
            anchor.post(() -> {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) anchorView.getLayoutParams();
                // Centre of the anchor minus half of 8dp; for example, an anchor at x=100 with
                // width 40 on a density of 2 gives 100 + 20 - 8 = 112.
                int leftMargin = location[0] + anchor.getWidth() / 2 - ViewUtils.dpToPx(8) / 2;
                marginLayoutParams.leftMargin = leftMargin;
                anchorView.setLayoutParams(marginLayoutParams);

                // Shown below parent, not below anchor; the anchor only sets the horizontal offset
                // of the inner arrow view.
                tipsPopup.showAsDropDown(parent);
            });
        }
    }

    /**
     * Does nothing if the popup was never created or is already hidden.
     */
    public void dismiss() {
        if (tipsPopup != null && tipsPopup.isShowing()) {
            tipsPopup.dismiss();
        }
    }
}
