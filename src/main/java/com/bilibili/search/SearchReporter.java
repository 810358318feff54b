/*
 * Builds flat event records for search analytics and sends each one through InfoEyesManager under
 * INFOC_ID. Every public method fills a fresh ReportParams with some of its ten string slots.
 * toArray emits the slots URL-encoded in a fixed order, so a value's meaning comes from its slot
 * position. Converge-card events pass through reportConverge, which stamps their type and page.
 * Some methods turn a zero-based index into a one-based position string, while others send the
 * position unchanged.
 */
package com.bilibili.search;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.search.api.BaseSearchItem;
import com.bilibili.search.api.DefaultKeyword;
import com.bilibili.search.api.SearchDynamicItem;
import com.bilibili.search.api.SearchRank;
import com.bilibili.search.api.SearchVideoItem;
import com.bilibili.search.api.suggest.SearchSuggestItem;
import com.bilibili.search.converge.SearchConvergeOrderItem;

public final class SearchReporter {
  /**
   * Event id passed with every report sent from this class.
   */
  public static final String INFOC_ID = "000082";

  /**
   * Mutable holder for one event; slots left unset stay null.
   */
  private static class ReportParams {
    @Nullable String keyword;
    @Nullable String trackId;
    @Nullable String type;
    @Nullable String param;
    @Nullable String action;
    @Nullable String fromValue;
    @Nullable String toValue;
    @Nullable String position;
    @Nullable String page;
    @Nullable String extra;

    /**
     * The array order is the wire format: keyword, trackId, type, param, action, fromValue,
     * toValue, position, page, extra. Reordering fields changes what the receiver reads.
     * Uri.encode returns null for a null input, so unset slots stay null.
     */
    String[] toArray() {
      return new String[]{
          Uri.encode(keyword),
          Uri.encode(trackId),
          Uri.encode(type),
          Uri.encode(param),
          Uri.encode(action),
          Uri.encode(fromValue),
          Uri.encode(toValue),
          Uri.encode(position),
          Uri.encode(page),
          Uri.encode(extra),
      };
    }

    /**
     * Same send as the direct InfoEyesManager calls elsewhere, with the id passed in.
     */
    public void report(String id) {
      InfoEyesManager.getInstance().report(false, id, toArray());
    }
  }

  //搜索结果列表页关注埋点
  public static void reportFocus(int pos, @Nullable BaseSearchItem baseSearchItem, @Nullable String sugType, boolean status) {
    // The slots are filled before reportConverge adds type and page, which it sets
    // unconditionally.
    ReportParams param = new ReportParams();
    if (baseSearchItem != null) {
      param.keyword = baseSearchItem.keyword;
      param.param = baseSearchItem.param;
    }
    param.trackId = sugType;
    param.action = "focus";
    // The index is zero-based, so pos 0 is reported as "1".
    param.position = String.valueOf(pos + 1);
    // status describes the state after the toggle: true sends off→on, false sends on→off.
    if (status) {
      param.fromValue = "off";
      param.toValue = "on";
    } else {
      param.fromValue = "on";
      param.toValue = "off";
    }

    reportConverge(param);
  }

  public static void reportInfo(int pos, @Nullable BaseSearchItem baseSearchItem, @Nullable String sugType) {
    ReportParams param = new ReportParams();
    if (baseSearchItem != null) {
      param.keyword = baseSearchItem.keyword;
      param.param = baseSearchItem.param;
    }
    param.trackId = sugType;
    param.action = "info";
    param.position = String.valueOf(pos + 1);

    reportConverge(param);
  }

  /**
   * Unlike the other converge events, the action is the video item's param rather than a fixed
   * word, and the track id comes from the item instead of a sug type.
   */
  public static void reportVideoClick(int pos, @Nullable BaseSearchItem baseSearchItem, @Nullable SearchVideoItem item) {
    ReportParams param = new ReportParams();
    if (baseSearchItem != null) {
      param.keyword = baseSearchItem.keyword;
      param.param = baseSearchItem.param;
    }

    if (item != null) {
      param.action = item.param;
      param.trackId = item.trackId;
    }
    param.position = String.valueOf(pos + 1);

    reportConverge(param);
  }

  /**
   * Every converge event shares this type and page, so callers must not rely on their own values
   * for those two slots.
   */
  private static void reportConverge(@NonNull ReportParams param) {
    param.type = "converge";
    param.page = "flow.search-list-result.card-field.0.click";

    InfoEyesManager.getInstance().report(false, INFOC_ID, param.toArray());
  }

  /**
   * Front-page clicks carry the jump uri in param and the jump type in action; position is made
   * one-based.
   */
  public static void reportFrontClick(@Nullable String keyword, @Nullable String sug_id, @Nullable String jump_uri, @Nullable String jump_type, int position) {
    ReportParams param = new ReportParams();
    param.page = "search_front";
    param.keyword = keyword;
    param.trackId = sug_id;
    param.param = jump_uri;
    param.action = jump_type;

    param.position = String.valueOf(position + 1);
    InfoEyesManager.getInstance().report(false, INFOC_ID, param.toArray());
  }

