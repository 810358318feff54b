/*
 * Lays out ranking text with a smaller suffix placed right after the last visible word,
 * ellipsizing the text so the suffix fits. Setting text goes through setTextBuilder: the plain
 * main text is set first so TextView computes a Layout, then a one-shot pre-draw listener hands
 * that Layout and a SuffixSpan to the builder, which rebuilds the text from the measured lines and
 * sets it again. SimpleTextBuilder fits up to two lines, SingleLineTextBuilder fits one, and
 * SuffixSpan styles and measures the suffix at 12dp.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import app.player.ColumnResources;
import app.player.ErrorReporter2;
import android.support.v4.text.BidiFormatter;
import app.player.ThemeUtils;

import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.magicasakura.widgets.TintTextView;

public class RankTextView extends TintTextView {

    /**
     * Turns the text laid out from getMainText into the final text, given the Layout used for
     * measuring and the suffix to append.
     */
    public interface TextBuilder {
        CharSequence buildText(CharSequence original, Layout layout, SuffixSpan suffix);

        CharSequence getMainText();

        CharSequence getSuffix();
    }

    public static class SimpleTextBuilder implements TextBuilder {
        protected CharSequence mailText;
        protected CharSequence suffix;

        public SimpleTextBuilder(CharSequence text, CharSequence suffix) {
            this.mailText = text;
            this.suffix = suffix;
        }

        @Override
        public CharSequence getSuffix() {
            return suffix;
        }

        @Override
        public CharSequence getMainText() {
            return SpannableStringBuilder.valueOf(mailText);
        }

        @Override
        public CharSequence buildText(CharSequence original, Layout cachedLayout, SuffixSpan suffix) {
            CharSequence text = original;
            if (cachedLayout != null && suffix != null) {
                SpannableStringBuilder resultBuilder = new SpannableStringBuilder();
                float layoutWidth = cachedLayout.getWidth();
                TextPaint paint = cachedLayout.getPaint();
                float dotWidth = paint.measureText("...");
                float twoDotWidth = paint.measureText("    ");
                float suffixWidth = suffix.measureWidth(paint);
                float firstLineAvailableWidth = layoutWidth - suffixWidth - twoDotWidth;
                float twoLineAvailableWidth = layoutWidth - suffixWidth - dotWidth - twoDotWidth;
                float[] w = new float[1];
                int offset = cachedLayout.getLineStart(1);//第一行的结束既是第二行的开始
                int end;//第二行的结束
                try {
                    end = cachedLayout.getLineEnd(1);
                } catch (IndexOutOfBoundsException e) {
                    ErrorReporter2.report(e);
                    // Falling back to offset makes end > offset false, so the text is then handled
                    // as a single line.
                    end = offset;
                }
                if (end > offset) {
                    //有第二行
                    CharSequence lineSequence = text.subSequence(offset, end);
                    //去除前后空格，以防影响计算
                    lineSequence = ColumnUtils.trimSequence(lineSequence, false, true);
                    int secondLineLength = lineSequence.length();
                    // breakText measures forward and returns how many characters fit in the
                    // budget; it never exceeds secondLineLength, so one of the two branches below
                    // always runs.
                    int availableCount = paint.breakText(lineSequence, 0, secondLineLength, true, twoLineAvailableWidth, w);
                    if (availableCount < secondLineLength) { //第二行文字过长的情况
                        //文字直接连接，第一行自动折行
                        CharSequence firstLine = text.subSequence(0, offset);
                        firstLine = ColumnUtils.trimSequence(firstLine, false, true);
                        // Each line is wrapped by BidiFormatter so right-to-left text keeps its
                        // direction next to the appended dots and suffix.
                        resultBuilder.append(BidiFormatter.getInstance().unicodeWrap(firstLine));
                        resultBuilder.append('\n');
                        resultBuilder.append(BidiFormatter.getInstance().unicodeWrap(lineSequence.subSequence(0, availableCount)));
                        resultBuilder.append("...");
                        resultBuilder.append("    ");
                    } else if (availableCount == secondLineLength) { //第二行刚好放下，后面插入空格
                        CharSequence firstLine = text.subSequence(0, offset);
                        firstLine = ColumnUtils.trimSequence(firstLine, false, true);

                        resultBuilder.append(BidiFormatter.getInstance().unicodeWrap(firstLine));
                        resultBuilder.append('\n');
                        resultBuilder.append(BidiFormatter.getInstance().unicodeWrap(lineSequence.subSequence(0, availableCount)));
                        resultBuilder.append("    ");
                    }
                } else {
                    // The single line is trimmed and Bidi-wrapped before measuring, so breakText
                    // also counts any marks unicodeWrap adds.
                    CharSequence lineSequence = text.subSequence(0, offset);
                    lineSequence = ColumnUtils.trimSequence(lineSequence, false, true);
                    lineSequence = BidiFormatter.getInstance().unicodeWrap(lineSequence);
                    //只有一行，仅在最后一个字后面插入空格
                    int firstLineLength = lineSequence.length();
                    int availableCount = paint.breakText(lineSequence, 0, firstLineLength, true, firstLineAvailableWidth, w);
                    // When the line plus gap and suffix would overflow, the suffix moves alone
                    // onto a new line instead of any text being cut.
                    if (availableCount < firstLineLength) { //放不下，直接折行
                        resultBuilder.append(lineSequence);
                        resultBuilder.append('\n');
                    } else if (availableCount == firstLineLength) {//刚好放下，后面插入空格
                        resultBuilder.append(lineSequence);
                        resultBuilder.append("    ");
                    }

                }
                // The suffix is styled once per SuffixSpan and reused; an empty suffix appends
                // nothing.
                resultBuilder.append(suffix.getCachedSuffix());
                text = resultBuilder;
            }
            return text;
        }

    }


    /**
     * 必须只有一行的情况
     */
    public static class SingleLineTextBuilder extends SimpleTextBuilder {

        public SingleLineTextBuilder(CharSequence text, CharSequence suffix) {
            super(text, suffix);
        }

        /**
         * Keeps only the first measured line and always reserves room for "...", the gap and the
         * suffix, even when the text fits; if getLineEnd throws, lineEnd is 0 and the line is
         * empty.
         */
        @Override
        public CharSequence buildText(CharSequence original, Layout cachedLayout, SuffixSpan suffix) {
            CharSequence text = original;
            if (cachedLayout != null && suffix != null) {
                SpannableStringBuilder resultBuilder = new SpannableStringBuilder();
                float layoutWidth = cachedLayout.getWidth();
                TextPaint paint = cachedLayout.getPaint();
                float dotWidth = paint.measureText("...");
                float twoDotWidth = paint.measureText("    ");
                float suffixWidth = suffix.measureWidth(paint);
                float singleLineAvailableWidth = layoutWidth - suffixWidth - dotWidth - twoDotWidth;
                int lineEnd;
                try {
                    lineEnd = cachedLayout.getLineEnd(0);
                } catch (IndexOutOfBoundsException e) {
                    ErrorReporter2.report(e);
                    lineEnd = 0;
                }
                CharSequence lineSequence = text.subSequence(0, lineEnd);
                //去除前后空格，以防影响计算
                lineSequence = ColumnUtils.trimSequence(lineSequence, false, true);

                //适配Rtl语言
                lineSequence = BidiFormatter.getInstance().unicodeWrap(lineSequence);

                int length = lineSequence.length();
                float[] w = new float[1];
                int availableCount = paint.breakText(lineSequence, 0, length, true, singleLineAvailableWidth, w);
                // Also ellipsizes when the whole trimmed text has more characters than fit, which
                // catches text spilling onto a second line even when the first line fits: a
                // 30-character text whose first line holds 18 characters that all fit gives
                // availableCount 18 < 30.
                if (availableCount < length || availableCount < ColumnUtils.trimSequence(text, false, true).length()) {//过长,直接折行
                    resultBuilder.append(lineSequence.subSequence(0, availableCount));
                    resultBuilder.append("...");
                    resultBuilder.append("    ");
                } else { //刚好放下，后面插入空格
                    if (availableCount == length) {
                        resultBuilder.append(lineSequence);
                        resultBuilder.append("    ");
                    }

                }
                resultBuilder.append(suffix.getCachedSuffix());
                text = resultBuilder;
            }
            return text;
        }
    }


    /**
     * Holds the raw suffix and builds its styled form lazily; the first styled result is cached
     * and reused by getCachedSuffix and measureWidth.
     */
    public static final class SuffixSpan {
        private Context context;
        private CharSequence suffix;
        private CharSequence cachedSuffix;

        public SuffixSpan(Context context, CharSequence suffix) {
            this.context = context;
            this.suffix = suffix;
        }

        private CharSequence getCachedSuffix() {
            if (cachedSuffix == null) {
                cachedSuffix = buildSuffix();
            }
            return cachedSuffix;
        }

        /**
         * Builds a new styled copy on every call, coloring the whole suffix with the theme's
         * index_card_text_light color at an absolute 12dp size; an empty or null suffix gives an
         * empty string.
         */
        public CharSequence buildSuffix() {
            CharSequence res;
            if (TextUtils.isEmpty(suffix)) {
                res = "";
            } else {
                int color = ThemeUtils.getThemeColor(context, ColumnResources.ColorRes2.index_card_text_light);
                int textSize = ColumnUtils.dpToPx(context, 12);
                CharSequence str = suffix;
                SpannableString spannableString = new SpannableString(str);
                res = spannableString;

                spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(textSize), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return res;
        }

        /**
         * The width comes from a copy of the paint passed in, set to the 12dp size the suffix is
         * drawn with.
         */
        public float measureWidth(Paint paint) {
            CharSequence cache = getCachedSuffix();
            float result = 0.0f;
            // An empty suffix measures 0, so the builders' budgets shrink only by the gap and the
            // dots.
            if (!TextUtils.isEmpty(cache)) {
                Paint suffixPaint = new Paint(paint);
                suffixPaint.setTextSize(ColumnUtils.dpToPx(context, 12));
                result = suffixPaint.measureText(cache, 0, cache.length());
            }
            return result;
        }


    }

    /**
     * The listener still waiting for the next draw, kept so a newer text call can cancel it before
     * it rebuilds stale text.
     */
    private ViewTreeObserver.OnPreDrawListener pendingPreDrawListener;

    public RankTextView(Context context) {
        super(context);
    }

    public RankTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 排行榜数据填充
     */
    public void setSimpleText(CharSequence text, CharSequence suffix) {
        TextBuilder builder = new SimpleTextBuilder(text, suffix);
        setTextBuilder(builder);
    }

    /**
     * 单行数据填充，最多一行
     */
    public void setSingleLineText(CharSequence text, CharSequence suffix) {
        TextBuilder builder = new SingleLineTextBuilder(text, suffix);
        setTextBuilder(builder);
    }

    /**
     * Cancels any earlier pending rebuild, then sets the plain main text so TextView lays it out;
     * a null builder just clears the text.
     */
    private void setTextBuilder(TextBuilder builder) {
        if (pendingPreDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(pendingPreDrawListener);
            pendingPreDrawListener = null;
        }
        if (builder == null) {
            setText(null);
        } else {
            SuffixSpan suffixSpan = new SuffixSpan(getContext(), builder.getSuffix());
            CharSequence text = builder.getMainText();
            pendingPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Runs once: it is removed before rebuilding, so the setText below does not
                    // start another rebuild.
                    getViewTreeObserver().removeOnPreDrawListener(this);

                    Layout layout = getLayout();
                    if (layout != null) {
                        // The builder measures the Layout's own text, so the offsets from
                        // getLineStart and getLineEnd index into the same characters.
                        CharSequence result = builder.buildText(layout.getText(), layout, suffixSpan);
                        setText(result);
                    }
                    // Returning false cancels this frame; the setText above schedules a fresh
                    // layout and draw with the final text.
                    return false;
                }
            };
            getViewTreeObserver().addOnPreDrawListener(pendingPreDrawListener);
            // Set after registering the listener, so the next pre-draw finds a Layout of this
            // text.
            setText(text);
        }
    }

}
