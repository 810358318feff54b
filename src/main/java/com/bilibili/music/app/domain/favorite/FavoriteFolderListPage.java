package com.bilibili.music.app.domain.favorite;

import android.support.annotation.Keep;

import java.util.Collections;
import java.util.List;

/**
 * One page of the user's favourite folders and how many there are in all (the field names are
 * the JSON keys).
 */
@Keep
public class FavoriteFolderListPage {
    public int total;
    public List<FavoriteFolder> list = Collections.emptyList();
}
