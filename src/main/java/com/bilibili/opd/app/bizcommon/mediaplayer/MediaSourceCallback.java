/*
 * URL adapter that can also say whether it handles a source.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

/**
 * 可判断是否处理某个音频源的url适配器.
 */
public interface MediaSourceCallback extends UrlAdapter {
    boolean accepts(MediaSource source);
}
