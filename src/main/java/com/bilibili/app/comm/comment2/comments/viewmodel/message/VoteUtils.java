/*
 * Helpers for the "{vote:N}" tag that embeds a vote in comment text: the shared pattern, building
 * the tag and reading its id back, a display span for a title, the result URL and fastjson
 * payloads. Parsing falls back to 0 or null instead of throwing.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import app.player.AppResources2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoteUtils {

    /**
     * Compiled once and shared with VoteTextProcessor. Group 1 holds the decimal id.
     */
    private static final Pattern votePattern = Pattern.compile(getVotePatternSource());

    public static Pattern getVotePattern() {
        return votePattern;
    }

    public static String getVotePatternSource() {
        return "\\{vote:([0-9]+)\\}";
    }

    /**
     * Prefixes the vote title with a zero-width space.
     */
    public static String addInvisiblePrefix(String voteTitle) {
        return '\u200b' + voteTitle;
    }

    /**
     * Only the first tag counts. For "ab{vote:5}" and rootId 7, the result is an array with one
     * object holding location 2, length 0, type 3 and data "7". The result is null when no tag is
     * found.
     */
    public static String findVoteExtrasJson(String text, int rootId) {
        Matcher m = votePattern.matcher(text);
        int start = 0;
        boolean found;
        if (found = m.find()) {
            start = m.start(0);
        }
        if (found) {
            return buildVoteExtrasJson(start, rootId);
        } else {
            return null;
        }
    }

    public static String buildVoteTag(long voteId) {
        // Locale.US keeps the digits ASCII, so the tag matches votePattern again: 42 gives
        // "{vote:42}".
        return String.format(Locale.US, "{vote:%d}", voteId);
    }

    @DrawableRes
    public static int getVoteIconRes() {
        return AppResources2.DrawableResources.ic_comment2_vote_small;
    }

    /**
     * Returns the id of the first tag, or 0 when there is none or the id does not fit a long.
     */
    public static long extractVoteId(String scheme) {
        Matcher m = votePattern.matcher(scheme);
        if (m.find()) {
            String voteIdString = m.group(1);
            return parseLongOrZero(voteIdString);
        }
        return 0;
    }

    /**
     * Any NumberFormatException, from null, empty, non-numeric or overflowing text, yields 0.
     */
    public static long parseLongOrZero(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * The span covers the zero-width space and the title, and clicking it does nothing. The
     * appended space sits outside the span, so "Poll" gives six characters with the span over 0 to
     * 5.
     */
    public static SpannableStringBuilder createVoteSpanText(Context context, String voteTitle, long voteId, @DrawableRes int icon) {
        String text = addInvisiblePrefix(voteTitle);
        SpannableString spannedVote = SpannableString.valueOf(text);
        MessageVoteSpan.Vote vote = new MessageVoteSpan.Vote();
        vote.count = voteId;
        vote.text = voteTitle;
        MessageVoteSpan voteSpan = new MessageVoteSpan(vote) {
            @Override
            public void onClick(@NonNull View widget) {
            }
        };
        voteSpan.setText(text);
        voteSpan.applyToSpannable(context, spannedVote, 0, icon);
        spannedVote.setSpan(voteSpan, 0, spannedVote.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannableStringBuilder(spannedVote)
                .append(" ");
    }

    public static MessageVoteSpan.Vote getVoteFromEditable(Editable text) {
        if (text ==null) {
            return null;
        }
        // Only the first MessageVoteSpan returned by getSpans is read. Null is returned for null
        // text or when no such span exists.
        MessageVoteSpan[] optional = text.getSpans(0, text.length(), MessageVoteSpan.class);
        MessageVoteSpan.Vote vote = null;
        if (optional != null && optional.length != 0 && optional[0] != null) {
            vote = optional[0].getVote();
        }
        return vote;
    }

    public static String buildVoteUrl(long voteId, long type, int subType) {
        String url = "https://votes.example/vote/h5/index/#/result?vote_id=" + Uri.encode(String.valueOf(voteId)) + "&from=" + Uri.encode("comment");
        // vote_id and from are always set. rid and type are added only for a positive subType, and
        // each value is URI-encoded. VoteTextProcessor passes the thread id as type and the attach
        // type as subType.
        if (subType > 0) {
            url += "&rid=" + Uri.encode(String.valueOf(type)) + "&type=" + Uri.encode(String.valueOf(subType));
        }
        return url;
    }

    public static String buildVoteCtrlJson(String voteTitle, long voteId, String ctrl) {
        JSONObject jsonObject = new JSONObject();
        // Nests buildVoteConfig's object, holding vote_id and title, under vote_cfg, next to the
        // ctrl string as given.
        jsonObject.put("vote_cfg", buildVoteConfig(voteTitle, voteId));
        jsonObject.put("ctrl", ctrl);
        return jsonObject.toJSONString();
    }

    public static String buildVoteExtrasJson(int start, int rootId) {
        JSONArray array = new JSONArray();
        JSONObject first = new JSONObject();
        first.put("location", start);
        first.put("length", 0);
        first.put("type", 3);
        first.put("data", String.valueOf(rootId));
        array.add(first);
        return array.toJSONString();
    }

    public static JSONObject buildVoteConfig(String voteTitle, long voteId) {
        JSONObject voteCfg = new JSONObject();
        voteCfg.put("vote_id", voteId);
        voteCfg.put("title", voteTitle);
        return voteCfg;
    }
}
