/*
 * Collects reporting helpers for the user space page. Most methods start from the map made by
 * buildMidParams, add one to three fields and pass it to EventReporter2 as an exposure or a click.
 * The event id is either fixed in the method or supplied by the caller. A second path goes through
 * logEvent, which sends a ReportEvent's nine encoded fields to InfoEyesManager; ReportEvent's
 * static factories fill those fields, and setTestMode sets static state that buildTestableEvent
 * reads. Lookup methods turn tab ids and space modes into strings, and IdFormatter adds prefixes
 * to ids.
 */
package tv.danmaku.bili.ui.author;

import android.net.Uri;
import android.text.TextUtils;

import app.player.EventReporter2;

import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.util.HashMap;
import java.util.Locale;

public final class SpaceReportHelper {

  /** tab页面类型*/
  public enum SpaceModeEnum {
    /**
     * Each constant carries the string sent as the type, and spaceModeToType picks among them. The
     * constant name need not match its string: SHOP gives 'good' and CLICP gives 'small-video'.
     */
    SHOP("good"),
    LIVE("live"),
    VIDEO("video"),
    ARTICLE("article"),
    AUDIO("audio"),
    EPISODE("episode"),
    COMIC("comic"),
    CLICP("small-video"),
    PHOTO("photo"),
    FAVORITE("favorite"),
    BANGUMI("bangumi"),
    TAG("tag"),
    COIN("coin"),
    LIKE("like"),
    GAME("game");

    public final String type;

    SpaceModeEnum(String type) {
      this.type = type;
    }
  }

  public static void logEvent(ReportEvent event) {
      // Sends a fixed event id with the nine encoded fields in order: eventId, eventType, then
      // arg1 to arg7.
      InfoEyesManager.getInstance().report(false, "000225", event.encodedArgs());
  }

  /**
   * UP主相关行为
   */
  public static void reportSpaceAction(String eventId, long upMid, String fromSpmid, String content) {
    // This map uses the key 'upmid', unlike 'up_mid' from buildMidParams. An unknown tab id leaves
    // null as the 'from_spmid' value.
    HashMap<String, String> map = new HashMap<>();
    map.put("upmid", String.valueOf(upMid));
    map.put("from_spmid", SpaceReportHelper.spmFromTabId(fromSpmid));
    map.put("content", content);
    EventReporter2.reportClick(false, eventId, map);
  }

  /**
   * Maps the tab ids '1' to '6' to spm strings, for example '3' gives
   * 'main.space-contribution.0.0'. TextUtils.equals accepts null, so a null or any other value
   * falls through and returns null.
   */
  public static String spmFromTabId(String tabId) {
    return TextUtils.equals(tabId, "1") ? "main.space.0.0" :
        TextUtils.equals(tabId, "2") ? "dynamic.space-dt.0.0" :
        TextUtils.equals(tabId, "3") ? "main.space-contribution.0.0" :
        TextUtils.equals(tabId, "4") ? "main.space-goods.0.0" :
        TextUtils.equals(tabId, "5") ? "main.space-favorite.0.0" :
        TextUtils.equals(tabId, "6") ? "main.space-bangumi.0.0" : null;

  }

  /**
   * Modes 2 to 17 map to enum type strings, and 5 and 6 both give 'article'. Mode 13, anything
   * below 2 and anything above 17 return null. For example, mode 8 gives 'small-video'.
   */
  public static String spaceModeToType(int mode) {
    switch (mode) {
      case 2: return SpaceModeEnum.SHOP.type;
      case 3: return SpaceModeEnum.LIVE.type;
      case 4: return SpaceModeEnum.VIDEO.type;
      case 5:
      case 6: return SpaceModeEnum.ARTICLE.type;
      case 7: return SpaceModeEnum.AUDIO.type;
      case 8: return SpaceModeEnum.CLICP.type;
      case 9: return SpaceModeEnum.PHOTO.type;
      case 10: return SpaceModeEnum.FAVORITE.type;
      case 11: return SpaceModeEnum.BANGUMI.type;
      case 12: return SpaceModeEnum.COIN.type;
      case 14: return SpaceModeEnum.GAME.type;
      case 15: return SpaceModeEnum.TAG.type;
      case 16: return SpaceModeEnum.LIKE.type;
      case 17: return SpaceModeEnum.EPISODE.type;
      default: return null;
    }
  }

