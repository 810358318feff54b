/*
 * Declares an empty class that has no members or behavior.
 */
package com.bilibili.bplus.following.event.api

class EventApiHolder
