/*
 * Serializable flags for which modules are shown; each field name is its JSON key.
 */
package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ModuleShow implements Serializable {
    public boolean filter;
    public boolean subtitle;
    public boolean audio_record;
    public boolean cooperate;
}
