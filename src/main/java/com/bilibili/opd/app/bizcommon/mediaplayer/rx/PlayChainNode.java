/*
 * Interface for a filter that, while active, judges single items and whole lists before they are
 * played or queued.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import java.util.List;

public interface PlayChainNode<T> {

    boolean isActive();

    int matchMedia(T mediaSource); //0:允许
    boolean acceptMedias(List<T> arrList); //是否允许插入
    void onRejected();
}
