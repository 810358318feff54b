/*
 * Builds styled TextView text in which short labels are drawn as rounded-rectangle tags before or
 * after the main text. The public setters choose labels, colors and click actions, then call
 * createTagSpan, which wraps a label in a RoundRectTagSpan or, when a listener is given, a
 * ClickableRoundRectTagSpan. buildFlagBadges turns flag bits into stacked badges. A tag's listener
 * only runs when the TextView uses SpanLinkMovementMethod, which maps touches to the tag's drawn
 * bounds, so setters that want clickable tags install it.
 */
package com.bilibili.music.app.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import common.MusicResources;
import app.player.MusicRouter;
import app.player.NetworkMonitor;
import app.player.ThemeUtils;

import com.bilibili.lib.router.Router;
import com.bilibili.music.app.base.statistic.DataStatistics;
import app.player.DensityUtils;
import com.bilibili.music.app.domain.AlbumFlagChecker;

public final class TextSpanHelper {

    /**
     * Swaps the em keyword markup for a font tag in the theme's secondary color, with the alpha
     * byte masked off, so 0xFF00A1D6 becomes #00A1D6. Html.fromHtml then parses the result, so any
     * other markup in the keyword string is parsed as well.
     */
    public static CharSequence highlightKeywords(Context context, String keyword) {
        @ColorInt int secondaryColor = ThemeUtils.resolveColor(context, MusicResources.Colors.theme_color_secondary);
        String replacement = "<font color=\"#\">".replace("#"
                , String.format("#%06X", (0xFFFFFF & secondaryColor)));
        return Html.fromHtml(keyword.replaceAll("<em class=\"keyword\">", replacement)
                .replaceAll("</em>", "</font>"));
    }

