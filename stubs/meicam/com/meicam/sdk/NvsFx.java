package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in (see NvsObject): an effect, its named parameters and its intensity. */
public class NvsFx extends NvsObject {
    final Map<String, Object> values = new HashMap<>();
    private float filterIntensity = 1f;

    public void setBooleanVal(String name, boolean value) {
        values.put(name, value);
    }

    public void setFloatVal(String name, double value) {
        values.put(name, value);
    }

    /** A float parameter as set, 0 when it was never set. */
    public double getFloatVal(String name) {
        Object value = values.get(name);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public void setStringVal(String name, String value) {
        values.put(name, value);
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    public float getFilterIntensity() {
        return filterIntensity;
    }
}
