/*
 * Abstract Service base that gives each subclass a logger created for that instance.
 */
package com.bilibili.bplus.im.abroad;

import android.app.Service;

import app.player.ImLogger;

public abstract class BaseService extends Service {
    protected ImLogger logger = ImLogger.getLogger(this);
}