    /**
     * Appends the badge after the title as an outlined tag with no listener. The boolean becomes
     * createTagSpan's start flag, which decides on which side of the tag the 6 dp gap goes.
     */
    public static void setTitleWithBadge(TextView tv, String title, String badgeText, boolean tag) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(title).append(createTagSpan(tv, badgeText, tag,
                ThemeUtils.resolveColor(tv.getContext(), MusicResources.Colors.theme_color_secondary),
                ContextCompat.getColor(tv.getContext(), MusicResources.Colors.daynight_color_text_supplementary_dark),
                ThemeUtils.resolveColor(tv.getContext(), MusicResources.Colors.theme_color_secondary),
                true, null));
        tv.setText(builder);
    }

    public static void setTextWithMonthlyBadge(TextView tv, String text) {
        CharSequence badge = createMonthlyBadge(tv);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(badge).append(text);
        tv.setText(spannableStringBuilder);
    }

    /**
     * Builds a non-clickable outlined tag over all four characters of the fixed label, at 65% of
     * the TextView's text size. Its start padding of 0 is raised to 2 px by the span constructor,
     * and a 6 dp gap follows it before the text.
     */
    private static CharSequence createMonthlyBadge(TextView tv) {
        final float TEXT_RATIO = 0.65F;
        final float textSize = tv.getTextSize();
        final Context context = tv.getContext();
        String mText = "音乐月卡";

        RoundRectTagSpan span = new RoundRectTagSpan(ThemeUtils.resolveColor(context, MusicResources.Colors.theme_color_secondary),
                ThemeUtils.resolveColor(context, MusicResources.Colors.theme_color_secondary),
                (int) (textSize * TEXT_RATIO),
                DensityUtils.dpToPx(context, 4F), 0,
                DensityUtils.dpToPx(context, 6F),
                4, DensityUtils.dpToPx(context, 2F),
                true);

        SpannableString ss = new SpannableString(mText);
        ss.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * SpanLinkMovementMethod is installed first so that the tag's listener, which opens the link
     * through MusicRouter, receives taps. Stroke is false, so this tag is filled rather than
     * outlined.
     */
    public static void setActivityTag(TextView tv, String text, String link) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        tv.setMovementMethod(SpanLinkMovementMethod.getInstance());
        CharSequence span = createTagSpan(tv, "\u6d3b\u52a8\u7a3f\u4ef6", true,
                ThemeUtils.resolveColor(tv.getContext(), MusicResources.Colors.music_activity_tag_background),
                ThemeUtils.adjustColor(tv.getContext(),
                        ContextCompat.getColor(tv.getContext(), MusicResources.Colors.music_activity_tag_background)),
                ThemeUtils.resolveColor(tv.getContext(), MusicResources.Colors.music_activity_tag_text_color),
                false, v -> MusicRouter.open(tv.getContext(), Uri.parse(link), false));
        builder.append(span).append(text);
        tv.setText(builder);
    }

    public static void setCollaborationTag(TextView tv, String text, boolean selected) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        tv.setSelected(selected);
        // A selected view keeps whatever movement method it already had.
        if (!selected) {
            tv.setMovementMethod(SpanLinkMovementMethod.getInstance());
        }
        builder.append(createTagSpan(tv, "协同创作", true,
                ThemeUtils.resolveColor(tv.getContext(), MusicResources.Colors.theme_color_secondary),
                ThemeUtils.adjustColor(tv.getContext(),
                        ContextCompat.getColor(tv.getContext(), MusicResources.Colors.daynight_color_text_supplementary_dark)),
                ThemeUtils.resolveColor(tv.getContext(), MusicResources.Colors.theme_color_secondary),
                true, null)).append(text);
        tv.setText(builder);
    }

    /**
     * Both branches build the same badges and differ only in selected state and in whether a
     * movement method delivers taps to the clickable paid and Missevan badges. createTagSpan
     * chooses disabled colors from tv.isEnabled(), not from this flag.
     */
    public static void setTextWithFlags(TextView tv, CharSequence text, int flags, boolean disabled) {
        if (!disabled) {
            tv.setSelected(false);
            tv.setMovementMethod(SpanLinkMovementMethod.getInstance());
            tv.setText(buildFlagBadges(tv, text, flags));
        } else {
            tv.setSelected(true);
            tv.setMovementMethod(null);
            tv.setText(buildFlagBadges(tv, text, flags));
        }
    }

    public static void setTextWithSubtitle(TextView tv, CharSequence text, CharSequence subtitle, int flags,
                                           boolean disabled, int... ignoreTags) {
        if (!disabled) {
            tv.setSelected(false);
            tv.setMovementMethod(SpanLinkMovementMethod.getInstance());
        } else {
            tv.setSelected(true);
            tv.setMovementMethod(null);
        }

        // Clears each ignored bit before the badges are built, e.g. flags 0b101 with ignoreTags
        // 0b001 leaves 0b100, so that badge is skipped.
        for (int tag : ignoreTags) {
            flags &= ~tag;
        }

        SpannableStringBuilder builder;
        if (TextUtils.isEmpty(subtitle)) {
            builder = buildFlagBadges(tv, text, flags);
        } else {
            builder = buildFlagBadges(tv, text + "（" + subtitle + "）", flags);
            // Counted from the end because badges are inserted at the front. The grey span starts
            // two characters before the subtitle so that it covers both full-width brackets; for
            // subtitle "B" the last three characters "（B）" are colored.
            builder.setSpan(new ForegroundColorSpan(ThemeUtils.resolveColor(tv.getContext(), MusicResources.Colors.daynight_color_text_supplementary_dark)),
                    builder.length() - subtitle.length() - 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(builder);
    }

    /**
     * Behaves like setTextWithSubtitle for an enabled view with no ignored bits.
     */
    public static void setTextWithSubtitleFlags(TextView tv, CharSequence text, CharSequence subtitle,
                                                int flags) {
        tv.setSelected(false);
        tv.setMovementMethod(SpanLinkMovementMethod.getInstance());

        SpannableStringBuilder builder;
        if (TextUtils.isEmpty(subtitle)) {
            builder = buildFlagBadges(tv, text, flags);
        } else {
            builder = buildFlagBadges(tv, text + "（" + subtitle + "）", flags);
            builder.setSpan(new ForegroundColorSpan(ThemeUtils.resolveColor(tv.getContext(), MusicResources.Colors.daynight_color_text_supplementary_dark)),
                    builder.length() - subtitle.length() - 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(builder);
    }

    /**
     * Each badge is inserted at index 0, so later checks end up further left. With all three bits
     * set, the order is the isMissevanFm badge, the isFirstRelease badge, the isPaid badge, then
     * the text.
     */
    private static SpannableStringBuilder buildFlagBadges(TextView tv, CharSequence text, int flags) {
        SpannableStringBuilder sps = new SpannableStringBuilder(text);
        if (AlbumFlagChecker.isPaid(flags)) {
            CharSequence paySpan = createTagSpan(tv, "\u4ed8\u8d39", true,
                    ThemeUtils.resolveColor(tv.getContext(), MusicResources.Colors.daynight_color_charge_light),
                    ThemeUtils.adjustColor(tv.getContext(),
                            ContextCompat.getColor(tv.getContext(), MusicResources.Colors.daynight_color_text_supplementary_dark)),
                    ThemeUtils.resolveColor(tv.getContext(), MusicResources.Colors.daynight_color_charge_light),
                    true, v -> {
                        // Reports the tap, then opens the album menu deep link with an ACTION_VIEW
                        // intent started from the view's context.
                        DataStatistics.getInstance().reportEvent("icon_click_payIcon");
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("bilibili://music/menus/album"));
                        v.getContext().startActivity(intent);
                    });
            sps.insert(0, paySpan);
        }
        if (AlbumFlagChecker.isFirstRelease(flags)) {
            CharSequence firstReleaseSpan = createTagSpan(tv, "\u9996\u53d1", true,
                    ThemeUtils.resolveColor(tv.getContext(), MusicResources.Colors.theme_color_secondary),
                    ThemeUtils.adjustColor(tv.getContext(),
                            ContextCompat.getColor(tv.getContext(), MusicResources.Colors.daynight_color_text_supplementary_dark)),
                    ThemeUtils.resolveColor(tv.getContext(), MusicResources.Colors.theme_color_secondary),
                    true, null);
            sps.insert(0, firstReleaseSpan);
        }
        if (AlbumFlagChecker.isMissevanFm(flags)) {
            @ColorInt int accentColor = ThemeUtils.resolveColor(tv.getContext(), MusicResources.Colors.theme_color_secondary);
            CharSequence firstReleaseSpan = createTagSpan(tv, "\u732b\u8033FM", true,
                    accentColor,
                    ThemeUtils.adjustColor(tv.getContext(),
                            ContextCompat.getColor(tv.getContext(), MusicResources.Colors.daynight_color_text_supplementary_dark)),
                    accentColor,
                    true, v -> {
                        // The router is asked for the target only while the network monitor
                        // reports an online connection. An offline tap does nothing, but the span
                        // still consumes it.
                        if (NetworkMonitor.getInstance().isOnlineNetwork()) {
                            Router.getGlobal().withContext(v.getContext()).getInstance("action://music/menus/missevan");
                        }
                    });
            sps.insert(0, firstReleaseSpan);
        }
        return sps;
    }

    /**
     * Prepends a white Missevan badge to the text the view already shows, so each call adds one
     * more badge.
     */
    public static void setMissevanBadge(TextView textView) {
        SpannableStringBuilder sps = new SpannableStringBuilder(textView.getText());
        textView.setMovementMethod(SpanLinkMovementMethod.getInstance());
        @ColorInt int accentColor = ThemeUtils.resolveColor(textView.getContext(), MusicResources.Colors.white);
        CharSequence firstReleaseSpan = createTagSpan(textView, "\u732b\u8033FM", true,
                accentColor,
                ThemeUtils.adjustColor(textView.getContext(),
                        ContextCompat.getColor(textView.getContext(), MusicResources.Colors.white)),
                accentColor,
                true, v -> {
                    if (NetworkMonitor.getInstance().isOnlineNetwork()) {
                        Router.getGlobal().withContext(v.getContext()).getInstance("action://music/menus/missevan");
                    }
                });
        sps.insert(0, firstReleaseSpan);
        textView.setText(sps);
    }

    public static void setFirstReleaseText(TextView view, CharSequence text, boolean visible) {
        if (visible) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            CharSequence firstReleaseSpan = createTagSpan(view, "\u9996\u53d1", true,
                    ThemeUtils.resolveColor(view.getContext(), MusicResources.Colors.theme_color_secondary),
                    ThemeUtils.adjustColor(view.getContext(),
                            ContextCompat.getColor(view.getContext(), MusicResources.Colors.daynight_color_text_supplementary_dark)),
                    ThemeUtils.resolveColor(view.getContext(), MusicResources.Colors.theme_color_secondary),
                    true, null);
            builder.append(firstReleaseSpan).append(text);
            view.setText(builder);
        } else {
            view.setText(text);
        }
    }

    private static CharSequence createTagSpan(TextView tv, String text, boolean start,
                                              @ColorInt int startColor, @ColorInt int disabledColor,
                                              @ColorInt int endColor, boolean stroke,
                                              @Nullable View.OnClickListener clickListener) {
        // A transparent highlight hides the selection that SpanLinkMovementMethod sets over a tag
        // on ACTION_DOWN.
        tv.setHighlightColor(Color.TRANSPARENT);
        final float TEXT_RATIO = 0.65F;
        final float textSize = tv.getTextSize();
        final Context context = tv.getContext();
        RoundRectTagSpan span;
        // A disabled view uses disabledColor for both background and text. A start tag gets start
        // padding 0 (raised to 2 px by the span) and a 6 dp end gap; otherwise the gap is on the
        // start side. Horizontal padding is 4 dp, top inset 4 px and corner radius 2 dp.
        if (clickListener == null) {
            span = new RoundRectTagSpan(tv.isEnabled() ? startColor : disabledColor,
                    tv.isEnabled() ? endColor : disabledColor,
                    (int) (textSize * TEXT_RATIO),
                    DensityUtils.dpToPx(context, 4F),
                    start ? 0 : DensityUtils.dpToPx(context, 6F),
                    start ? DensityUtils.dpToPx(context, 6F) : 0,
                    4, DensityUtils.dpToPx(context, 2F),
                    stroke);
        } else {
            span = new ClickableRoundRectTagSpan(tv.isEnabled() ? startColor : disabledColor,
                    tv.isEnabled() ? endColor : disabledColor,
                    (int) (textSize * TEXT_RATIO),
                    DensityUtils.dpToPx(context, 4F),
                    start ? 0 : DensityUtils.dpToPx(context, 6F),
                    start ? DensityUtils.dpToPx(context, 6F) : 0,
                    4, DensityUtils.dpToPx(context, 2F),
                    stroke, clickListener);
        }

        SpannableString ss = new SpannableString(text);
        // The span covers the whole label, so the drawn tag replaces the label's glyphs.
        ss.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * Treats tag spans instead of ClickableSpans as tap targets and passes other touches to the
     * parent ViewGroup.
     */
    public static class SpanLinkMovementMethod extends LinkMovementMethod {

        private static MovementMethod sInstance;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch into layout coordinates by removing padding and adding
                // scroll. This is the space in which the span's draw call fills its bounds, so the
                // hit test below compares like with like.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // Only the first span at the character offset is used. Any span found here
                // consumes ACTION_DOWN and ACTION_UP, even when the touch falls outside its drawn
                // rectangle, for example in its padding gap.
                RoundRectTagSpan[] spans = buffer.getSpans(off, off, RoundRectTagSpan.class);
                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        if (spans[0].getBounds().contains(x, y)) {
                            // Returns the span's click result: false for a plain tag, true when a
                            // listener ran.
                            return spans[0].onClick(widget);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        if (spans[0].getBounds().contains(x, y)) {
                            Selection.setSelection(buffer, buffer.getSpanStart(spans[0]),
                                    buffer.getSpanEnd(spans[0]));
                        }
                    }
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                }
            }
            // Other actions, and taps that hit no tag, go to the parent's onTouchEvent, whose
            // result decides whether the text view consumes the event.
            return forwardTouchToParent(widget, event);
        }

        private boolean forwardTouchToParent(TextView widget, MotionEvent event) {
            ViewParent parent = widget.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                return ((ViewGroup) parent).onTouchEvent(event);
            } else {
                return false;
            }
        }

        /**
         * Created on the first call and shared by every TextView that installs it.
         */
        public static MovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new SpanLinkMovementMethod();
            }
            return sInstance;
        }
    }

    /**
     * Draws its characters as a rounded rectangle with the label inside, using its own Paint at
     * its own text size rather than the TextView's paint. Horizontally it takes startPadding, then
     * the rectangle (label plus horizontalPadding on each side), then endPadding.
     */
    static class RoundRectTagSpan extends ReplacementSpan {

        private final RectF bounds;
        private Paint paint;
        private int startPadding;
        private int horizontalPadding;
        private int endPadding;
        private int topPadding;
        private final int cornerRadius;
        private int backgroundColor;
        private int textColor;
        /**
         * Measured in getSize and read in draw, so drawing relies on the framework measuring the
         * span first.
         */
        private int textWidth;

        RoundRectTagSpan(@ColorInt int backgroundColor, @ColorInt int textColor,
                         @Px int textSize,
                         @Px int horizontalPadding, @Px int startPadding, @Px int endPadding,
                         @Px int topPadding, @Px int cornerRadius,
                         boolean stroke) {
            super();
            this.horizontalPadding = horizontalPadding;
            this.startPadding = startPadding;
            // A zero start padding becomes 2 px, so a start tag still sits slightly off the left
            // edge.
            if (this.startPadding == 0) this.startPadding = 2;
            this.endPadding = endPadding;
            this.topPadding = topPadding;
            this.cornerRadius = cornerRadius;
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
            paint = new Paint();
            paint.setTextSize(textSize);
            paint.setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);
            paint.setAntiAlias(true);
            bounds = new RectF();
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                           @Nullable Paint.FontMetricsInt fm) {
            textWidth = (int) this.paint.measureText(text, start, end);
            // E.g. a 40 px label with 8 px horizontal padding, start 2 and end 12 reserves 40 + 16
            // + 2 + 12 = 70 px. The font metrics argument is left untouched, so the line height
            // comes from the surrounding text.
            return textWidth + horizontalPadding * 2 + startPadding + endPadding;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, @NonNull Paint paint) {
            // The rectangle fills the line height minus topPadding at top and bottom and leaves
            // endPadding outside it on the right; these bounds are kept for touch hit tests.
            bounds.set(x + startPadding,
                    top + topPadding,
                    x + horizontalPadding * 2 + textWidth + startPadding,
                    bottom - topPadding);
            this.paint.setColor(backgroundColor);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, this.paint);
            Paint.FontMetrics metrics = this.paint.getFontMetrics();
            // Centers the font box in the line. With top 0, bottom 40 and metrics top -20 and
            // bottom 5, the slack is (40 - 25) / 2 = 7.5 and the baseline is 40 - 5 - 7.5 = 27.5.
            float textY = bottom - metrics.bottom - ((bottom - top) - (metrics.bottom - metrics.top)) / 2F;
            this.paint.setColor(textColor);
            canvas.drawText(text, start, end, x + startPadding + horizontalPadding, textY, this.paint);
        }

        public RectF getBounds() {
            return bounds;
        }

        /**
         * Plain tags do not handle clicks; SpanLinkMovementMethod returns this value for
         * ACTION_UP.
         */
        public boolean onClick(View widget) {
            return false;
        }
    }

    static class ClickableRoundRectTagSpan extends RoundRectTagSpan {

        private final View.OnClickListener clickListener;

        ClickableRoundRectTagSpan(int backgroundColor, int textColor, int textSize,
                                  int horizontalPadding, int startPadding, int endPadding,
                                  int topPadding, int cornerRadius, boolean stroke,
                                  View.OnClickListener clickListener) {
            super(backgroundColor, textColor, textSize, horizontalPadding, startPadding, endPadding,
                    topPadding, cornerRadius, stroke);
            this.clickListener = clickListener;
        }

        @Override
        public boolean onClick(View widget) {
            // Runs the listener and reports the tap as consumed; without a listener it falls back
            // to the plain false result.
            if (clickListener != null) {
                clickListener.onClick(widget);
                return true;
            }
            return super.onClick(widget);
        }
    }
}
