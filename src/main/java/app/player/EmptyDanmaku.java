package app.player;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;
import tv.danmaku.videoplayer.core.danmaku.DanmakuParser;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

/**
 * A video's danmaku document: the danmakus by their time, the document's properties, the bytes it
 * is read from, the keyword filter and the listener that hears its parse events. A new one holds
 * nothing until danmakus are added.
 */
public class EmptyDanmaku implements DanmakuDataStore {

    private final SortedMap<Long, Collection<Danmaku>> timeMap = Collections.synchronizedSortedMap(new TreeMap<Long, Collection<Danmaku>>());
    private final Map<String, Object> properties = new HashMap<>();
    private final ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
    private long danmakuId;
    private InputStream stream;
    private boolean loaded;
    private boolean dirty;
    private DanmakuParser.Filter filter;
    private DanmakuParser.Listener listener;
    public EmptyDanmaku() {
    }

    public long getDanmakuId() {
        return danmakuId;
    }

    /**
     * The video the document belongs to: its cid becomes the document's id, which the danmaku
     * params match before they take the document.
     */
    public void setSource(String avid, String cid, long time) {
        danmakuId = Long.parseLong(cid);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /** A danmaku the user sent: kept, and the document is changed since it was read. */
    @Override
    public void saveDanmaku(Danmaku danmaku) {
        addDanmaku(danmaku);
        dirty = true;
    }

    @Override
    public void addDanmakus(ArrayList<Danmaku> danmakus) {
        for (Danmaku danmaku : danmakus) {
            addDanmaku(danmaku);
        }
    }

    /** A danmaku that the filter blocks is left out. */
    @Override
    public void addDanmaku(Danmaku danmaku) {
        if (danmaku == null || (filter != null && filter.shouldFilter(danmaku))) {
            return;
        }
        synchronized (timeMap) {
            Collection<Danmaku> atTime = timeMap.get(danmaku.time);
            if (atTime == null) {
                atTime = new ArrayList<>();
                timeMap.put(danmaku.time, atTime);
            }
            atTime.add(danmaku);
        }
        loaded = true;
    }

    /** The danmakus from the first time up to, not including, the second, by time. */
    @Override
    public Collection<Collection<Danmaku>> getDanmakusBetween(long from, long to) {
        synchronized (timeMap) {
            return new ArrayList<>(timeMap.subMap(from, to).values());
        }
    }

    @Override
    public List<Danmaku> getAllDanmakus() {
        List<Danmaku> all = new ArrayList<>();
        synchronized (timeMap) {
            for (Collection<Danmaku> atTime : timeMap.values()) {
                all.addAll(atTime);
            }
        }
        return all;
    }

    /**
     * The smart block's weight threshold that the document came with ({@code weight_threshold}):
     * a danmaku weighted under it counts as low-rated; 0 when the document names none.
     */
    public int getWeightThreshold() {
        Object threshold = properties.get("weight_threshold");
        return threshold instanceof Integer ? (Integer) threshold : 0;
    }

    /** The smart block's level that the settings panel sets: danmaku weighted under it count as low-rated. */
    public void setWeightThreshold(int threshold) {
        properties.put("weight_threshold", threshold);
    }

    /** The smart block's description that the document came with ({@code recommend_text}); null when it names none. */
    public String getRecommendText() {
        Object text = properties.get("recommend_text");
        return text instanceof String ? (String) text : null;
    }

    /** Whether the document turns the smart block on for this video ({@code recommend_enabled}). */
    public boolean isRecommendEnabled() {
        return Boolean.TRUE.equals(properties.get("recommend_enabled"));
    }

    @Override
    public Object getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    @Override
    public SortedMap<Long, Collection<Danmaku>> getTimeMap() {
        return timeMap;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    /** The stream the document is read from, the same one until another is given; null with none. */
    @Override
    public InputStream openStream() {
        return stream;
    }

    @Override
    public DanmakuParser.Filter getFilter() {
        return filter;
    }

    /** The reports' listener hears the document's parse events. */
    public void setTracer(DanmakuParser.Tracer tracer) {
        this.listener = tracer;
    }

    @Override
    public DanmakuParser.Listener getListener() {
        return listener;
    }

    @Override
    public ByteArrayOutputStream getOutputBuffer() {
        return outputBuffer;
    }
}
