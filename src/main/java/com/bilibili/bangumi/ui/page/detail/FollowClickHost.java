package com.bilibili.bangumi.ui.page.detail;

/**
 * The season page's host that follows or unfollows the season when a follow button in the page
 * is clicked ("from" names the button's place for the reports).
 */
public interface FollowClickHost {
    void onFollowClick(boolean fromMenu, String from);
}