  /**
   * Returns a new mutable map on each call, so callers can add their own keys without affecting
   * other reports.
   */
  public static HashMap<String, String> buildMidParams(long upMid) {
    HashMap<String, String> map = new HashMap<>();
    map.put("up_mid", String.valueOf(upMid));
    return map;
  }

  public static void reportModuleShow(long upMid, String module) {
    HashMap<String, String> map = buildMidParams(upMid);
    map.put("module", module);
    EventReporter2.reportExposure(false, "main.space.0.module.show", map);
  }

  public static void reportModuleMoreClick(long upMid, String module) {
    HashMap<String, String> map = buildMidParams(upMid);
    map.put("module", module);
    EventReporter2.reportClick(false, "main.space.0.mudule-more.click", map);
  }

  public static void reportModuleClick(long upMid, String module, String content) {
    HashMap<String, String> map = buildMidParams(upMid);
    map.put("module", module);
    map.put("content", content);
    EventReporter2.reportClick(false, "main.space.0.module.click", map);
  }

  public static void reportBarShow(long upMid, String bar) {
    HashMap<String, String> map = buildMidParams(upMid);
    map.put("bar", bar);
    EventReporter2.reportExposure(false, "main.space.0.bar.show", map);
  }

  public static void reportBarClick(long upMid, String bar, String url) {
    HashMap<String, String> map = buildMidParams(upMid);
    map.put("bar", bar);
    map.put("url", url);
    EventReporter2.reportClick(false, "main.space.0.bar.click", map);
  }

  /**
   * In the coin-video and like-video reports, the module argument is stored under 'avid', not
   * 'module'.
   */
  public static void reportCoinVideoMore(long upMid, String module) {
    HashMap<String, String> map = buildMidParams(upMid);
    map.put("avid", module);
    EventReporter2.reportClick(false, "main.space-coin-video.more.0.click", map);
  }

  public static void reportCoinVideoLater(long upMid, String module) {
    HashMap<String, String> map = buildMidParams(upMid);
    map.put("avid", module);
    EventReporter2.reportClick(false, "main.space-coin-video.more.latersee.click", map);
  }

  public static void reportCoinVideoClick(long upMid, String module, String location) {
    HashMap<String, String> map = buildMidParams(upMid);
    map.put("avid", module);
    map.put("location", location);
    EventReporter2.reportClick(false, "main.space-coin-video.video.0.click", map);
  }

  public static void reportLikeVideoMore(long upMid, String module) {
    HashMap<String, String> map = buildMidParams(upMid);
    map.put("avid", module);
    EventReporter2.reportClick(false, "main.space-like-video.more.0.click", map);
  }

  public static void reportLikeVideoLater(long upMid, String module) {
    HashMap<String, String> map = buildMidParams(upMid);
    map.put("avid", module);
    EventReporter2.reportClick(false, "main.space-like-video.more.latersee.click", map);
  }

  public static void reportLikeVideoClick(long upMid, String module, String location) {
    HashMap<String, String> map = buildMidParams(upMid);
    map.put("avid", module);
    map.put("location", location);
    EventReporter2.reportClick(false, "main.space-like-video.video.0.click", map);
  }

  /**
   * Here the caller supplies the event id itself, and targetTab is sent under 'default'.
   */
  public static void reportDefaultTab(String tab, long upMid, String targetTab) {
    HashMap<String, String> map = buildMidParams(upMid);
    map.put("default", targetTab);
    EventReporter2.reportExposure(false, tab, map);
  }
  /**
   * 视频投稿列表页
   */
  public static void reportContributionLater(long mid, String avId) {
    HashMap<String, String> map = buildMidParams(mid);
    map.put("avid", avId);
    EventReporter2.reportClick(false, "main.space-contribution.more.latersee.click", map);
  }

