/*
 * Pairs a type number with a nullable name, both bound by their field names.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Nullable;

public class TypeNameInfo {

    @Nullable
    public String name;
    public int type;
}
