package com.bilibili.bplus.following.help;

import com.alibaba.fastjson.JSONObject;

/**
 * The inline players' parameters that a feed request carries, so that the server hands back
 * video cards that the list can play in place.
 */
public class PlayParamsHelper {

    /**
     * flag is FollowingRouteHelper.getFlag: 1 asks for the higher quality (Wi-Fi or free data).
     */
    public static String buildPlayParams(int flag) {
        JSONObject params = new JSONObject();
        params.put("qn", flag == 1 ? 32 : 16);
        params.put("fnver", 0);
        params.put("fnval", 16);
        params.put("force_host", 0);
        return params.toJSONString();
    }
}
