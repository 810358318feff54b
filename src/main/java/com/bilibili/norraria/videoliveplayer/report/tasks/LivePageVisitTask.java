package com.bilibili.norraria.videoliveplayer.report.tasks;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.bilibili.norraria.videoliveplayer.report.ReporterMap;

/**
 * A page view of the live pages, reported under its own event id. Its params, in order: the page,
 * the parent area id, the area id, the up's uid, the room id, the online count, the room status,
 * the jump source, the list source, the refresh id and the extra params (encoded JSON); unset ones
 * go out empty.
 */
public class LivePageVisitTask extends BaseReportTask {
    private String eventId = "";
    private String page = "";
    private String parentAreaId = "";
    private String areaId = "";
    private String upId = "";
    private String roomId = "";
    private String online = "";
    private String status = "";
    private String jumpFrom = "";
    private String source = "";
    private String refreshId = "";
    private String params = "";

    /** The event id; a visit built with its page alone (the area pages' "live_area_show") goes under its page. */
    @Override
    public String getEventId() {
        return eventId.isEmpty() ? page : eventId;
    }

    /** A visit with neither an event id nor a page names no event: nothing is reported. */
    @Override
    public void report() {
        if (!getEventId().isEmpty()) {
            super.report();
        }
    }

    @Override
    public String[] getParams() {
        return new String[]{page, parentAreaId, areaId, upId, roomId, online, status, jumpFrom, source, refreshId, params};
    }

    /** The event id followed by the params, as the logs show a task. */
    public String[] toArray() {
        String[] params = getParams();
        String[] all = new String[params.length + 1];
        all[0] = getEventId();
        System.arraycopy(params, 0, all, 1, params.length);
        return all;
    }

    public void send() {
        report();
    }

    public static class PageVisitTaskBuilder {
        private final LivePageVisitTask task = new LivePageVisitTask();

        public PageVisitTaskBuilder setEventId(String eventId) {
            task.eventId = eventId;
            return this;
        }

        public PageVisitTaskBuilder eventId(String eventId) {
            return setEventId(eventId);
        }

        public PageVisitTaskBuilder setPage(String page) {
            task.page = page;
            return this;
        }

        public PageVisitTaskBuilder setParentAreaId(long parentAreaId) {
            task.parentAreaId = String.valueOf(parentAreaId);
            return this;
        }

        public PageVisitTaskBuilder parentAreaId(long parentAreaId) {
            return setParentAreaId(parentAreaId);
        }

        public PageVisitTaskBuilder setAreaId(long areaId) {
            task.areaId = String.valueOf(areaId);
            return this;
        }

        public PageVisitTaskBuilder areaId(long areaId) {
            return setAreaId(areaId);
        }

        public PageVisitTaskBuilder upId(long upId) {
            task.upId = String.valueOf(upId);
            return this;
        }

        public PageVisitTaskBuilder roomId(long roomId) {
            task.roomId = String.valueOf(roomId);
            return this;
        }

        public PageVisitTaskBuilder online(long online) {
            task.online = String.valueOf(online);
            return this;
        }

        public PageVisitTaskBuilder status(String status) {
            task.status = status;
            return this;
        }

        public PageVisitTaskBuilder jumpFrom(int jumpFrom) {
            task.jumpFrom = String.valueOf(jumpFrom);
            return this;
        }

        public PageVisitTaskBuilder setSource(int source) {
            task.source = String.valueOf(source);
            return this;
        }

        public PageVisitTaskBuilder setRefreshId(String refreshId) {
            task.refreshId = refreshId;
            return this;
        }

        /** Params that the caller has encoded already. */
        public PageVisitTaskBuilder encodedParams(String encodedParams) {
            task.params = encodedParams;
            return this;
        }

        /** The map as encoded JSON; a page visit always counts as a page view, whatever pvReport says. */
        public PageVisitTaskBuilder extraParams(ReporterMap map, boolean pvReport) {
            return encodedParams(Uri.encode(JSON.toJSONString(map)));
        }

        public LivePageVisitTask build() {
            return task;
        }
    }

    public static class Builder extends PageVisitTaskBuilder {
    }
}
