/*
 * Sends feed events as a fixed row of 11 URI-encoded string fields through InfoEyesManager. Each
 * known event id is registered in the static block together with the field slots it may fill.
 * reportEvent puts the event id in slot 0 and takes the other slots from the card's trace list and
 * any extra params. It then blanks every slot the event did not register.
 */
package com.bilibili.bplus.followingcard.trace;

import android.net.Uri;

import android.support.v4.util.ArrayMap;
import app.player.StringTraceParam;
import app.player.TraceParam;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import tv.danmaku.android.log.BLog;

/**
 * 关注动态信息流业务上报
 */
public class FollowDynamicReporter {

    private static boolean debugLogging;
    /**
     * Maps each registered event id to the bit set of slots it may send.
     */
    private static final ArrayMap<String, FieldMask> eventMasks;

    static {
        debugLogging = true;
        eventMasks = new ArrayMap<>();
        registerEvent("dt_emoji_package_click", 0, 7, 9);
        registerEvent("dt_emoji_click", 0, 7, 9);
        registerEvent("dt_at_listshow", 0, 7);
        debugLogging = false;
    }

    private static void registerEvent(String event, int... fieldId) {
        FieldMask mask = new FieldMask();
        // Field ids must lie between 0 and 10, or writing into this array throws.
        int[] items = new int[11];
        for (int field : fieldId) {
            items[field] = 1;
            mask.setFlags(items);
        }
        eventMasks.put(event, mask);
    }

    public static void reportEvent(String eventId, TraceParam... fields) {
        reportEvent(eventId, null, fields);
    }

    public static void reportEvent(String eventId, FollowingCard card, TraceParam... extraTraces) {
        FieldMask mask = eventMasks.get(eventId);
        // An unregistered event id is logged and dropped without reporting.
        if (mask == null) {
            BLog.e("report event id not register");
            return;
        }
        FollowingCardTraceList traceList = new FollowingCardTraceList(card);

        // 第 0 位固定为事件 ID
        traceList.items.set(0, new StringTraceParam(eventId));
        // Each extra param replaces the slot at its own index, so a later param with the same
        // index wins.
        for (TraceParam fi : extraTraces) {
            traceList.items.set(fi.index, fi);
        }

        int[] masks = mask.toFlagArray();
        String[] out = new String[11];
        // For example, dt_at_listshow registers slots 0 and 7, so only the event id and slot 7
        // carry values and the other nine slots are sent as empty strings.
        for (int i = 0; i < 11; i++) {
            if (masks[i] == 1) {
                TraceParam param = traceList.items.get(i);
                out[i] = param.getValue();
            } else {
                out[i] = "";
            }
        }
        InfoEyesManager.getInstance().report(false, "000347", encodeFields(out));
        if (debugLogging)
            logFields(out);
    }

    private static String[] encodeFields(String[] fields) {
        for (int i = 0; i < fields.length; i++) {
            fields[i] = Uri.encode(fields[i]);
        }
        return fields;
    }

    private static void logFields(String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (String s : fields) {
            sb.append(s).append(" | ");
        }
        BLog.d("trace", sb.toString());
    }


    private static class FieldMask {
        int bits;

        void setFlags(int[] values) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == 1) {
                    // For example, slots 0, 7 and 9 set bits 1, 128 and 512, giving 641.
                    bits |= 1 << i;
                }
            }
        }

        int[] toFlagArray() {
            int[] out = new int[11];
            for (int i = 0; i < out.length; i++) {
                // Reads bit i back as flag i, so 641 yields 1 at indexes 0, 7 and 9 and 0
                // everywhere else.
                int flag = bits >> i & 1;
                if (flag == 1) {
                    out[i] = 1;
                }
            }
            return out;
        }
    }
}
