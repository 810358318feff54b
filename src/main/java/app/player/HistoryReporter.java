/*
 * Static helpers that send history-screen analytics. Most calls funnel into reportEvent, which
 * packs page, action and an optional extra into a three-string array and hands it to
 * InfoEyesManager. reportFollowClick sends a key-value map through EventReporter2 instead. Indices
 * are reported one-based, and history items are reduced to a numeric type code first.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.app.history.model.HistoryItem;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.util.HashMap;
import java.util.Map;

public class HistoryReporter {
    public static void reportClick(@NonNull String action, @NonNull String page) {
        // Clicks carry no extra, so the array's third entry is null.
        reportEvent(action, page, null);
    }

    public static void reportEvent(@NonNull String action, @NonNull String page, @Nullable String extra) {
        ReportParams params = new ReportParams();
        params.page = page;
        params.action = action;
        params.extra = extra;
        InfoEyesManager.getInstance().report(false, "000225", params.toArray());
    }

    public static void reportContentClick(@NonNull HistoryItem item, int index) {
        // Two events per click: the one-based position (index 0 sends "1") and the item's type
        // code.
        reportEvent("click", "myth_history_content_click", String.valueOf(index + 1));
        reportEvent("click", "myth_history_type_click", String.valueOf(resolveHistoryType(item)));
    }

    public static void reportEditTypeClick(@NonNull HistoryItem item) {
        reportEvent("click", "myth_history_edit_type_click", String.valueOf(resolveHistoryType(item)));
    }

    public static void reportTabClick(int index) {
        reportEvent("click", "myth_history_tab", String.valueOf(index + 1));
    }

    private static int resolveHistoryType(@NonNull HistoryItem item) {
        int type;
        // The null check comes first because switching on a null String throws
        // NullPointerException.
        if (item.type == null) {
            type = 1;
        } else switch (item.type) {
            case "pgc":
                type = 2;
                break;
            case "live":
                // Live items split on liveStatus: 0 gives 4, any other value gives 3.
                type = item.liveStatus == 0 ? 4 : 3;
                break;
            case "article":
                type = 5;
                break;
            default:
                type = 1;
        }
        return type;
    }

    public static void reportFollowClick(String page, String act) {
        Map<String, String> map = new HashMap<>();
        map.put("type", page);
        map.put("state", act);
        EventReporter2.report(false, "main.my-history.0.follow.click", map);
    }

    public static class ReportParams {
        String page;
        String action;
        @Nullable
        String extra;

        public String[] toArray() {
            // The order is page, action, extra, which differs from reportEvent's parameter order.
            return new String[]{page, action, extra};
        }
    }
}
