/*
 * Simple user record with an id, name, tag, avatar and a pure-name flag.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class OriginalUser {
    public long id;
    @Nullable
    public String name;
    @Nullable
    public String tag;
    public boolean isPureName;
    @Nullable
    public String avatar;

    /**
     * Sets tag to an empty string, whereas the no-argument constructor leaves it null.
     */
    public OriginalUser(long id, @Nullable String name, @Nullable String avatar) {
        this.id = id;
        this.name = name;
        this.tag = "";
        this.avatar = avatar;
    }

    /**
     * Runs the three-argument constructor first, then replaces its empty tag with the given one.
     */
    public OriginalUser(long id, @Nullable String name, @Nullable String tag, @Nullable String avatar) {
        this(id, name, avatar);
        this.tag = tag;

    }

    public OriginalUser() {
    }
}
