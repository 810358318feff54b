package com.bilibili.music.app.base;

import android.support.annotation.Keep;

/**
 * Desc: 网络访问Bean基类
 */
@Keep
public class BaseNetBean {

}
