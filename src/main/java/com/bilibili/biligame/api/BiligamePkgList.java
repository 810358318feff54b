package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * One page of the packages of the games the user played, and how many pages there are.
 */
@Keep
public class BiligamePkgList {
    public int pageCount;
    public List<BiligameSimpleGame> list;
}
