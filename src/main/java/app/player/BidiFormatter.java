/*
 * Wraps a string in Unicode bidirectional controls so it keeps its own direction when placed
 * inside text of the other direction. A formatter holds the direction of the surrounding context,
 * a flags mask and a direction heuristic. unicodeWrap uses the heuristic to find the text's
 * overall direction. When that differs from the context it embeds the text between RLE or LRE and
 * PDF, and it adds LRM or RLM marks around the text as needed. The marks depend on the first and
 * last strong characters, which DirectionEstimator finds while tracking explicit embedding levels.
 */
package app.player;

import android.support.v4.text.TextUtilsCompat;
import android.text.SpannableStringBuilder;

import java.util.Locale;

public final class BidiFormatter {
    static final TextDirectionHeuristic DEFAULT_TEXT_DIRECTION = TextDirectionHeuristics.FIRSTSTRONG_LTR;
    /**
     * Zero-width marks placed before or after the wrapped text: U+200E is the left-to-right mark
     * and U+200F the right-to-left mark.
     */
    private static final String LRM_STRING = Character.toString('\u200E');
    private static final String RLM_STRING = Character.toString('\u200F');
    /**
     * Shared formatters for the two context directions with default settings; Builder.build
     * returns these instead of making new ones.
     */
    static final BidiFormatter LTR_INSTANCE = new BidiFormatter(false, 2, DEFAULT_TEXT_DIRECTION);
    static final BidiFormatter RTL_INSTANCE = new BidiFormatter(true, 2, DEFAULT_TEXT_DIRECTION);
    private final boolean isRtlContext;
    /**
     * Bit mask; only the value 2 is read, through isStereoReset, and both shared instances and
     * every builder set it.
     */
    private final int flags;
    private final TextDirectionHeuristic textDirectionHeuristic;



    /**
     * Builds from the current default locale on every call. Builder keeps flags at 2 and the
     * default heuristic, so the result is always one of the two shared instances.
     */
    public static BidiFormatter getInstance() {
        return new Builder().build();
    }


    BidiFormatter(boolean isRtlContext, int flags, TextDirectionHeuristic textDirectionHeuristic) {
        this.isRtlContext = isRtlContext;
        this.flags = flags;
        this.textDirectionHeuristic = textDirectionHeuristic;
    }

    public boolean isStereoReset() {
        return (this.flags & 2) != 0;
    }




    /**
     * Returns a mark that restores the context direction after the text. Direction codes from
     * DirectionEstimator are -1 for left-to-right, 1 for right-to-left and 0 for unknown. In an
     * LTR context, LRM is added when the text is RTL overall or ends in an RTL run (exit 1). In an
     * RTL context, RLM is added when the text is LTR overall or ends in an LTR run (exit -1).
     * Otherwise the result is empty.
     */
    private String getTrailingMark(CharSequence text, TextDirectionHeuristic heuristic) {
        boolean isRtl = heuristic.isRtl(text, 0, text.length());
        if (!this.isRtlContext && (isRtl || getExitDirection(text) == 1)) {
            return LRM_STRING;
        }
        if (this.isRtlContext && (!isRtl || getExitDirection(text) == -1)) {
            return RLM_STRING;
        }
        return "";
    }


    /**
     * Same rule as getTrailingMark, but judged by the entry direction, so it guards the start of
     * the text from the text before it.
     */
    private String getLeadingMark(CharSequence text, TextDirectionHeuristic heuristic) {
        boolean isRtl = heuristic.isRtl(text, 0, text.length());
        if (!this.isRtlContext && (isRtl || getEntryDirection(text) == 1)) {
            return LRM_STRING;
        }
        if (this.isRtlContext && (!isRtl || getEntryDirection(text) == -1)) {
            return RLM_STRING;
        }
        return "";
    }


