/*
 * Forwards log events to InfoEyesManager as fixed-order string arrays. onLog drops calls with an
 * empty event or payload and passes the rest to ReportSender. ReportSender parses the JSON inside
 * a task posted through HandlerFactory and reports any non-empty object. ReportFields maps the f_*
 * keys to ten positional values. ReportSender keeps state across events, namely the last f_url
 * seen and an upload-failure flag, which checkUploadFailure reads and updates.
 */
package app.player;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import tv.danmaku.android.log.BLog;

public class ReportEventListener implements LogHelper.LogListener {

    private final ReportSender reportSender = new ReportSender();

    @Override
    public void onLog(String event, String json) {
        if (TextUtils.isEmpty(event) || TextUtils.isEmpty(json)) return;
        reportSender.dispatchAsync(event, json);
    }

    private static class ReportSender {
        private String lastUrl = "";
        private boolean uploadFailed = false;

        private void sendEvent(String event, JSONObject json) {
            if (json.containsKey("f_url")) {
                lastUrl = json.getString("f_url");
            }
            InfoEyesManager.getInstance().report(false, event, ReportFields.fromJson(json).toArray());
            if (checkUploadFailure(event, json)) {

            }
        }

        void dispatchAsync(final String event, final String json) {
            // Parsing and reporting both run in the posted task, so onLog does no JSON work
            // itself. Malformed JSON is logged and the event is dropped.
            HandlerFactory.post(1, new Runnable() {
                @Override
                public void run() {
                    JSONObject newJson;
                    try {
                        newJson = JSON.parseObject(json);
                    } catch (JSONException e) {
                        BLog.w("LuaBLReport", "parsing json failed " + json);
                        return;
                    }

                    // An empty object such as {} is not reported.
                    if (!newJson.isEmpty()) {
                        sendEvent(event, newJson);
                    }
                }
            });
        }

        private boolean checkUploadFailure(String event, JSONObject json) {
            boolean needReport = false;

            // Only event "001174" is examined, and only when the network is online and f_from
            // equals "vupload". Every other case returns false.
            if (json == null || !TextUtils.equals(event, "001174")) return false;

            try {
                if (NetworkMonitor.getInstance().isOnlineNetwork() && TextUtils.equals(json.getString("f_from"), "vupload")) {

                    int fEvent = json.getIntValue("f_event");
                    // A missing f_error becomes -2, which counts as an error in both branches
                    // below.
                    int fError = json.containsKey("f_error") ? json.getIntValue("f_error") : -2;

                    // f_event 0 clears the failure flag. f_event 4 with any f_error other than 200
                    // sets the flag and returns true. f_event 5 with a non-zero f_error returns
                    // true only if no failure is already flagged. Example: f_event 0, then 4 with
                    // error 500 returns true and sets the flag; a following 5 with error 3 returns
                    // false because the flag is set.
                    if (fEvent == 0) {
                        uploadFailed = false;
                    } else if (fEvent == 4) {
                        if (fError != 200) {
                            needReport = true;
                            uploadFailed = true;
                        }
                    } else if (fEvent == 5 && fError != 0) {
                        needReport = !uploadFailed;
                    }
                }
            } catch (Exception ignore) {
                // json key missing
            }
            return needReport;
        }
    }

    private static class ReportFields {
        public String session = "";
        public String event = "";
        public String from = "";
        public String cid = "";
        public String sessionTime = "";
        public String eventTime = "";
        public String error = "";
        public String body = "";
        public String url = "";
        public String videosCount = "";

        /**
         * The report takes these values by position, so reordering this array changes which value
         * fills each slot.
         */
        public String[] toArray() {
            return new String[]{session, event, from, cid, sessionTime, eventTime, error, body, url, videosCount};
        }

        /**
         * Each field is read by its f_* key with getString, so a missing key leaves null in place
         * of the empty default.
         */
        static ReportFields fromJson(JSONObject json) {
            ReportFields info = new ReportFields();
            //f字段获取
            info.session = json.getString("f_session");
            info.event = json.getString("f_event");

            info.from = json.getString("f_from");
            info.cid = json.getString("f_cid");

            info.sessionTime = json.getString("f_time_of_session");
            info.eventTime = json.getString("f_time_of_event");

            info.error = json.getString("f_error");
            info.body = json.getString("f_body");

            info.url = json.getString("f_url");
            info.videosCount = json.getString("f_videos_count");

            return info;
        }
    }
}
