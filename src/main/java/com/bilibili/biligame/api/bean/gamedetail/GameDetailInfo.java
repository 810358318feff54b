package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

import com.bilibili.biligame.api.BiligameHotGame;

import java.io.Serializable;

/**
 * A game's detail page header: the list game with its counts, rankings and which tabs the page shows.
 */
@Keep
public class GameDetailInfo extends BiligameHotGame implements Serializable {
    public String subTitle;
    public boolean followed;
    public long followNum;
    public int commentCount;
    public long downloadCount;
    public boolean onLine;
    public long bIndexNum;
    public int bRank;
    public String platformStr;
    public String operatorName;
    public String topicName;
    public String videoAvId;
    public String videoImg;
    public String shareComment;
    public String h5GameLink;
    public String buttonContent;
    public boolean showTopic;
    public boolean showStrategy;
    public boolean showGeneral;
}
