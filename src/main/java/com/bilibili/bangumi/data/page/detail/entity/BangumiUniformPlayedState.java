package com.bilibili.bangumi.data.page.detail.entity;

/** How far an episode has been played on the season page: not yet, playing, played. */
public enum BangumiUniformPlayedState {
    UNPLAY,
    INPLAYING,
    PLAYED
}
