/*
 * Supplies the current user id; the flag tells the implementer whether the user has changed.
 */
package com.bilibili.playerdb.basic;

public interface UserIdProvider {
	String getUserId(boolean userChanged);
}