  public static void reportContributionMore(long mid) {
    // Sends only 'up_mid', through reportTotalClick.
    reportTotalClick(mid, "main.space-contribution.more.0.click");
  }

  public static void reportContributionContent(long mid, String module, String content, String location) {
    HashMap<String, String> map = buildMidParams(mid);
    map.put("module", module);
    map.put("content", content);
    map.put("location", location);
    EventReporter2.reportClick(false, "main.space-contribution.all.content.click", map);

  }
  public static void reportContributionVideoClick(long mid, String avId, String location) {
    HashMap<String, String> map = buildMidParams(mid);
    map.put("avid", avId);
    map.put("location", location);
    EventReporter2.reportClick(false, "main.space-contribution.video.0.click", map);
  }

  public static void reportContributionEpisodeClick(long mid, String episodeId, String location) {
    HashMap<String, String> map = buildMidParams(mid);
    map.put("avid", episodeId);
    map.put("location", location);
    EventReporter2.reportClick(false, "main.space-contribution.episode.0.click", map);
  }

  /**
   * 空间顶部item
   */
  public static void reportVipSignShow(long mid) {
    reportTotalShow(mid, "main.space-total.vip.sign.show");
  }
  public static void reportFansMedalShow(long mid) {
    reportTotalShow(mid, "main.space-total.fans-medal.0.show");
  }
  public static void reportChargeShow(long mid) {
    reportTotalShow(mid, "main.space-total.charge.0.show");
  }
  /**
   * Unlike the other top-item reports, this one also adds 'content'.
   */
  public static void reportChargeListShow(long mid, String module) {
    HashMap<String, String> map = buildMidParams(mid);
    map.put("content", module);
    EventReporter2.reportExposure(false, "main.space-total.charge-list.0.show", map);
  }
  public static void reportLiveShow(long mid) {
    reportTotalShow(mid, "main.space-total.live.0.show");
  }
  public static void reportLiveClick(long mid) {
    reportTotalClick(mid, "main.space-total.live.0.click");
  }
  public static void reportMoreReportClick(long mid) {
    reportTotalClick(mid, "main.space-total.more.report.click");
  }
  /**
   * Shared by the click events that carry only 'up_mid'. The tab argument is used as the event id.
   */
  public static void reportTotalClick(long mid, String tab) {
    EventReporter2.reportClick(false, tab, buildMidParams(mid));
  }

  public static void reportPlain(String tab) {
    // Sends the event with no parameter map at all.
    EventReporter2.reportSimpleClick(false, tab);
  }

  /**
   * The exposure counterpart of reportTotalClick, again with only 'up_mid'.
   */
  public static void reportTotalShow(long mid, String tab) {
    EventReporter2.reportExposure(false, tab, buildMidParams(mid));
  }

  public static void reportPrAnnouncementClick() {
    EventReporter2.reportSimpleClick(false, "main.space.pr-announcement.0.click");
  }

  /**
   * A plain holder for one InfoEyes record: an event id, an event type and seven positional
   * arguments, any of which may be null.
   */
  public static final class ReportEvent {

    public String eventId;
    public String eventType;
    public String arg1;
    public String arg2;
    public String arg3;
    public String arg4;
    public String arg5;
    public String arg6;
    public String arg7;

    public static ReportEvent showEvent(String moduleId, String type, String itemId, long upId) {
      // Show events put the type in arg1, itemId in arg6 and the up id as decimal text in arg7,
      // leaving arg2 to arg5 null.
      return buildEvent9(moduleId, "show", type, null, null, null, null, itemId, String.valueOf(upId));
    }

    public static ReportEvent clickEvent(String moduleId) {
      // The click factories use buildEvent7, so arg6 and arg7 stay null, and any itemId always
      // lands in arg5.
      return buildEvent7(moduleId, "click", null, null, null, null, null);
    }

    public static ReportEvent clickEventArg1(String moduleId, String itemId) {
      return buildEvent7(moduleId, "click", null, null, null, null, itemId);
    }

