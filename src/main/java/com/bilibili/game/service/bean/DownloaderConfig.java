/*
 * Settings for the downloader: two raw strings read from snake_case JSON keys, plus numeric
 * options whose defaults are version 0, one thread and one block.
 */
package com.bilibili.game.service.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DownloaderConfig {
    @JSONField(name = "gray_range")
    public String grayRange;
    @JSONField(name = "concurrent_config")
    public String concurrentConfig;
    public int downloaderVersion = 0;
    public int threadNum = 1;
    public int blockNum = 1;
    public int fileMode = 0;
    public int fileRecordMode = 0;


    /**
     * Prints every field, with the two strings in quotes and the ints without them.
     */
    @Override
    public String toString() {
        return "DownloaderConfig{" +
                "grayRange='" + grayRange + '\'' +
                ", concurrentConfig='" + concurrentConfig + '\'' +
                ", downloaderVersion=" + downloaderVersion +
                ", threadNum=" + threadNum +
                ", blockNum=" + blockNum +
                ", fileMode=" + fileMode +
                ", fileRecordMode=" + fileRecordMode +
                '}';
    }
}