  /**
   * Same as reportItemClick with the action fixed to "more".
   */
  public static void reportMoreClick(@Nullable BaseSearchItem baseSearchItem) {
    if (baseSearchItem != null) {
      reportStarClick(baseSearchItem, baseSearchItem.param, "more", null, null);
    }
  }

  /**
   * A null item sends nothing; otherwise the item's own param and the given type are reported as a
   * star event.
   */
  public static void reportItemClick(@Nullable BaseSearchItem baseSearchItem, @Nullable String type) {
    if (baseSearchItem != null) {
      reportStarClick(baseSearchItem, baseSearchItem.param, type, null, null);
    }
  }

  public static void reportItemClickExtra(@Nullable BaseSearchItem baseSearchItem, @Nullable String type, @Nullable String fromValue, @Nullable String toValue) {
    if (baseSearchItem!= null) {
      reportStarClick(baseSearchItem, baseSearchItem.param, type, fromValue, toValue);
    }
  }

  /**
   * baseSearchItem is dereferenced without a check, so it must be non-null. The position is sent
   * as stored on the item, with no +1.
   */
  public static void reportStarClick(BaseSearchItem baseSearchItem, @Nullable String param, @Nullable String action, @Nullable String fromValue, @Nullable String toValue) {
    ReportParams params = new ReportParams();
    params.keyword = baseSearchItem.keyword;
    params.trackId = baseSearchItem.trackId;
    params.type = "star";
    params.param = param;
    params.action = action;
    params.fromValue = fromValue;
    params.toValue = toValue;

    params.position = String.valueOf(baseSearchItem.position);
    InfoEyesManager.getInstance().report(false, INFOC_ID, params.toArray());
  }

  /**
   * from and to are dereferenced for their report ids, so both must be non-null. A null
   * baseSearchItem leaves keyword, param and position empty.
   */
  public static void reportSort(SearchConvergeOrderItem from, SearchConvergeOrderItem to, @Nullable String sugType, @Nullable BaseSearchItem baseSearchItem) {
    ReportParams param = new ReportParams();
    if (baseSearchItem != null) {
      param.keyword = baseSearchItem.keyword;
      param.param = baseSearchItem.param;
      param.position = String.valueOf(baseSearchItem.position);
    }
    param.trackId = sugType;
    param.action = "sort";
    param.fromValue = from.getReportId();
    param.toValue = to.getReportId();

    reportConverge(param);
  }

  /**
   * isSpread true reports off→on and false reports on→off.
   */
  public static void reportHotSpread(boolean isSpread, String sugType) {
    ReportParams params = new ReportParams();
    params.action = "spread";
    params.fromValue = isSpread ? "off" : "on";
    params.toValue = isSpread ? "on" : "off";
    params.page = "search_hot";
    params.trackId = sugType;

    InfoEyesManager.getInstance().report(false, INFOC_ID, params.toArray());
  }

  /**
   * A null item sends nothing. The type argument goes into the action slot, and the item's
   * linkType fills the type slot.
   */
  public static void reportDynamicClick(String type, @Nullable  SearchDynamicItem item) {
    if (item != null) {
      ReportParams param = new ReportParams();
      param.page = "flow.search-list-result.card-field.0.click";
      param.trackId = item.trackId;
      param.keyword = item.keyword;
      param.param = item.param;
      param.type = item.linkType;
      param.action = type;
      param.position = String.valueOf(item.position);

      param.report(INFOC_ID);
    }
  }

  /**
   * Fixes the page to the converge-card click page and forwards everything else unchanged.
   */
  public static void reportCardClick(@Nullable String keyword, @Nullable String sugId, @Nullable String type, @Nullable String param, @Nullable String action, @Nullable String from_value, @Nullable String to_value, @Nullable String position) {
    reportCardEvent("flow.search-list-result.card-field.0.click", keyword, sugId, type, param, action, from_value, to_value, position);
  }

  public static void reportCardEvent(@Nullable String page, @Nullable String keyword, @Nullable String sugId, @Nullable String type, @Nullable String param, @Nullable String action, @Nullable String from_value, @Nullable String to_value, @Nullable String position) {
    ReportParams params = new ReportParams();
    params.page = page;
    params.keyword = keyword;
    params.trackId = sugId;
    params.type = type;
    params.param = param;
    params.action = action;
    params.fromValue = from_value;
    params.toValue = to_value;

    params.position = position;
    InfoEyesManager.getInstance().report(false, INFOC_ID, params.toArray());
  }

  public static void reportEggShow(@Nullable String keyword, @Nullable String sugId, int egg_id) {
    reportEgg(keyword, sugId, egg_id, "egg_show");
  }

  public static void reportEggClose(@Nullable String keyword, @Nullable String sugId, int egg_id) {
    reportEgg(keyword, sugId, egg_id, "egg_close");
  }

