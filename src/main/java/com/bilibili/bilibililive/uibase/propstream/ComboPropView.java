/*
 * Row view for a gift that can combo. bindItem fills the icon, prop count, combo count and
 * caption, and remembers the last combo count so the combo badge pops only when that count
 * changes. ComboPropStream checks isNewCombo before binding, calls playPendingCombo after an
 * entrance animation ends, and calls resetCombo when a row is released.
 */
package com.bilibili.bilibililive.uibase.propstream;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import resources.ResourceIds;

import com.bilibili.lib.image.ImageLoader;

import java.util.Locale;

public class ComboPropView extends PropViewBase {
    private TextView countView;
    private ImageView iconView;
    private TextView propTextView;
    private View comboLayout;
    private TextView comboCountView;

    /**
     * -1 means no combo is recorded; any value of 0 or less makes isNewCombo true.
     */
    private int lastComboCount = -1;

    public ComboPropView(Context context) {
        super(context);
    }

    @Override
    protected void inflateViews() {
        super.inflateViews();

        LayoutInflater.from(getContext())
                .inflate(ResourceIds.Layout.bili_app_player_live_combo_prop_item, this);

        iconView = (ImageView) findViewById(ResourceIds.Id.prop_icon);
        countView = (TextView) findViewById(ResourceIds.Id.prop_count);
        comboLayout = findViewById(ResourceIds.Id.combo_layout);
        comboCountView = (TextView) findViewById(ResourceIds.Id.combo_count);
        propTextView = (TextView) findViewById(ResourceIds.Id.prop_text);
    }

    public void bindItem(PropItem item) {
        if (TextUtils.isEmpty(item.iconUrl)) {
            ImageLoader.getInstance().setPlaceholder(ResourceIds.Drawable.bili_default_image_tv, iconView);
        } else {
            ImageLoader.getInstance().loadImageWithPlaceholder(
                    item.iconUrl,
                    iconView, ResourceIds.Drawable.bili_default_image_tv);
        }

        // A count of 10 gives "x10", with the leading x at 80% size.
        SpannableStringBuilder countText = new SpannableStringBuilder(
                String.format(Locale.CHINA, "x%d", item.count));
        countText.setSpan(new RelativeSizeSpan(0.8f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        countView.setText(countText);

        SpannableStringBuilder comboText = new SpannableStringBuilder(
                String.format(Locale.ENGLISH, "x %d", item.comboCount));
        comboText.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        comboCountView.setText(comboText);

        // propName must be non-null here because equals is called on it. A combo of the prop with
        // this fixed name gets its caption from a string resource instead.
        if (item.propName.equals("FFF") && item.isCombo()) {
            String text = getResources().getString(ResourceIds.StringRes.live_combo_super_great_fire_ball);
            propTextView.setText(formatSuperText(item.senderName, text));
        } else {
            propTextView.setText(formatText(item.senderName, item.propName));
        }

        // Only combo items update lastComboCount, and only after the check, so rebinding with the
        // same count does not replay the animation.
        if (item.isCombo()) {
            boolean newCombo = isNewCombo(item);
            if (newCombo) {
                playComboAnimation();
            }

            lastComboCount = item.comboCount;
        }
    }

    public void playPendingCombo() {
        if (lastComboCount > 0) {
            playComboAnimation();
        }
    }

    public void resetCombo() {
        lastComboCount = -1;
    }

    public boolean isNewCombo(PropItem item) {
        // With lastComboCount 5, an item at combo 5 gives false and one at combo 6 gives true.
        return lastComboCount <= 0 || lastComboCount != item.comboCount;
    }

    private void playComboAnimation() {
        // The badge jumps to 1.7 times its size and shrinks back to 1 over 200 ms, overshooting
        // slightly on the way.
        comboLayout.setScaleX(1.7f);
        comboLayout.setScaleY(1.7f);
        comboLayout.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(200)
                .setInterpolator(new OvershootInterpolator())
                .start();
    }
}
