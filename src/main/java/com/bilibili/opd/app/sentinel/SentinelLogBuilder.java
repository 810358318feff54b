package com.bilibili.opd.app.sentinel;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One log of a monitor in the form the small-app runtime writes it (SentinelClient.newLog): its
 * event, sub-event, the sub-product (the app's client id), a message, a duration, its extras and
 * JSON extras. report() hands it to the monitor's log handler, else sends it; send() reports it as
 * the monitor's event of the same type.
 */
public class SentinelLogBuilder {
    static final int TYPE_DURATION = 1;
    static final int TYPE_DEBUG = 16;

    private final SentinelClient client;
    public final String mEvent;
    public final String mSubEvent;
    public String subProduct;
    public String mMsg;
    public String mResult;
    public String mDesc;
    public int httpCode;
    public long mDuration;
    public final Map<String, String> mExtras = new HashMap<>();
    public JSONObject mJsonExtra;
    public String mMid;
    public int mLogType = SentinelEvent.TYPE_COUNT;
    private Throwable cause;
    private boolean success = true;

    SentinelLogBuilder(SentinelClient client, String event, String subEvent) {
        this.client = client;
        this.mEvent = event;
        this.mSubEvent = subEvent;
        this.mMid = client.userId;
    }

    public SentinelLogBuilder subProduct(String subProduct) {
        this.subProduct = subProduct;
        return this;
    }

    /** An error log; a null or empty message with no cause stays a count. */
    public SentinelLogBuilder error(String msg, Throwable t) {
        mMsg = msg;
        cause = t;
        if (!TextUtils.isEmpty(msg) || t != null) {
            mLogType = SentinelEvent.TYPE_ERROR;
        }
        return this;
    }

    public SentinelLogBuilder debug(String msg, Throwable t) {
        mMsg = msg;
        cause = t;
        mLogType = TYPE_DEBUG;
        return this;
    }

    public SentinelLogBuilder putExtraString(String key, String value) {
        if (key != null && value != null) {
            mExtras.put(key, value);
        }
        return this;
    }

    public SentinelLogBuilder putExtraJson(JSONObject json) {
        mJsonExtra = json;
        return this;
    }

    public SentinelLogBuilder duration(long millis) {
        mDuration = millis;
        mLogType = TYPE_DURATION;
        return this;
    }

    public SentinelLogBuilder monitorBySucRate(boolean success) {
        this.success = success;
        mLogType = SentinelEvent.TYPE_SUCCESS_RATE;
        return this;
    }

    public void report() {
        if (client.logHandler != null) {
            client.logHandler.logSentinel(this);
        } else {
            send();
        }
    }

    /** Sends the log as the monitor's event, its fields among the extras. */
    public void send() {
        SentinelEvent event = client.newEvent(mEvent, mSubEvent).putExtras(mExtras);
        if (subProduct != null) {
            event.putExtraString("sub_product", subProduct);
        }
        if (mJsonExtra != null) {
            for (Iterator<String> keys = mJsonExtra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                event.putExtraString(key, String.valueOf(mJsonExtra.opt(key)));
            }
        }
        if (mLogType == SentinelEvent.TYPE_ERROR) {
            event.error(mMsg, cause);
        } else {
            if (!TextUtils.isEmpty(mMsg)) {
                event.putExtraString("msg", mMsg);
            }
            if (mLogType == SentinelEvent.TYPE_SUCCESS_RATE) {
                event.monitorBySucRate(true).putExtraString("success", String.valueOf(success));
            }
        }
        if (mLogType == TYPE_DURATION) {
            event.duration(mDuration);
        }
        event.report();
    }
}
