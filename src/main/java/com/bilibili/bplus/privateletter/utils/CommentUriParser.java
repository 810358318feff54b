/*
 * Parses a comment page Uri into a CommentContext, plus an oid and an anchor id. Three numeric
 * path segments give the type and the ids. Query parameters fill the context's remaining flags and
 * strings, and missing or unparsable values fall back to defaults.
 */
package com.bilibili.bplus.privateletter.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.app.comm.comment2.CommentContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentUriParser {

    private CommentContext commentContext = null;
    private long oid;
    private long anchorId;

    private static final Pattern pathPattern = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+).*");

    public CommentUriParser(Uri uri) {
        // The greedy leading .* makes the match land on the last run of three numeric segments.
        // For the path /x/1/22/333, type is 1, the context gets 22, and getOid returns 333. With
        // no match, type and both ids stay 0.
        Matcher pathMatcher = pathPattern.matcher(uri.getPath());
        long oid = 0;
        int type = 0;
        while (pathMatcher.find()) {
            type = parseInt(pathMatcher.group(1));
            oid = parseLong(pathMatcher.group(2));
            this.oid = parseLong(pathMatcher.group(3));
        }
        // Missing, empty or non-numeric values fall back to -1, so an absent subType or upperId
        // becomes -1.
        int rpid = getIntParam(uri, "subType");
        commentContext = new CommentContext(oid, type, rpid);
        commentContext.setTimestamp(getLongParam(uri, "upperId"));
        commentContext.setReply(getBooleanParam(uri, "isAssistant"));
        // Only the exact value 1 counts as true. If floatInput is absent, the default gives true;
        // floatInput=0 gives false; floatInput=yes fails parsing and also gives true.
        commentContext.setEnabled(getBooleanParam(uri, "floatInput", true));
        commentContext.setPinned(getBooleanParam(uri, "isBlocked"));
        commentContext.setTop(getBooleanParam(uri, "syncFollowing"));
        commentContext.setContent(uri.getQueryParameter("upperDesc"));
        anchorId = getLongParam(uri, "anchor");
        commentContext.setOffset(uri.getQueryParameter("from"));
    }

    public CommentContext getCommentContext() {
        return commentContext;
    }

    public long getOid() {
        return oid;
    }

    public long getAnchorId() {
        return anchorId;
    }

    private static long getLongParam(Uri uri, String key) {
        return getLongParam(uri, key, -1L);
    }

    private static long getLongParam(Uri uri, String key, long defValue) {
        String param = uri.getQueryParameter(key);
        if (!TextUtils.isEmpty(param)) {
            return parseLong(param, defValue);
        }
        return defValue;
    }

    private static int getIntParam(Uri uri, String key) {
        return getIntParam(uri, key, -1);
    }

    private static int getIntParam(Uri uri, String key, int defValue) {
        String param = uri.getQueryParameter(key);
        if (!TextUtils.isEmpty(param)) {
            return parseInt(param, defValue);
        }
        return defValue;
    }

    private static boolean getBooleanParam(Uri uri, String key) {
        return getBooleanParam(uri, key, false);
    }

    private static boolean getBooleanParam(Uri uri, String key, boolean defValue) {
        return getIntParam(uri, key, defValue ? 1 : 0) == 1;
    }

    private static long parseLong(String s) {
        return parseLong(s, -1L);
    }

    /**
     * Returns defValue when s isn't a valid long, including values beyond the long range. A null s
     * makes Long.valueOf throw NumberFormatException, so it also returns the default.
     */
    private static long parseLong(String s, long defValue) {
        long result = defValue;
        try {
            result = Long.valueOf(s);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    private static int parseInt(String s) {
        return parseInt(s, -1);
    }

    private static int parseInt(String s, int defValue) {
        int result = defValue;
        try {
            result = Integer.valueOf(s);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }
}
