package com.bilibili.playerdb.basic;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored play record: the record's own data, its type and time, and the play progress. The
 * main row's JSON holds the progress fields beside the data's own JSON; the extra row holds the
 * data's extra JSON.
 */
public class PlayerDBEntity<DATA extends IPlayerDBData> {
    @Nullable
    public DATA data;
    public String type;
    public long timestamp;
    public long progress;
    public long duration;
    public long playedTime;
    public long playPosition;
    @Nullable
    private Class<DATA> dataClass;

    public PlayerDBEntity(DATA data) {
        this.data = data;
    }

    public PlayerDBEntity(Class<DATA> dataClass) {
        this.dataClass = dataClass;
    }

    public void setTimes(long progress, long duration, long timestamp, long playedTime) {
        this.progress = progress;
        this.duration = duration;
        this.timestamp = timestamp;
        this.playedTime = playedTime;
    }

    public void updateProgress(long progress, long duration, long timestamp, long playedTime) {
        setTimes(progress, duration, timestamp, playedTime);
        this.playPosition = progress;
    }

    public void setTypeAndTimestamp(String type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    public String getDataString() {
        JSONObject json = new JSONObject();
        try {
            json.put("progress", progress);
            json.put("duration", duration);
            json.put("played_time", playedTime);
            json.put("play_position", playPosition);
            if (data != null) {
                json.put("data", data.toJson());
            }
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    /**
     * Reads a main row's JSON; the data object is created from the class given to the constructor.
     * A row that can't be read leaves data null.
     */
    public void setDataString(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(raw);
            progress = json.optLong("progress");
            duration = json.optLong("duration");
            playedTime = json.optLong("played_time");
            playPosition = json.optLong("play_position");
            if (data == null && dataClass != null) {
                data = dataClass.newInstance();
            }
            if (data != null) {
                data.fromJson(json.optString("data"));
            }
        } catch (JSONException | com.alibaba.fastjson.JSONException | InstantiationException | IllegalAccessException e) {
            data = null;
        }
    }

    public String getExtraString() {
        try {
            return data == null ? null : data.toExtraJson();
        } catch (com.alibaba.fastjson.JSONException e) {
            return null;
        }
    }

    public void setExtraString(@Nullable String raw) {
        if (data == null) {
            return;
        }
        try {
            data.fromExtraJson(raw);
        } catch (com.alibaba.fastjson.JSONException e) {
            // the main data stays as read
        }
    }
}
