package com.bilibili.pegasus.channel.search;

import android.support.annotation.Keep;

/** The data of a channel search's reply. */
@Keep
public class ChannelSearchResult {
}