    public static ReportEvent clickEventArgs2(String moduleId, String type, String itemId) {
      return buildEvent7(moduleId, "click", type, null, null, null, itemId);
    }

    public static ReportEvent buildTestableEvent(String moduleId, String category, String desc, String eventId) {
      // Reads the static test state: type is '1' when setTestMode last set true and '2' otherwise.
      // testTag is passed as the last argument and is null until setTestMode runs.
      return zoneContentClickEvent(testMode? "1": "2", moduleId, category, eventId, desc, testTag);
    }

    public static ReportEvent zoneContentClickEvent(String type,
                                                    String moduleId,
                                                    String category,
                                                    String desc,
                                                    String eventId,
                                                    String idSelf) {
      // The event id is fixed to 'zone_content_click'. The six parameters fill arg1 to arg6 in
      // order, and arg7 stays null.
      return buildEvent9("zone_content_click", "click", type, moduleId, category, desc, eventId, idSelf, null);
    }

    public static ReportEvent buildEvent7(String moduleId, String eventType, String arg1, String arg2, String arg3, String arg4, String arg5) {
      ReportEvent event = new ReportEvent();
      event.eventId = moduleId;
      event.eventType = eventType;
      event.arg1 = arg1;
      event.arg2 = arg2;
      event.arg3 = arg3;
      event.arg4 = arg4;
      event.arg5 = arg5;
      return event;
    }

    public static ReportEvent buildEvent9(String moduleId,
                                          String eventType,
                                          String arg1,
                                          String arg2,
                                          String arg3,
                                          String arg4,
                                          String arg5,
                                          String arg6,
                                          String arg7) {
      ReportEvent event = new ReportEvent();
      event.eventId = moduleId;
      event.eventType = eventType;
      event.arg1 = arg1;
      event.arg2 = arg2;
      event.arg3 = arg3;
      event.arg4 = arg4;
      event.arg5 = arg5;
      event.arg6 = arg6;
      event.arg7 = arg7;
      return event;
    }

    /**
     * Both are static, so a setTestMode call affects every event that buildTestableEvent builds
     * afterwards in the process.
     */
    private static boolean testMode;
    private static String testTag;

    public static void setTestMode(boolean testMode, String testTag) {
      ReportEvent.testMode = testMode;
      ReportEvent.testTag = testTag;
    }

    public String[] encodedArgs() {
      // Uri.encode percent-encodes each field, and null fields stay null in the array.
      return new String[]{
      Uri.encode(eventId), Uri.encode(eventType),
      Uri.encode(arg1), Uri.encode(arg2),
      Uri.encode(arg3), Uri.encode(arg4),
      Uri.encode(arg5), Uri.encode(arg6),
      Uri.encode(arg7)
      };
    }

    @Override
    public String toString() {
      // Shows the raw field values, not the encoded ones sent by logEvent.
      return "Event{" +
          "eventId='" + eventId + '\'' +
          ", eventType='" + eventType + '\'' +
          ", arg1='" + arg1 + '\'' +
          ", arg2='" + arg2 + '\'' +
          ", arg3='" + arg3 + '\'' +
          ", arg4='" + arg4 + '\'' +
          ", arg5='" + arg5 + '\'' +
          ", arg6='" + arg6 + '\'' +
          ", arg7='" + arg7 + '\'' +
          "'}";
    }
  }

  /**
   * Prefixes ids with a type tag using the default locale, for example f2mCvId(123) gives 'cv123'.
   */
  public static final class IdFormatter {

    public static String formatAvId(String avId) {
      // The string id is used as given, for example '170001' gives 'av170001'.
      return String.format(Locale.getDefault(), "av%s", avId);
    }

    public static String f2mCvId(long id) {
      return String.format(Locale.getDefault(), "cv%d", id);
    }

    public static String f2mAuId(long id) {
      return String.format(Locale.getDefault(), "au%d", id);
    }

    public static String f2mVcId(long id) {
      return String.format(Locale.getDefault(), "vc%d", id);
    }

    public static String f2mPicId(long id) {
      return String.format(Locale.getDefault(), "pic%d", id);
    }

  }

}
