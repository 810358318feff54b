/*
 * Vote record with a callbackId alongside vote_id, title and default_text; unlike most preview
 * models, it is not Serializable.
 */
package com.bilibili.upper.contribute.up.entity.preview;

import android.support.annotation.Keep;

@Keep
public class VoteEntity {
    public long callbackId;
    public int vote_id;
    public String title;
    public String default_text;
}
