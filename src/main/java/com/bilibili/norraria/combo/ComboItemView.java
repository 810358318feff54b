package com.bilibili.norraria.combo;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.player.GbkTextTruncator;
import app.player.ResourceIds5;

/**
 * Base FrameLayout for one combo entry, whose subclasses implement bind, update and onRemove. It
 * builds the styled texts the entries show: a colored gift line, a prop line, and count strings
 * whose characters are drawn as image spans. dismiss runs the subclass's onRemove and then
 * detaches the view. clickHandler passes clicks to the ComboClickListener with the stored comboId.
 */
public abstract class ComboItemView extends FrameLayout {
    protected long comboId;
    protected ComboRemoveListener removeListener;

    public interface ComboClickListener {
        void onComboClick(long comboId, String from);
    }

    public interface ComboRemoveListener {
        void onComboViewRemoved(ComboItemView comboItemView);
    }

    public abstract void bind(ComboModel comboModel);

    public abstract void onRemove();

    public abstract void update(ComboModel comboModel);

    public ComboItemView(Context context) {
        this(context, null);
    }

    public ComboItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComboItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    /**
     * Items take no clicks or focus of their own, and their children may draw outside the item's
     * bounds.
     */
    private void setupView() {
        setClickable(false);
        setFocusable(false);
        setClipChildren(false);
    }

    /**
     * Returns an empty string when there is no gift name or no context. The span offsets assume
     * the formatted text is the action, one separator, the master name, one separator, then the
     * gift. For example, action of 4 chars and master of 3 gives the action color at 0–4, white at
     * 5–8 and the gift color from 9 to the end. Type 2 uses the super-name color, and flag 33 is
     * SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    protected final CharSequence buildGiftText(String giftName, int giftType, String masterName, String action) {
        String action2;
        if (TextUtils.isEmpty(giftName) || getContext() == null) {
            return "";
        }
        int actionColor = getResources().getColor(ResourceIds5.ColorIds.widget_send_action);
        int giftColor = giftType == 2 ? getResources().getColor(ResourceIds5.ColorIds.widget_send_prop_super_name) : getResources().getColor(ResourceIds5.ColorIds.widget_send_prop_name);
        if (TextUtils.isEmpty(action)) {
            action2 = getContext().getString(ResourceIds5.LiveStrings.widget_combo_default_action);
        } else {
            action2 = action;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(masterName)) {
            String masterName2 = GbkTextTruncator.truncateGbk(masterName, 16);
            builder.append(String.format(getContext().getString(ResourceIds5.LiveStrings.widget_combo_send_gift_master), action2, masterName2, giftName));
            builder.setSpan(new ForegroundColorSpan(actionColor), 0, action2.length(), 33);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(ResourceIds5.ColorIds.white)), action2.length() + 1, action2.length() + masterName2.length() + 1, 33);
            builder.setSpan(new ForegroundColorSpan(giftColor), action2.length() + masterName2.length() + 2, builder.length(), 33);
        } else {
            builder.append(String.format(getContext().getString(ResourceIds5.LiveStrings.widget_combo_send_gift), action2, giftName));
            builder.setSpan(new ForegroundColorSpan(actionColor), 0, action2.length(), 33);
            builder.setSpan(new ForegroundColorSpan(giftColor), action2.length() + 1, builder.length(), 33);
        }
        return builder;
    }

    /**
     * Reuses the caller's builder after clearing its text and spans. Unless both strings are
     * present, only text2 is appended. Otherwise text1 is a format that receives text2, and its
     * first two characters get the prop-name color.
     */
    protected final CharSequence buildPropText(String text1, String text2, SpannableStringBuilder builder) {
        builder.clearSpans();
        builder.clear();
        if (TextUtils.isEmpty(text1) || TextUtils.isEmpty(text2)) {
            builder.append(text2);
        } else {
            builder.append(String.format(text1, text2));
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(ResourceIds5.ColorIds.widget_send_prop_name)), 0, 2, 33);
        }
        return builder;
    }

    /**
     * Writes "x" and the digits, puts the shared count image on the "x", then works back from the
     * end, giving each digit its image span. For example, 305 gives "x305" with 5 at index 3, 0 at
     * 2 and 3 at 1. The do-while still spans a single digit for 0.
     */
    protected SpannableStringBuilder buildNumberText(int number, SpannableStringBuilder ssb) {
        ssb.clearSpans();
        ssb.clear();
        ssb.append("x").append(String.valueOf(number));
        ssb.setSpan(ComboConstants.countSpan, 0, 1, 17);
        int pos = ssb.length();
        do {
            ssb.setSpan(ComboUtils.createNumberSpan(number % 10), pos - 1, pos, 17);
            number /= 10;
            pos--;
        } while (number > 0);
        return ssb;
    }

    /**
     * The trailing "x" is a placeholder that later gets the "%" span (flag 34,
     * exclusive-inclusive). Digits are spanned backwards from the character before it. For
     * example, 12 gives "x+12x": x at 0, + at 1, 1 at 2, 2 at 3 and % at 4.
     */
    protected SpannableStringBuilder buildNumberSpan(int number) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("x+").append(String.valueOf(number)).append("x");
        ssb.setSpan(ComboUtils.createCritSpan("x"), 0, 1, 17);
        ssb.setSpan(ComboUtils.createCritSpan("+"), 1, 2, 17);
        int pos = ssb.length() - 1;
        do {
            ssb.setSpan(ComboUtils.createCritSpan(String.valueOf(number % 10)), pos - 1, pos, 17);
            number /= 10;
            pos--;
        } while (number > 0);
        ssb.setSpan(ComboUtils.createCritSpan("%"), ssb.length() - 1, ssb.length(), 34);
        return ssb;
    }

    /**
     * onRemove runs while the view is still attached, and the removal happens after it.
     */
    public void dismiss() {
        onRemove();
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    public void setOnRemoveListener(ComboRemoveListener listener) {
        this.removeListener = listener;
    }

    /**
     * The listener is read at click time, so one set later still takes effect. The source is
     * always reported as "giftcombo".
     */
    protected View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            if (ComboItemView.this.clickListener != null) {
                ComboItemView.this.clickListener.onComboClick(ComboItemView.this.comboId, "giftcombo");
            }
        }
    };
    protected ComboClickListener clickListener;

    public void setOnComboViewClickListener(ComboClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * LiveComboLayout checks this so updateItem does not replace a listener already set.
     */
    public boolean hasClickListener() {
        return this.clickListener != null;
    }
}
