package com.bilibili.biligame.api.user;

import android.support.annotation.Keep;

/**
 * A message of the game center's message center: a reply, a like or a notice, with who sent it,
 * its text, its time and the page it links to.
 */
@Keep
public class BiligameMessage {
    public String id;
    public String userName;
    public String content;
    public String time;
    public String link;
}
