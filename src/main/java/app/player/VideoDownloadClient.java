/*
 * A per-video download client built on AvPageDownloadManager that enqueues page downloads and
 * passes entry updates on to the registered DownloadListener2 observers. The manager reports entry
 * changes and load completion through entryCallback, which is registered in the constructor and
 * forwards each event to every listener. Lookups read the entry map that sendRegister returns,
 * keyed by page number. Lists of more than 100 pages are enqueued on an AsyncTask behind a
 * progress dialog, and onDestroy clears the context that task needs.
 */
package app.player;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;

public class VideoDownloadClient extends AvPageDownloadManager
		implements PageEntryProvider {
	private static final String TAG = "VideoDetailsDownLoadClient";

	/**
	 * Each changed entry goes to every listener and is then logged with its avid and page id.
	 */
	private final DownloadClientListener<VideoDownloadAVPageEntry> entryCallback = new DownloadClientListener<VideoDownloadAVPageEntry>() {
		@Override
		public void onEntriesChanged(@NonNull ArrayList<VideoDownloadAVPageEntry> entries) {
			Iterator iterator = entries.iterator();
			while (iterator.hasNext()) {
				VideoDownloadAVPageEntry entry = (VideoDownloadAVPageEntry) iterator.next();

				if (!VideoDownloadClient.this.listeners.isEmpty()) {
					Iterator iterator2 = VideoDownloadClient.this.listeners.iterator();
					while (iterator2.hasNext()) {
						DownloadListener2 listener = (DownloadListener2) iterator2.next();
						listener.onEntryChanged(entry);
					}
				}
				BLog.dfmt(TAG, "download entry changed: avid(%d), cid(%d)",
						new Object[]{Long.valueOf(entry.getAvid()), Long.valueOf(entry.getPageId())});
			}
		}

		@Override
		public void onLoadComplete() {
			if (!VideoDownloadClient.this.listeners.isEmpty()) {
				Iterator iterator = VideoDownloadClient.this.listeners.iterator();
				while (iterator.hasNext()) {
					DownloadListener2 listener = (DownloadListener2) iterator.next();
					// sendRegister is called again for each listener, so each one receives the map
					// as it is at that moment.
					listener.onEntriesLoaded(VideoDownloadClient.this.sendRegister());
				}
			}
			BLog.d(TAG, "download entry load finish");
		}
	};
	/**
	 * addListener keeps this list free of null and duplicate entries; both add and remove hold the
	 * client's lock.
	 */
	private final List<DownloadListener2> listeners = new ArrayList<>();
	private Context context;

	private class PageDownloadTask extends AsyncTask<BiliVideoDetail.Page, Void, Void> {
		BiliVideoDetail detail;
		int quality;
		int flags;
		/**
		 * Created in onPreExecute on the main thread and dismissed in onPostExecute, so the dialog
		 * covers the whole background enqueue.
		 */
		TintProgressDialog progressDialog;

		public PageDownloadTask(BiliVideoDetail detail, int quality, int flags) {
			this.detail = detail;
			this.quality = quality;
			this.flags = flags;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = TintProgressDialog.show(VideoDownloadClient.this.context, null,
					VideoDownloadClient.this.context.getString(AppResources.StringRes2.download_enqueue), true, false);
		}

		@Override
		protected Void doInBackground(BiliVideoDetail.Page... pages) {
			for (BiliVideoDetail.Page page : pages) {
				// Pages are enqueued on the worker thread in array order, and each is logged after
				// it is queued.
				enqueuePage(detail, page, quality, flags);

				BLog.dfmt(TAG, "start download pages on new background task: index(%d), title(%s)",
						new Object[]{Integer.valueOf(page.mPage), page.mTitle});
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgress(result);
		}

		protected void dismissProgress(Void result) {
			progressDialog.dismiss();
		}
	}

	public VideoDownloadClient(Context context, long avid) {
		// setCallback registers entryCallback, so manager events reach the listeners from
		// construction onward.
		super(null, avid);
		this.context = context;
		setCallback(this.entryCallback);
	}

	public final synchronized void addListener(DownloadListener2 listener) {
		if (listener != null) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public final synchronized void removeListener(DownloadListener2 listener) {
		if (listener != null) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * Null or empty pages return -1 without reading detail; otherwise detail must be non-null and
	 * its avid is returned. With more than 100 pages, the avid comes back before enqueuing has
	 * finished.
	 */
	public long download(BiliVideoDetail detail, List<BiliVideoDetail.Page> pages, int quality, int onlyImg) {
		if ((pages == null) || (pages.isEmpty())) {
			return -1;
		}

		enqueuePages(detail, pages, quality, onlyImg);

		return detail.mAvid;
	}

	private void enqueuePages(BiliVideoDetail detail, List<BiliVideoDetail.Page> pages, int quality, int onlyImg) {
		int pagesCount = pages.size();

		// large page lists are enqueued off the main thread
		if (pagesCount > 100) {
			// Exactly 100 pages are still enqueued inline; 101 or more go to a task. The task
			// reads context, so it must not start after onDestroy.
			new PageDownloadTask(detail, quality, onlyImg).execute(
					pages.toArray(new BiliVideoDetail.Page[pagesCount]));

			BLog.d(TAG, "start download pages on new background task");
		} else {
			// Up to 100 pages are enqueued one by one on the caller's thread.
			for (int index = 0; index < pagesCount; index++) {
				BiliVideoDetail.Page page = pages.get(index);

				enqueuePage(detail, page, quality, onlyImg);

				BLog.dfmt(TAG, "start download page: index(%d), title(%s)",
						new Object[]{Integer.valueOf(page.mPage), page.mTitle});
			}
		}
	}

	/**
	 * This only delegates, so sendUnregister and sendRegister return the same entry map.
	 */
	public SparseArray<VideoDownloadEntry> sendUnregister() {
		return sendRegister();
	}

	@Override
	public VideoDownloadEntry findEntry(BiliVideoDetail.Page page) {
		// Entries are looked up by page.mPage; a page with no entry yields null, which is
		// SparseArray's result for a missing key.
		return (VideoDownloadEntry) sendUnregister().get(page.mPage);
	}

	@Override
	public int getPageCount() {
		SparseArray<VideoDownloadEntry> entries = sendUnregister();

		// A null map counts as zero pages.
		return entries == null ? 0 : entries.size();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.context = null;
	}

	/**
	 * onEntriesLoaded receives the whole map each time a load completes, and onEntryChanged
	 * receives each changed page entry one at a time.
	 */
	public static interface DownloadListener2 {
		public abstract void onEntriesLoaded(SparseArray<VideoDownloadEntry> entries);

		public abstract void onEntryChanged(VideoDownloadAVPageEntry pageEntry);
	}
}
