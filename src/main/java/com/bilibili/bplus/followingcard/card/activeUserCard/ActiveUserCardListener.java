/*
 * Callback for a tap on the active-user card's more area, receiving the full active-user list and
 * the topic id.
 */
package com.bilibili.bplus.followingcard.card.activeUserCard;

import com.bilibili.bplus.followingcard.net.entity.response.ActiveUsersResp;

import java.util.ArrayList;

public interface ActiveUserCardListener {
    void onActiveUsersMore(ArrayList<ActiveUsersResp.ActiveUsersBean> dataList, long topicId);
}
