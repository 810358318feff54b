package com.bilibili.bangumi.data.page.entrance;

/** The kinds of modular home page; the adapter and the page names use the ordinals. */
public enum BangumiModularType {
    HOME,
    BANGUMI,
    DOMESTIC,
    CINEMAHOME,
    CINEMACOMMON
}
