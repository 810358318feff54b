package com.bilibili.norraria.videoliveplayer.net.beans.livecenter;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A live API answer (see LiveApiClient). */
@Keep
public class RedAlarm {
    /** The module whose red dot is read or cleared. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModuleName {
    }
}
