/*
 * Reports video ad playback milestones (enter, five progress stages and close) through two
 * channels: a UI event sent with EventReporter and a list of monitor URLs sent with AdReporter.
 * Each public report method calls sendEvent first and then, if URL data was given, sendUrls. Each
 * channel keeps its own set of keys built from a prefix, the event name and cId. An event is
 * therefore sent at most once per cId per channel until clear() empties both sets. The event JSON
 * is built inside a task handed to AdThreads.postDelayed with a delay argument of 500, so it is
 * not sent during the report call itself.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.ad.adview.videodetail.danmaku.bean.AdMonitorReportUrls;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.AdThreads;
import com.bilibili.adcommon.event.EventReporter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告监测上报
 */
public class AdMonitorReporter {

  //以广告id+事件为key去重上报监测链接
  private Set<String> sentMonitorKeys = new HashSet<>();
  //以广告id+事件为key去重上报
  private Set<String> sentEventKeys = new HashSet<>();

  /**
   * The event key is recorded even when the URL object is null, so a later call for the same cId
   * with URLs still sends the URLs but does not send the event again.
   */
  public void reportEnter(@Nullable AdMonitorReportUrls adMonitorReportUrls, long aId, long cId) {
    sendEvent("video_enter", aId, cId);
    if (adMonitorReportUrls != null) {
      // aId is not part of either key. For example, reportEnter(urls, 1, 7) followed by
      // reportEnter(urls, 2, 7) sends nothing on the second call.
      sendUrls("video_enter", adMonitorReportUrls.enterUrls, cId);
    }
  }

  /**
   * The five progress methods differ only in the event name and in which URL list of
   * AdMonitorReportUrls they pass.
   */
  public void reportProcess0(@Nullable AdMonitorReportUrls adMonitorReportUrls, long aId, long cId) {
    sendEvent("video_process0", aId, cId);
    if (adMonitorReportUrls != null) {
      sendUrls("video_process0", adMonitorReportUrls.process0Urls, cId);
    }
  }

  public void reportProcess1(@Nullable AdMonitorReportUrls adMonitorReportUrls, long aId, long cId) {
    sendEvent("video_process1", aId, cId);
    if (adMonitorReportUrls != null) {
      sendUrls("video_process1", adMonitorReportUrls.process1Urls, cId);
    }
  }

  public void reportProcess2(@Nullable AdMonitorReportUrls adMonitorReportUrls, long aId, long cId) {
    sendEvent("video_process2", aId, cId);
    if (adMonitorReportUrls != null) {
      sendUrls("video_process2", adMonitorReportUrls.process2Urls, cId);
    }
  }

  public void reportProcess3(@Nullable AdMonitorReportUrls adMonitorReportUrls, long aId, long cId) {
    sendEvent("video_process3", aId, cId);
    if (adMonitorReportUrls != null) {
      sendUrls("video_process3", adMonitorReportUrls.process3Urls, cId);
    }
  }

  public void reportProcess4(@Nullable AdMonitorReportUrls adMonitorReportUrls, long aId, long cId) {
    sendEvent("video_process4", aId, cId);
    if (adMonitorReportUrls != null) {
      sendUrls("video_process4", adMonitorReportUrls.process4Urls, cId);
    }
  }

  public void reportClose(@Nullable AdMonitorReportUrls adMonitorReportUrls, long aId, long cId) {
    sendEvent("video_close", aId, cId);
    if (adMonitorReportUrls != null) {
      sendUrls("video_close", adMonitorReportUrls.closeUrls, cId);
    }
  }

  /**
   * Resets deduplication, so every event and URL list can be sent again for any cId.
   */
  public void clear() {
    if (sentMonitorKeys != null) {
      sentMonitorKeys.clear();
    }
    if (sentEventKeys != null) {
      sentEventKeys.clear();
    }
  }

  /**
   * 发送上报
   *
   * @param event 事件
   * @param urls  上报url列表
   * @param cId   广告id
   */
  private void sendUrls(String event, List<String> urls, long cId) {
    // The key is recorded before reporting, so a null or empty urls list still uses up the slot
    // for this event and cId.
    if (shouldSendMonitor(event, cId)) {
      AdReporter.reportUrls(urls);
    }
  }

  private boolean shouldSendMonitor(String event, long cId) {
    String key = monitorKey(event, cId);
    boolean send = false;
    // The check and the insert are separate steps on a plain HashSet, so the once-only rule holds
    // only when calls come from one thread at a time.
    if (!sentMonitorKeys.contains(key)) {
      sentMonitorKeys.add(key);
      send = true;
    }
    return send;
  }

  private String monitorKey(String event, long cId) {
    // The "mma" prefix keeps monitor keys apart from event keys. For example, "video_close" with
    // cId 42 gives "mmavideo_close42".
    return "mma" + event + cId;
  }

  private void sendEvent(String eventName, long aId, long cId) {
    if (shouldSendEvent(eventName, cId)) {
      // The dedup key is already recorded before this task runs, so a failure inside the task is
      // not retried by later calls.
      AdThreads.postDelayed(1, () -> {
        try {
          if (TextUtils.isEmpty(eventName)) return;

          JSONObject object = new JSONObject();
          try {
            object.put("event", eventName);
            object.put("a_id", aId);
            object.put("c_id", cId);
            // ad_cb and url are always sent as empty strings for these events.
            object.put("ad_cb", "");
            object.put("url", "");
            EventReporter.report(object);
          } catch (JSONException e) {
            // JSON errors, and at the outer level any other exception from building or reporting,
            // go to ErrorReporter2 and do not escape the posted task.
            ErrorReporter2.report(e);
          }
        } catch (Exception e) {
          ErrorReporter2.report(e);
        }

      }, 500);
    }
  }

  /**
   * 是否应该上报事件，以广告id+事件为key去重
   */
  private boolean shouldSendEvent(String eventName, long cId) {
    String key = eventKey(eventName, cId);
    boolean send = false;
    if (!sentEventKeys.contains(key)) {
      sentEventKeys.add(key);
      send = true;
    }
    return send;
  }

  private String eventKey(String event, long cId) {
    // The "ui" prefix separates event keys. For example, "video_enter" with cId 42 gives
    // "uivideo_enter42".
    return "ui" + event + cId;
  }
}
