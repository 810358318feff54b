/*
 * Extends DownloadStatusListener with one callback that receives a loaded list of strings.
 */
package com.bilibili.biligame.helper;

import app.player.DownloadStatusListener;

import java.util.List;

public interface StringListCallback extends DownloadStatusListener { 
    // 定义一个方法，用于处理加载好的 item list
    void onItemsLoaded(List<String> items);
}
