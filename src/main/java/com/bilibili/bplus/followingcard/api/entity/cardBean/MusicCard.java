/*
 * Maps a music card's author, id, schema, cover, uploader, title, intro, reply count, uploader id
 * and type info, all bound by field name.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import app.player.CardDescHolder;

@Keep
public class MusicCard extends CardDescHolder {

    @Nullable
    public String author;
    public long id;
    @Nullable
    public String schema;
    @Nullable
    public String cover;
    @Nullable
    public String upperAvatar;
    @Nullable
    public String upper;
    @Nullable
    public String title;
    @Nullable
    public String intro;
    public long replyCnt;
    public long upId;
    @Nullable
    public String typeInfo;

    @Override
    public CardDesc getCardDesc() {
        // The intro is the description text, with no control entries.
        return new CardDesc(intro, null);
    }
}
