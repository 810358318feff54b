/*
 * Carries two boolean flags, archive and article, both false unless set.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

@Keep
public class UserUpInfo {
    public boolean archive;
    public boolean article;
}
