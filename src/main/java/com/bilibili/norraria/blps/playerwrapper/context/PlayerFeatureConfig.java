/*
 * Defines an enabled check plus float, boolean and generic settings. Each setting is read or
 * written per Context by key, and reads take a caller default.
 */
package com.bilibili.norraria.blps.playerwrapper.context;

import android.content.Context;

public abstract class PlayerFeatureConfig {

    public abstract boolean isEnabled(Context context);

    public abstract Float getFloatConfig(Context context, String key, Float def);

    public abstract boolean setFloatConfig(Context context, String key, Float def);

    public abstract Boolean getBooleanConfig(Context context, String key, Boolean def);

    public abstract boolean setConfig(Context context, String key, Object value);
}
