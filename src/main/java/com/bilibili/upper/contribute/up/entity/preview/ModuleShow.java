/*
 * Eight boolean switches keyed by module name; any key missing from the JSON leaves its switch
 * false, since that is the boolean default.
 */
package com.bilibili.upper.contribute.up.entity.preview;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ModuleShow implements Serializable {
    public boolean lottery;
    public boolean cooperate;
    public boolean audio_record;
    public boolean filter;
    public boolean videoup_sticker;
    public boolean theme;
    public boolean subtitle;
    public boolean vote;
}
