/*
 * Produces and rewrites the player's jump-from code from the current page tab in
 * FollowingTracePageTab. getJumpFrom and getJumpFromAlt give paired codes for the same tab.
 * applyJumpFrom rewrites a PlayerParams code from the first set to its partner in the second, and
 * getTraceParam builds a dotted trace string for the same tab.
 */
package com.bilibili.bplus.followingcard.helper;

import android.text.TextUtils;

import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class PlayerJumpHelper {
    public static void applyJumpFrom(PlayerParams params) {
        // A null params is ignored.
        if (params != null) {
            ParamsBundle bundle = ParamsBundle.fromParams(params);
            remapJumpFrom(bundle);
        }
    }

    private static void remapJumpFrom(ParamsBundle paramsBundle) {
        if (paramsBundle != null) {
            // 6 is used when the key is absent. A code of 6, or any code not listed below, is left
            // as it is.
            int code = (int) paramsBundle.getValue("bundle_key_player_params_jump_from", 6);
            // Each branch maps a getJumpFrom code to the getJumpFromAlt code for the same tab and
            // orientation. For example, 7132 (sum, horizontal) becomes 7111.
            if (code == 7130) {
                paramsBundle.putSerializable("bundle_key_player_params_jump_from", 711);
            } else if (code == 7132) {
                paramsBundle.putSerializable("bundle_key_player_params_jump_from", 7111);
            } else if (code == 7140) {
                paramsBundle.putSerializable("bundle_key_player_params_jump_from", 712);
            } else if (code == 7150) {
                paramsBundle.putSerializable("bundle_key_player_params_jump_from", 7151);
            } else if (code == 7160) {
                paramsBundle.putSerializable("bundle_key_player_params_jump_from", 7161);
            } else if (code == 7162) {
                paramsBundle.putSerializable("bundle_key_player_params_jump_from", 7163);
            } else if (code == 7170) {
                paramsBundle.putSerializable("bundle_key_player_params_jump_from", 7171);
            } else if (code == 7180) {
                paramsBundle.putSerializable("bundle_key_player_params_jump_from", 7181);
            }
        }
    }

    /**
     * horizontal matters only for "sum" and "topic": "topic" gives 7162 when horizontal and 7160
     * otherwise. A tab not listed gives 6.
     */
    public static int getJumpFrom(boolean horizontal) {
        switch (FollowingTracePageTab.INSTANCE.getPageTab()) {
            case "sum": {
                return horizontal ? 7132 : 7130;
            }
            case "video": {
                return 7140;
            }
            case "hot": {
                return 7150;
            }
            case "topic": {
                return horizontal ? 7162 : 7160;
            }
            case "feedsearch": {
                return 7170;
            }
            case "detail": {
                return 7180;
            }

        }
        return 6;
    }

    /**
     * Partner of getJumpFrom with the same tabs and the same fallback of 6. These are the values
     * remapJumpFrom writes.
     */
    public static int getJumpFromAlt(boolean horizontal) {
        switch (FollowingTracePageTab.INSTANCE.getPageTab()) {
            case "sum": {
                return horizontal ? 7111 : 711;
            }
            case "video": {
                return 712;
            }
            case "hot": {
                return 7151;
            }
            case "topic": {
                return horizontal ? 7163 : 7161;
            }
            case "feedsearch": {
                return 7171;
            }
            case "detail": {
                return 7181;
            }
        }
        return 6;
    }

    public static String getTraceParam() {
        // The page tab is converted with "default-value" as the fallback. That fallback is
        // returned as is, and any other value is wrapped, so "x" gives "dynamic.x.0.0".
        String pageTabs = DynamicTraceReporter.toPageTab(FollowingTracePageTab.INSTANCE.getPageTab(), "default-value");
        if (TextUtils.equals(pageTabs, "default-value")) {
            return "default-value";
        }
        return "dynamic." + pageTabs + ".0.0";
    }
}
