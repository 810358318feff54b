/*
 * Pairs a game's GameDetailInfo with its GameDetailContent in one Serializable holder, storing
 * both exactly as passed.
 */
package com.bilibili.biligame.ui.gamedetail.widget;

import com.bilibili.biligame.api.bean.gamedetail.GameDetailContent;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailInfo;

import java.io.Serializable;

public class GameDetailData implements Serializable {

    public GameDetailInfo info;
    public GameDetailContent detail;

    public GameDetailData(GameDetailInfo info, GameDetailContent detail) {
        this.info = info;
        this.detail = detail;
    }
}