    /**
     * Null text returns null. The heuristic decides the overall direction once. Example in an LTR
     * context with flags 2: text the heuristic finds RTL becomes LRM, RLE, text, PDF, LRM. LTR
     * text that starts and ends with left-to-right letters comes back with nothing added, since
     * its entry and exit directions are both -1.
     */
    public CharSequence unicodeWrap(CharSequence text, TextDirectionHeuristic heuristic, boolean withMarks) {
        CharSequence charSequence = null;
        if (text != null) {
            boolean isRtl = heuristic.isRtl(text, 0, text.length());
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // The leading mark needs both withMarks and flag bit 2; the trailing mark below needs
            // only withMarks.
            if (isStereoReset() && withMarks) {
                spannableStringBuilder.append(getLeadingMark(text, isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
            }
            if (isRtl != this.isRtlContext) {
                // RLE or LRE, closed by PDF
                spannableStringBuilder.append(isRtl ? '\u202B' : '\u202A');
                spannableStringBuilder.append(text);
                spannableStringBuilder.append('\u202C');
            } else {
                spannableStringBuilder.append(text);
            }
            if (withMarks) {
                spannableStringBuilder.append(getTrailingMark(text, isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
            }
            charSequence = spannableStringBuilder;
        }
        return charSequence;
    }


    public CharSequence unicodeWrap(CharSequence str) {
        return unicodeWrap(str, this.textDirectionHeuristic, true);
    }


    /**
     * Layout direction 1 is the right-to-left value in the support library.
     */
    static boolean isRtlLocale(Locale locale) {
        return TextUtilsCompat.getLayoutDirectionFromLocale(locale) == 1;
    }

    /**
     * Has no setters, so every builder ends with the locale's direction, flags 2 and the default
     * heuristic.
     */
    public static final class Builder {
        private boolean isRtlDefault;
        private int flags;
        private TextDirectionHeuristic defaultDirection;


        public Builder() {
            initialize(isRtlLocale(Locale.getDefault()));
        }


        private void initialize(boolean isRtl) {
            this.isRtlDefault = isRtl;
            this.defaultDirection = DEFAULT_TEXT_DIRECTION;
            this.flags = 2;
        }


        private static BidiFormatter getInstanceFor(boolean isRtl) {
            return isRtl ? BidiFormatter.RTL_INSTANCE : BidiFormatter.LTR_INSTANCE;
        }


        /**
         * The heuristic is compared by reference; any other settings get a new formatter.
         */
        public BidiFormatter build() {
            if (this.flags == 2 && this.defaultDirection == BidiFormatter.DEFAULT_TEXT_DIRECTION) {
                return getInstanceFor(this.isRtlDefault);
            }
            return new BidiFormatter(this.isRtlDefault, this.flags, this.defaultDirection);
        }
    }


    /**
     * Both helpers create a fresh estimator with isHtml false, so '<', '&', '>' and ';' are read
     * as plain characters here and no cursor state carries over between calls.
     */
    private static int getExitDirection(CharSequence str) {
        return new DirectionEstimator(str, false).getExitDirection();
    }


    private static int getEntryDirection(CharSequence str) {
        return new DirectionEstimator(str, false).getEntryDirection();
    }

    /**
     * Scans text by code point with a movable cursor, charIndex. It uses java.lang.Character
     * directionality values: 0 L, 1 R, 2 AL, 9 BN, 14 LRE, 15 LRO, 16 RLE, 17 RLO, 18 PDF. Each
     * scan sets its own starting cursor, so entry and exit can both run on one estimator, one
     * after the other.
     */
    private static class DirectionEstimator {
        // directionality of all chars below U+0700
        private static final byte[] DIRECTIONALITY_CACHE = new byte[1792];
        private int charIndex;
        private char lastChar;
        private final CharSequence text;
        private final boolean isHtml;
        private final int textLength;

        static {
            for (int i = 0; i < 1792; i++) {
                DIRECTIONALITY_CACHE[i] = Character.getDirectionality(i);
            }
        }

        /**
         * Reads at the cursor and moves it forward. A high surrogate is read with its pair as one
         * code point and moves the cursor by two, bypassing the cache and the HTML handling. An
         * unpaired high surrogate moves it by one.
         */
        byte nextDirectionality()
        {
            this.lastChar = this.text.charAt(this.charIndex);
            if (Character.isHighSurrogate(this.lastChar))
            {
                int codePoint = Character.codePointAt(this.text, this.charIndex);
                this.charIndex += Character.charCount(codePoint);
                return Character.getDirectionality(codePoint);
            }
            this.charIndex += 1;
            byte directionality = getDirectionality(this.lastChar);
            if (this.isHtml)
            {
                if (this.lastChar == '<') {
                    directionality = skipTagForward();
                } else if (this.lastChar == '&') {
                    directionality = skipEntityForward();
                }
            }
            return directionality;
        }
        DirectionEstimator(CharSequence text, boolean isHtml)
        {
            this.text = text;
            this.isHtml = isHtml;
            this.textLength = this.text.length();
        }

        /**
         * First pass walks forward to the first character that is not BN, not an embedding
         * control, and not a neutral at level 0. A strong character at level 0 gives the answer at
         * once; otherwise the level holding that character is kept. Example: RLE then 'a' stops at
         * 'a' on level 1; the last opener is RTL, so the result is 1.
         */
        int getEntryDirection() {
            this.charIndex = 0;
            int embeddingLevel = 0;
            int embeddingLevelDirection = 0;
            int firstNonEmptyEmbeddingLevel = 0;
            while (this.charIndex < this.textLength && firstNonEmptyEmbeddingLevel == 0) {
                switch (nextDirectionality()) {
                    case 0:
                        if (embeddingLevel == 0) {
                            return -1;
                        }
                        firstNonEmptyEmbeddingLevel = embeddingLevel;
                        break;
                    case 1:
                    case 2:
                        if (embeddingLevel == 0) {
                            return 1;
                        }
                        firstNonEmptyEmbeddingLevel = embeddingLevel;
                        break;
                    case 9:
                        break;
                    case 14:
                    case 15:
                        embeddingLevel++;
                        embeddingLevelDirection = -1;
                        break;
                    case 16:
                    case 17:
                        embeddingLevel++;
                        embeddingLevelDirection = 1;
                        break;
                    case 18:
                        embeddingLevel--;
                        embeddingLevelDirection = 0;
                        break;
                    default:
                        firstNonEmptyEmbeddingLevel = embeddingLevel;
                        break;
                }
            }
            // Only neutrals at level 0 were found, or the text was empty, so the direction is
            // unknown.
            if (firstNonEmptyEmbeddingLevel == 0) {
                return 0;
            }
            if (embeddingLevelDirection != 0) {
                return embeddingLevelDirection;
            }
            // A PDF came last, so walk back from the cursor to the opener of the level holding the
            // character; PDFs read backwards raise the level again. Example: RLE, LRE, PDF, 'x'
            // finds 'x' on level 1 and returns 1 from the RLE.
            while (this.charIndex > 0) {
                switch (previousDirectionality()) {
                    case 14:
                    case 15:
                        if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                            return -1;
                        }
                        embeddingLevel--;
                        break;
                    case 16:
                    case 17:
                        if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                            return 1;
                        }
                        embeddingLevel--;
                        break;
                    case 18:
                        embeddingLevel++;
                        break;
                    default:
                        break;
                }
            }
            return 0;
        }
        byte previousDirectionality()
        {
            this.lastChar = this.text.charAt(this.charIndex - 1);
            if (Character.isLowSurrogate(this.lastChar))
            {
                int codePoint = Character.codePointBefore(this.text, this.charIndex);
                this.charIndex -= Character.charCount(codePoint);
                return Character.getDirectionality(codePoint);
            }
            this.charIndex -= 1;
            byte directionality = getDirectionality(this.lastChar);
            if (this.isHtml)
            {
                if (this.lastChar == '>') {
                    directionality = skipTagBackward();
                } else if (this.lastChar == ';') {
                    directionality = skipEntityBackward();
                }
            }
            return directionality;
        }
        /**
         * Walks backward from the end, where a PDF read backwards opens a level. A strong
         * character at level 0 gives the answer at once. Otherwise the first non-BN character
         * found inside embeddings records its level, and the opener that matches that level gives
         * the result. Example: RLE, 'abc', PDF records level 1 at 'c' and returns 1 at the RLE.
         * Text ending in an unclosed RLE returns 1 at once.
         */
        int getExitDirection() {
            int embeddingLevel = 0;
            int lastNonEmptyEmbeddingLevel = 0;
            this.charIndex = this.textLength;
            while (this.charIndex > 0) {
                switch (previousDirectionality()) {
                    case 0:
                        if (embeddingLevel == 0) {
                            return -1;
                        }
                        if (lastNonEmptyEmbeddingLevel == 0) {
                            lastNonEmptyEmbeddingLevel = embeddingLevel;
                        }
                        break;
                    case 1:
                    case 2:
                        if (embeddingLevel == 0) {
                            return 1;
                        }
                        if (lastNonEmptyEmbeddingLevel == 0) {
                            lastNonEmptyEmbeddingLevel = embeddingLevel;
                        }
                        break;
                    case 9:
                        break;
                    case 14:
                    case 15:
                        if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                            return -1;
                        }
                        embeddingLevel--;
                        break;
                    case 16:
                    case 17:
                        if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                            return 1;
                        }
                        embeddingLevel--;
                        break;
                    case 18:
                        embeddingLevel++;
                        break;
                    default:
                        if (lastNonEmptyEmbeddingLevel == 0) {
                            lastNonEmptyEmbeddingLevel = embeddingLevel;
                        }
                        break;
                }
            }
            return 0;
        }

        private static byte getDirectionality(char c) {
            return c < '\u0700' ? DIRECTIONALITY_CACHE[c] : Character.getDirectionality(c);
        }

        // 12: whitespace, 13: other neutrals
        private byte skipTagForward() {
            // Moves past a tag that ends at '>', ignoring any '>' inside single or double quotes,
            // and reports the tag as whitespace. If there is no closing '>', the cursor goes back
            // to just after '<', which then counts as another neutral.
            int startIndex = this.charIndex;
            while (this.charIndex < this.textLength) {
                this.lastChar = this.text.charAt(this.charIndex++);
                if (this.lastChar == '>') {
                    return 12;
                }
                if (this.lastChar != '"' && this.lastChar != '\'') {
                    continue;
                }
                char quote = this.lastChar;
                while (this.charIndex < this.textLength && (this.lastChar = this.text.charAt(this.charIndex++)) != quote) {}
            }
            this.charIndex = startIndex;
            this.lastChar = '<';
            return 13;
        }

        private byte skipTagBackward() {
            // Mirror of the forward skip, starting after a '>'. Reaching another '>' before any
            // '<' means this '>' closed no tag, so the cursor is restored and '>' counts as
            // another neutral.
            int startIndex = this.charIndex;
            while (this.charIndex > 0) {
                this.lastChar = this.text.charAt(--this.charIndex);
                if (this.lastChar == '<') {
                    return 12;
                }
                if (this.lastChar == '>') {
                    break;
                }
                if (this.lastChar != '"' && this.lastChar != '\'') {
                    continue;
                }
                char quote = this.lastChar;
                while (this.charIndex > 0 && (this.lastChar = this.text.charAt(--this.charIndex)) != quote) {}
            }
            this.charIndex = startIndex;
            this.lastChar = '>';
            return 13;
        }

        private byte skipEntityForward() {
            // Consumes up to and including ';', or to the end of the text, and always reports
            // whitespace.
            while (this.charIndex < this.textLength && (this.lastChar = this.text.charAt(this.charIndex++)) != ';') {}
            return 12;
        }

        private byte skipEntityBackward() {
            // Treats the text back to a '&' as an entity. Meeting another ';' first, or reaching
            // the start, restores the cursor and makes ';' another neutral.
            int startIndex = this.charIndex;
            while (this.charIndex > 0) {
                this.lastChar = this.text.charAt(--this.charIndex);
                if (this.lastChar == '&') {
                    return 12;
                }
                if (this.lastChar == ';') {
                    break;
                }
            }
            this.charIndex = startIndex;
            this.lastChar = ';';
            return 13;
        }
    }
}
