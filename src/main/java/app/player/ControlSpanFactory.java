/*
 * Turns a list of ControlIndex entries into spans laid over a piece of text. Type 1 entries become
 * a ControlTextSpan covering mLength characters; types 2 and 3 become lottery or vote image spans,
 * built by reflection, whose length is read from mData as an integer. createControlSpans applies
 * the entries in turn, feeding each result into the next step, and an entry whose range does not
 * fit the text is skipped instead of throwing.
 */
package app.player;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.widget.span.BaseImageControlSpan;
import com.bilibili.bplus.followingcard.widget.span.ControlTextSpan;
import com.bilibili.bplus.followingcard.widget.span.LotterySpan;
import com.bilibili.bplus.followingcard.widget.span.VoteSpan;

import java.lang.reflect.Constructor;
import java.util.List;

public class ControlSpanFactory {

    /**
     * Returns an unchanged copy unless the control is type 1 and its range lies inside the text;
     * the span also receives the covered substring.
     */
    private static SpannableString createControlSpan(Context context, CharSequence content, ControlIndex control, TouchableSpan.SpanClickListener listener) {
        SpannableString mSpanContent = new SpannableString(content);
        if (control == null || !isTextControlValid(control, content)) {
            return mSpanContent;
        }

        ControlTextSpan span  = new ControlTextSpan(context, control, listener,
                content.toString().substring(control.mLocation, control.mLocation + control.mLength));
        mSpanContent.setSpan(span, control.mLocation, control.mLocation + control.mLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mSpanContent;
    }

    /**
     * With imageSpanNeeded set, each control is tried as both a text and an image span, and the
     * type checks in each helper let only the matching one take effect. A null or empty list
     * returns the content as a plain SpannableString.
     */
    public static SpannableString createControlSpans(Context context, CharSequence content, List<ControlIndex> mControls, TouchableSpan.SpanClickListener listener, boolean imageSpanNeeded) {
        SpannableString mSpanContent = new SpannableString(content);
        if (mControls == null || mControls.isEmpty()) {
            return mSpanContent;
        }
        for (ControlIndex control : mControls) {
            SpannableString itemStr = createControlSpan(context, mSpanContent, control, listener);
            if (imageSpanNeeded) {
                itemStr = createImageControlSpan(context, itemStr, control, listener, null);
            }
            mSpanContent = itemStr;
        }
        return mSpanContent;
    }

    /**
     * cfg is handed to updateCfg; the only caller in this class passes null.
     */
    private static <T> SpannableString createImageControlSpan(Context context, CharSequence content, ControlIndex control, TouchableSpan.SpanClickListener listener, T cfg) {
        SpannableString mSpanContent = new SpannableString(content);
        if ((control == null) || (!isImageControlValid(control, content))) {
            return mSpanContent;
        }

        // Non-null here because isImageControlValid has already limited the type to 2 or 3.
        Class<? extends BaseImageControlSpan> cls = getSpanClass(control.mType);
        try {
            Class[] parameterTypes = {Context.class, ControlIndex.class, TouchableSpan.SpanClickListener.class, CharSequence.class};
            BaseImageControlSpan span;
            Constructor<? extends BaseImageControlSpan> constructor = cls.getConstructor(parameterTypes);
            // Each image span class needs a public constructor taking exactly Context,
            // ControlIndex, SpanClickListener and CharSequence, or getConstructor throws and the
            // span is skipped.
            span = constructor.newInstance(context, control, listener,
                    mSpanContent.subSequence(control.mLocation, control.mLocation + Integer.parseInt(control.mData))
            );
            // createPreIcon receives the whole spannable before the span itself is attached.
            span.createPreIcon(mSpanContent);
            span.updateCfg(cfg);
            mSpanContent.setSpan(span, control.mLocation, control.mLocation + Integer.parseInt(control.mData),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            // Any reflection or span failure is reported and the text comes back without this
            // span.
            ErrorReporter2.report(e);
        }
        return mSpanContent;
    }

    /**
     * Returns null for every type other than 2 and 3.
     */
    public static Class<? extends BaseImageControlSpan> getSpanClass(int controlType) {
        Class<? extends BaseImageControlSpan> cls = null;
        switch (controlType) {
            case 2:
                cls = LotterySpan.class;
                break;
            case 3:
                cls = VoteSpan.class;
                break;
        }

        return cls;
    }

    private static boolean isTextControlValid(ControlIndex control, CharSequence content) {
        boolean valid = false;
        if (control.mType == 1) {
            int end = control.mLocation + control.mLength;
            valid = isValidRange(content, control.mLocation, end);
        }

        return valid;
    }

    private static boolean isImageControlValid(ControlIndex control, CharSequence content) {
        boolean valid = false;
        if ((control.mType == 2) || (control.mType == 3)) {
            int start = control.mLocation;
            try {
                // mData holds the span length as a decimal string; a non-numeric value leaves the
                // control invalid instead of throwing.
                int end = control.mLocation + Integer.parseInt(control.mData);
                valid = isValidRange(content, start, end);
            } catch (NumberFormatException exception) {
            }
        }

        return valid;
    }

    private static boolean isValidRange(CharSequence content, int start, int end) {
        // Zero-length ranges and empty text are rejected. Example: with a 10-character text, start
        // 3 and end 7 pass, while end 11 or start -1 fail.
        return (!TextUtils.isEmpty(content)) && (start >= 0) && (end > start) && (end <= content.length());
    }
}
