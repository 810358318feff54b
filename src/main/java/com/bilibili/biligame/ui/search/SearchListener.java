package com.bilibili.biligame.ui.search;

/**
 * 搜索监听器，处理用户的搜索事件
 *
 */

public interface SearchListener {

    /**
     * 搜索
     *
     * @param keyword 关键字
     * @param saveHistory 是否保存关键字为搜索记录
     */
    void performSearch(String keyword, boolean saveHistory);
}
