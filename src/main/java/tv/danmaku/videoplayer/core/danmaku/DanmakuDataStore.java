/*
 * Declares the storage contract for a video's danmaku: adding and saving items, loaded and dirty
 * flags, queries by time range or through a time-sorted map, a stream, a filter, a listener, an
 * output buffer and a string-keyed property bag. XmlDanmakuParser writes the "closed_by_server"
 * and "real_name" flags into that bag.
 */
package tv.danmaku.videoplayer.core.danmaku;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;

import org.json.JSONException;

import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

public interface DanmakuDataStore {
	
	public boolean isLoaded();

	public void saveDanmaku(Danmaku paramDanmaku) throws JSONException;

	public void addDanmakus(ArrayList<Danmaku> paramList);

	public void addDanmaku(Danmaku paramDanmaku);

	public Collection<Collection<Danmaku>> getDanmakusBetween(long from, long to);

	public List<Danmaku> getAllDanmakus();

	public Object getProperty(String key);

	public void setProperty(String key, Object value);

	public SortedMap<Long, Collection<Danmaku>> getTimeMap();

	public boolean isDirty();

	public InputStream openStream();

	public DanmakuParser.Filter getFilter();

	public DanmakuParser.Listener getListener();

	public ByteArrayOutputStream getOutputBuffer();
}
