/*
 * Marks FollowService's follow operations as the source used by search, adding no members of its
 * own.
 */
package com.bilibili.music.app.domain.search;

import com.bilibili.music.app.domain.member.FollowService;

public interface SearchFollowSource extends FollowService{

}
