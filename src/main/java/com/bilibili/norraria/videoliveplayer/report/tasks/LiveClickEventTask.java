package com.bilibili.norraria.videoliveplayer.report.tasks;

import android.net.Uri;

import app.player.HandlerFactory;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;
import com.bilibili.norraria.videoliveplayer.report.ReporterMap;

/**
 * A click or show event of the live pages, reported under its own event id. Its params, in order:
 * the map as encoded JSON, whether the map counts as a page view ("1"/"0"), the value, the message,
 * the extra, the visit id and the session id; unset ones go out empty.
 */
public class LiveClickEventTask extends BaseReportTask {
    private String eventId = "";
    private String params = "";
    private boolean pvReport = true;
    private String value = "";
    private String message = "";
    private String extra = "";
    private String visitId = "";
    private String sessionId = "";
    private boolean immediately;

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public String[] getParams() {
        return new String[]{params, pvReport ? "1" : "0", value, message, extra, visitId, sessionId};
    }

    /** An immediate event goes out in real time rather than with the next batch. */
    @Override
    public void report() {
        if (!immediately) {
            super.report();
            return;
        }
        HandlerFactory.post(1, () -> InfoEyesManager.getInstance().report(true, getEventId(), getParams()));
    }

    /** The screen as the reports count it: 1 the small vertical player, 2 vertical full screen, 3 landscape. */
    public static int getScreenStatus(PlayerScreenMode mode) {
        if (mode == PlayerScreenMode.LANDSCAPE) {
            return 3;
        }
        return mode == PlayerScreenMode.VERTICAL_FULLSCREEN ? 2 : 1;
    }

    public static class Builder {
        private final LiveClickEventTask task = new LiveClickEventTask();

        public Builder setEventId(String eventId) {
            task.eventId = eventId;
            return this;
        }

        public Builder setParams(ReporterMap map) {
            return setParams(map, true);
        }

        public Builder setParams(ReporterMap map, boolean pvReport) {
            task.params = Uri.encode(JSON.toJSONString(map));
            task.pvReport = pvReport;
            return this;
        }

        /** Params that the caller has encoded already. */
        public Builder setParams(String encodedParams) {
            task.params = encodedParams;
            return this;
        }

        public Builder setValue(String value) {
            task.value = value;
            return this;
        }

        public Builder setMessage(String message) {
            task.message = message;
            return this;
        }

        public Builder setExtra(String extra) {
            task.extra = extra;
            return this;
        }

        public Builder setVisitId(String visitId) {
            task.visitId = visitId;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            task.sessionId = sessionId;
            return this;
        }

        public Builder setImmediately(boolean immediately) {
            task.immediately = immediately;
            return this;
        }

        public LiveClickEventTask build() {
            return task;
        }
    }
}
