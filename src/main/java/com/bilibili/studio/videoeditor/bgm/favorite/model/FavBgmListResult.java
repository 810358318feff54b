package com.bilibili.studio.videoeditor.bgm.favorite.model;

import android.support.annotation.Keep;

import com.bilibili.studio.videoeditor.bgm.Bgm;

import java.util.List;

/** The viewer's favourite tracks. */
@Keep
public class FavBgmListResult {
    public List<Bgm> list;
}
