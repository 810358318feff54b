/*
 * Static helpers that turn raw danmaku and gift packets into LabelData and GiftChatMessage
 * objects. parseDanmaku reads a JSON array holding priority and mode in element 0, the text in
 * element 1 and user info in element 2, and takes the text either directly or, for mode 7, from
 * the fifth field of an embedded JSON array. Line breaks are stored as the two-character marker
 * "/n", and multi-line text is also split into tags. Failures return null; parseGift also reports
 * its exceptions.
 */
package com.bilibili.bilibililive.ui.danmaku;

import android.text.TextUtils;

import app.player.ErrorReporter2;
import app.player.GiftChatMessage;
import app.player.LabelData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ScreenRecordDanmakuParser {
    public static LabelData parseDanmaku(String str) {
        try {
            // Expected shape: [[priority, mode, ...], text, [x, url, ...]] with at least five
            // user-info entries.
            JSONArray array = new JSONArray(str);
            JSONArray infoBody = array.getJSONArray(0);
            String data = array.getString(1);

            LabelData result = new LabelData();
            int mode = infoBody.getInt(1);
            result.priority = infoBody.getInt(0);

            // A missing user-info array, or one with fewer than five entries, rejects the whole
            // item.
            JSONArray userInfo = array.optJSONArray(2);
            if (userInfo != null && userInfo.length() >= 5) {
                result.url = userInfo.optString(1);
            } else {
                return null;
            }
            // mode 7 carries an abs danmaku payload
            if (mode == 7) {
                setAbsText(result, data);
            } else {
                setText(result, data);
            }
            return result;
        } catch (JSONException | CommentParseException ex) {
            // ignore
        }
        return null;
    }

    /**
     * Example: "a/nb" becomes "a\nb", gets a trailing "\n" (added true), then encodeText strips it
     * and returns "a/nb"; "a\n" keeps its newline and becomes "a/n".
     */
    private static void setText(LabelData result, String text) {
        String recognized = text.replace("/n", "\n");
        boolean added;
        if (!TextUtils.isEmpty(recognized) && recognized.charAt(recognized.length() - 1) != '\n') {
            recognized += "\n";
            added = true;
        } else {
            added = false;
        }
        setTextLines(result, encodeText(recognized, added));
    }

    /**
     * removeTail drops exactly the one newline that setText appended, then turns every remaining
     * newline back into "/n".
     */
    private static String encodeText(String text, boolean removeTail) {
        String result = text;
        if (!TextUtils.isEmpty(result)) {
            if (removeTail) {
                result = result.substring(0, result.length() - 1);
            }
            result = result.replace("\n", "/n");
        }
        return result;
    }

    /**
     * Split limit -1 keeps trailing empty strings, so "a/n" yields ["a", ""]; single-line text
     * leaves tags unset.
     */
    public static void setTextLines(LabelData item, CharSequence text) {
        item.title = text;
        if (!TextUtils.isEmpty(text) &&
                text.toString().contains("/n")) {
            String[] texts = String.valueOf(item.title).split("/n", -1);
            if (texts.length > 1) {
                item.tags = texts;
            }
        }
    }

    /**
     * The shown text of a mode 7 item is element 4 of the embedded array; anything shorter is a
     * parse error.
     */
    private static void setAbsText(LabelData result, String text) throws CommentParseException {
        String[] itemParams = parseAbsDanmaku(text);
        if (itemParams != null && itemParams.length >= 5) {
            setText(result, itemParams[4]);
        } else {
            throw new CommentParseException(text);
        }
    }

    public static String[] parseAbsDanmaku(String str) throws CommentParseException {
        // Trims to the span from the first '{' to the last '}' when both exist in that order;
        // "x{...}y" becomes "{...}", otherwise the string is parsed unchanged.
        str = cutFirstJsonObject(str);

        Object value;
        JSONTokener tokener = new JSONTokener(str);
        try {
            // nextValue reads only the first JSON value; any text after it is ignored.
            value = tokener.nextValue();
        } catch (JSONException e) {
            throw new CommentParseException(e);
        }

        if (value != null && JSONArray.class.isInstance(value)) {
            JSONArray array = (JSONArray) value;
            int len = array.length();
            if (len < 5) {
                throw new CommentParseException("invalid abs danmaku");
            }
            String[] result = new String[len];
            for (int i = 0; i < len; ++i) {
                result[i] = array.optString(i);
            }
            return result;
        } else {
            throw new CommentParseException("failed to parse response");
        }
    }

    private static String cutFirstJsonObject(String value) {
        int start = value.indexOf("{");
        int end = value.lastIndexOf("}");
        if (start != -1 && end != -1 && end > start) {
            value = value.substring(start, end + 1);
        }
        return value;
    }

    public static GiftChatMessage parseGift(String message) {
        // Only text starting with '{' is tried, and objects with fewer than six keys are rejected.
        if (TextUtils.isEmpty(message) || !message.startsWith("{")) {
            return null;
        }

        try {
            JSONObject raw = new JSONObject(message);
            if (raw.length() < 6) {
                return null;
            }
            // Missing keys get the optX defaults: "" for strings and 0 for numbers.
            GiftChatMessage chatMessage = new GiftChatMessage();
            chatMessage.setUserName(raw.optString("uname"));
            chatMessage.setMessage(raw.optString("action"));
            chatMessage.setIconId(raw.optInt("giftId"));
            chatMessage.setGiftName(raw.optString("giftName"));
            chatMessage.setCount(raw.optInt("num"));
            chatMessage.setExtraText(raw.optString("rnd"));
            chatMessage.setColorType(raw.optInt("super"));
            chatMessage.setUserId(raw.optLong("uid"));
            return chatMessage;
        } catch (Exception e) {
            // Any failure is reported and then yields null, like the early rejections.
            ErrorReporter2.report(e);
        }
        return null;
    }

    public static class CommentParseException extends Exception {
        public CommentParseException(String msg) {
            super(msg);
        }
        public CommentParseException(Throwable e) {
            super(e);
        }
    }
}
