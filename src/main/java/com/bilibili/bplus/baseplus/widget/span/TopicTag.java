/*
 * Holds a topic's text for the click listeners of TopicTagSpan.
 */
package com.bilibili.bplus.baseplus.widget.span;

import android.support.annotation.Keep;

@Keep
public class TopicTag {

    public String topic;

    public TopicTag(String topic) {
        this.topic = topic;
    }
}
