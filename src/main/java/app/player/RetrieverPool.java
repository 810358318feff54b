package app.player;

import android.media.MediaMetadataRetriever;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The editor's frame retrievers, one per video path, shared by the frame loaders. */
public class RetrieverPool {
    public static final Map<String, MediaMetadataRetriever> retrieverCache = new ConcurrentHashMap<>();
}
