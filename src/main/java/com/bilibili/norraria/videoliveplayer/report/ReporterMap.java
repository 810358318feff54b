package com.bilibili.norraria.videoliveplayer.report;

import java.util.LinkedHashMap;

/** The named values of a live report, in the order they are added; written out as JSON. */
public class ReporterMap extends LinkedHashMap<String, Object> {

    public static ReporterMap create() {
        return new ReporterMap();
    }

    public ReporterMap addParams(String key, Object value) {
        put(key, value);
        return this;
    }
}
