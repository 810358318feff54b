/*
 * Sends three click events through the InfoEyesManager singleton. Each call passes the same false
 * flag, the same event id string and the action "click", and they differ only in the event name.
 * The methods keep no state, so they can be called in any order.
 */
package com.bilibili.relation;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class FollowReporter {

    public static void reportCreateClick() {
        InfoEyesManager.getInstance()
                .report(false,
                        "000225",
                        "follow_create_click",
                        "click"
                );
    }

    public static void reportTagClick() {
        InfoEyesManager.getInstance()
                .report(false,
                        "000225",
                        "follow_tag_click",
                        "click"
                );
    }

    public static void reportTagUnfollowClick() {
        InfoEyesManager.getInstance()
                .report(false,
                        "000225",
                        "follow_tag_unfollow_click",
                        "click"
                );
    }

}
