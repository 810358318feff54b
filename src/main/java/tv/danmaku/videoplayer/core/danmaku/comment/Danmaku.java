/*
 * Base model of one comment: subclasses supply only the type code and movability, while this class
 * holds time, text, size, colors, identity and flags. Setters convert raw strings from parsing:
 * seconds become milliseconds, size and color strings become ints, and an id or numeric key
 * becomes danmakuId plus the dummy flag. setText also normalizes line breaks and derives
 * lineCount.
 */
package tv.danmaku.videoplayer.core.danmaku.comment;

import android.os.Bundle;
import android.text.TextUtils;

import app.player.ColorUtils;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

public abstract class Danmaku {

    /**
     * Number of newline characters in text after setText; 0 for empty text.
     */
    public int lineCount;

    public long time;

    public String text;

    public boolean mine;

    public String danmakuId = null;

    public boolean dummy = false;

    public int textSize = 25;

    /**
     * Stored as given; getTextColor forces the alpha byte to opaque.
     */
    private int textColor = 0xFFFFFFFF;

    /**
     * Set by setTextColor according to the text color's darkness.
     */
    private int borderColor = 0xFF000000;

    public String userHash;

    public boolean newlineAppended;
    /** The server's rating of it: the smart block hides those under the document's threshold. */
    public int weight;
    /** Whether the viewer recommended (liked) it. */
    public boolean enabled;

    public int position;

    public int alignment = 0;

    public boolean alignmentDummyEnabled;

    public int layer = 0;

    public Bundle extras = new Bundle();

    public abstract int getType();

    public String getText() {
        return text;
    }

    /**
     * 该条评论是否可移动
     */
    public boolean isMovable() {
        return true;
    }

    /**
     * 设置评论文本，键入/n会被转为换行符
     *
     * @param text 评论文本
     * @throws CommentParseException
     */
    public void setText(final String text) throws CommentParseException {
        // Null text throws NullPointerException. Example: "a/nb" becomes "a\nb\n" with
        // newlineAppended true and lineCount 2, while an empty string stays empty with lineCount
        // 0.
        this.text = text.replace("/n", "\n");
        if (!TextUtils.isEmpty(this.text)
                && this.text.charAt(this.text.length() - 1) != '\n') {
            this.text += "\n";
            newlineAppended = true;
        }
        int lines = 0;
        int len = this.text.length();
        // Each indexOf hit counts one line and the loop's ++i resumes just after it, so the count
        // equals the number of newlines.
        for (int i = 0; i <= len; ++i) {
            if (-1 == (i = this.text.indexOf('\n', i))) {
                break;
            }
            lines++;
        }
        this.lineCount = lines;
    }

    /**
     * 以秒为单位设置评论时间
     *
     * @param timeSeconds 评论时间，单位秒
     */
    public final void setTimeSeconds(final String timeSeconds) throws NumberFormatException {
        // Float seconds times 1000, truncated: "1.5" gives 1500 ms, and non-numeric input throws
        // NumberFormatException.
        final float timeSeconds_f = Float.parseFloat(timeSeconds);
        this.setTime((long) (timeSeconds_f * 1000));
    }

    /**
     * 以毫秒为单位设置评论时间
     *
     * @param time 评论时间，单位毫秒
     */
    public final void setTime(final long time) {
        this.time = time;
    }

    /**
     * 以字符串形式设置评论文字大小
     *
     * @param textSize 评论文字大小
     */
    public final void setTextSizeFromString(final String textSize) throws NumberFormatException {
        this.setTextSize(Integer.parseInt(textSize));
    }

    /**
     * 设置评论文字大小
     *
     * @param textSize 评论文字大小
     */
    public final void setTextSize(final int textSize) {
        this.textSize = textSize;
    }

    /**
     * Get the text color
     */
    public int getTextColor() {
        // OR with 0xFF000000 makes the result fully opaque, so a stored 0xFFFFFF reads back as
        // 0xFFFFFFFF.
        return textColor | 0xFF000000;
    }

    public int getBorderColor() {
        return borderColor | 0xFF000000;
    }

    /**
     * 以字符串形式设置评论颜色
     *
     * @param textColor 评论颜色
     */
    public void setTextColorFromString(final String textColor) throws NumberFormatException {
        // Parsed as a decimal long, then cast so only the low 32 bits are kept: "16777215" becomes
        // 0xFFFFFF.
        this.setTextColor((int) Long.parseLong(textColor));
    }

    /**
     * 设置评论颜色
     *
     * @param textColor 评论颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Dark text, as judged by ColorUtils.isDarkColor, gets a white border; any other text gets
        // a black one.
        if (ColorUtils.isDarkColor(textColor))
            borderColor = 0xFFFFFFFF;
        else
            borderColor = 0xFF000000;
    }

    public void setDanmakuId(String danmakuId) {
        // Null or empty marks the comment dummy and leaves any earlier danmakuId in place;
        // otherwise the id is stored, and dummy is true only when the id starts with 'D'.
        if(TextUtils.isEmpty(danmakuId)) {
            dummy = true;
        } else {
            dummy = danmakuId.indexOf('D') == 0;
            this.danmakuId = danmakuId;
        }
    }

    public void setDanmakuIdFromKey(long key) {
        // Keys of 0 or less become dummy with no new id; larger keys become the lowercase hex
        // CRC32 of their decimal digits, without leading zeros.
        if(key <= 0) {
            this.setDanmakuId(null);
        } else {
            CRC32 ck = new CRC32();
            ck.update(String.valueOf(key).getBytes(Charset.defaultCharset()));
            this.setDanmakuId(Long.toHexString(ck.getValue()));
        }
    }

    public boolean isDummy() {
        return dummy;
    }

    public boolean isColored() {
        // White counts as uncolored, with or without the alpha byte.
        return textColor != 0xFFFFFF && textColor != 0xFFFFFFFF;
    }

    public void setUserHash(String hash) {
        this.userHash = hash;
    }

}
