package com.bilibili.lib.fasthybrid.utils.downloader.core;

/** A download's listener, under the name the debug package loader gives it. */
public interface DownloadCallback extends DownloadListener2 {
}