  /**
   * The egg id travels in the param slot and the event kind in the type slot.
   */
  private static void reportEgg(@Nullable String keyword, @Nullable String sugId, int egg_id,
                                @Nullable String egg_type) {
    ReportParams params = new ReportParams();
    params.keyword = keyword;
    params.trackId = sugId;
    params.type = egg_type;
    params.param = String.valueOf(egg_id);
    params.page = "easter_egg";

    InfoEyesManager.getInstance().report(false, INFOC_ID, params.toArray());
  }

  /**
   * A null item sends nothing; the sug type fills the type slot and the position is sent without
   * +1.
   */
  public static void reportSuggest(@Nullable SearchSuggestItem input) {
    if (input != null) {
      reportSuggestRcmd(input.keyword, input.trackId, input.sugType, input.param, String.valueOf(input.position));
    }
  }

  public static void reportSuggestRcmd(String keyword, String sugId, String type, String param, String position) {
    ReportParams params = new ReportParams();
    params.keyword = keyword;
    params.trackId = sugId;
    params.type = type;

    params.position = position;
    params.param = param;
    params.page = "suggest_rcmd";

    InfoEyesManager.getInstance().report(false, INFOC_ID, params.toArray());
  }

  /**
   * The error id is carried in the position slot. This is the only method that fills extra.
   */
  public static void reportTempletError(@Nullable String keyword, @Nullable String sugId, @Nullable String sugType, @Nullable String sugParams,
                                        int errId, @Nullable String buv) {
    ReportParams params = new ReportParams();
    params.keyword = keyword;
    params.type = sugType;
    params.param = sugParams;
    params.trackId = sugId;
    params.position = String.valueOf(errId);
    params.page = "templet_error";
    params.extra = buv;

    InfoEyesManager.getInstance().report(false, INFOC_ID, params.toArray());
  }

  /**
   * keyword must be non-null. Its display text is reported as the keyword, and its uri goes in
   * fromValue.
   */
  public static void reportOperationClick(DefaultKeyword keyword) {
    ReportParams params = new ReportParams();
    params.keyword = keyword.show;
    params.type = "operation";
    params.param = keyword.param;
    params.trackId = keyword.trackId;
    params.fromValue = keyword.uri;

    InfoEyesManager.getInstance().report(false, INFOC_ID, params.toArray());
  }

  /**
   * Only the new state is sent, in toValue; fromValue stays empty.
   */
  public static void reportDiscoverClick(boolean isSpread) {
    ReportParams params = new ReportParams();
    params.page = "search_discover_button";
    params.type = "recommend";
    params.toValue = isSpread ? "on" : "off";

    InfoEyesManager.getInstance().report(false, INFOC_ID, params.toArray());
  }

  public static void reportHistoryDelete() {
    ReportParams params = new ReportParams();
    params.type = "history";
    params.action = "delete";

    InfoEyesManager.getInstance().report(false, INFOC_ID, params.toArray());
  }

  public static void reportHistorySpread(boolean isSpread) {
    ReportParams params = new ReportParams();
    params.type = "history";
    params.action = "spread";
    params.fromValue = isSpread ? "off" : "on";
    params.toValue = isSpread ? "on" : "off";

    InfoEyesManager.getInstance().report(false, INFOC_ID, params.toArray());
  }

  /**
   * The position is sent as given, without the +1 that the converge reports apply.
   */
  public static void reportHistoryClick(String keyword, int position) {
    ReportParams param = new ReportParams();
    param.keyword = keyword;
    param.type = "history";
    param.action = "card";

    param.position = String.valueOf(position);
    InfoEyesManager.getInstance().report(false, INFOC_ID, param.toArray());
  }

  public static void reportRecommendClick(@Nullable String keyword, @Nullable String sugId, @Nullable String paramStr, int position) {
    ReportParams param = new ReportParams();
    param.keyword = keyword;
    param.trackId = sugId;
    param.type = "recommend";
    param.param = paramStr;
    param.action = "card";

    param.position = String.valueOf(position);
    InfoEyesManager.getInstance().report(false, INFOC_ID, param.toArray());
  }

  /**
   * item must be non-null. Its uri is placed in fromValue, and the type slot is derived by
   * rankType.
   */
  public static void reportRankClick(SearchRank item, int position) {
    ReportParams params = new ReportParams();
    params.page = "search_hot";
    params.keyword = item.mKeyword;
    params.trackId = item.trackId;
    params.type = rankType(item);
    params.position = String.valueOf(position);
    params.fromValue = item.uri;
    params.action = "card";

    InfoEyesManager.getInstance().report(false, INFOC_ID, params.toArray());
  }

  /**
   * Maps workType to a label: 1 gives "", 2 gives "hot", 3 gives "special", and 4 to 6 give
   * "icon".
   */
  private static String rankType(SearchRank item) {
    String type;
    switch (item.workType) {
      case 1:
        type = "";
        break;
      case 2:
        type = "hot";
        break;
      case 3:
        type = "special";
        break;
      case 4:
      case 5:
      case 6:
        type = "icon";
        break;
      default:
        // Any other workType, such as 0, is labeled "hot" only when the item has a nonzero status
        // icon, and "" otherwise.
        type = item.getStatusIcon() != 0 ? "hot" : "";
        break;
    }
    return type;
  }
}
