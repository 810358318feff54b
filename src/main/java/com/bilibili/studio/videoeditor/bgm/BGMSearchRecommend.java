package com.bilibili.studio.videoeditor.bgm;

/** The row after the last page of music search results that points to the music library. */
public class BGMSearchRecommend extends Bgm {
}
