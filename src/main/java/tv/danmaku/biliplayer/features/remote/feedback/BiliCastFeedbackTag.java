/*
 * Pairs an option id, stored as a radio button tag, with its visible label.
 */
package tv.danmaku.biliplayer.features.remote.feedback;

import android.support.annotation.Keep;

@Keep
public class BiliCastFeedbackTag {

    public String id;
    public String name;

    public BiliCastFeedbackTag(String id, String content) {
        this.id = id;
        this.name = content;
    }
}
