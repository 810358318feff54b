/*
 * Downloads the comment file for one page of a video entry into local storage as a single task.
 * download runs prepare first, which builds the request URL from the page id, picks the target
 * file and checks the network. It then runs writeDanmakuFile, which streams the HTTP body from
 * openConnection3 into an AtomicFileWriter, calling finishWrite on success and failWrite on
 * failure. The optional progress callback's throttle is called before and during the copy.
 * Failures surface as DownloadUsualException code 3001, except a connect timeout, which is
 * DownloadAbortException 3002.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.videodownloader.exceptions.DownloadAbortException;
import com.bilibili.videodownloader.exceptions.DownloadUsualException;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.utils.EntryChecker;
import com.bilibili.commons.io.IoUtils;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class DanmakuDownloadTask implements SegmentTask {

    private VideoDownloadEntry entry;
    private VideoEntryFile storageSelector;
    /**
     * Set by prepare; isComplete and getStatus dereference it, so they need prepare to have run
     * first.
     */
    @Nullable
    private StorageFile storageFile;
    private Context context;
    private String taskId;
    @Nullable
    private String filePath;
    private ProgressCallback progressCallback;

    @Override
    public Void call() throws Exception {
        return download();
    }

    public DanmakuDownloadTask(Context context, @NonNull VideoEntryFile storageSelector, VideoDownloadEntry entry, @Nullable ProgressCallback progressCallback) {
        this.context = context;
        // The page id as text, passed with entry.speed to buildCommentUrl in prepare.
        this.taskId = String.valueOf(entry.getPageId());
        this.entry = entry;
        this.storageSelector = storageSelector;
        this.progressCallback = progressCallback;
    }

    public Void download() throws Exception {
        prepare();
        writeDanmakuFile();
        return null;
    }

    /**
     * An IOException from the file lookup becomes 3001. The two network checks run last and may
     * throw their own download exceptions, which propagate unwrapped.
     */
    public void prepare() throws Exception {
        filePath = DownloadFacade.buildCommentUrl(taskId, entry.speed);

        try {
            storageFile = storageSelector.getDanmakuFile(context, false);
        } catch (IOException e) {
            throw new DownloadUsualException(3001, e);
        }

        EntryChecker.checkNetworkConnected(context);

        EntryChecker.checkNetworkSafe(context, entry.extraInfo);
    }

    public void writeDanmakuFile() throws Exception {
        if (progressCallback != null)
            progressCallback.throttle();

        com.bilibili.videodownloader.utils.AtomicFileWriter downloadOutputStream = new com.bilibili.videodownloader.utils.AtomicFileWriter(context, storageFile);

        // The remote stream is opened before the try, so a failed connection never reaches
        // failWrite; openConnection3 already wraps its own errors.
        InputStream in = openConnection3(context, filePath);

        FileOutputStream fos = null;

        try {
            fos = downloadOutputStream.startWrite();

            long writeStartTime = System.nanoTime();

            try {
                byte[] buffer = new byte[1024];
                int c;
                // Throttle runs once per read of up to 1024 bytes, so a pause or stop takes effect
                // between chunks.
                while ((c = in.read(buffer)) != -1) {
                    if (progressCallback != null)
                        progressCallback.throttle();
                    fos.write(buffer, 0, c);
                }

                long nanoTime = System.nanoTime();

                DownloadLog.info("DanmakuDownloader", "danmaku downloader write consume time: " + (nanoTime - writeStartTime));

            } catch (EOFException e) {
                DownloadLog.logException(e);
            }
            downloadOutputStream.finishWrite(fos);
        } catch (Exception e) {
            downloadOutputStream.failWrite(fos);
            throw new DownloadUsualException(3001, e);
        } finally {
            // Both streams are closed here even after finishWrite; fos is still null if startWrite
            // failed.
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(in);
        }
    }

    @Override
    public long getDownloadedBytes() {
        // Bytes are not counted for this task, so it always reports 0, and its segment index is
        // always -1.
        return 0;
    }

    @Override
    public int getSegmentIndex() {
        return -1;
    }

    /**
     * Returns the decoded response body of url. A connect timeout aborts with 3002. Every other
     * IOException, including the FileNotFoundException raised for a non-200 status, is logged and
     * wrapped as DownloadUsualException 3001.
     */
    public InputStream openConnection3(Context context, String url) throws DownloadAbortException, DownloadUsualException {
        EntryChecker.checkNetworkConnected(context);

        try {
            URL urlConnection = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();

            connection.setRequestProperty("Accept", "application/xhtml+xml,application/xml");
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            connection.setRequestProperty("User-Agent", DownloadFacade.getCommentPrefix());
            // Both the read and connect timeouts are 10 seconds.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);

            int responseCode = 0;

            try {
                connection.connect();
            } catch (SocketTimeoutException e) {
                throw new DownloadAbortException(3002, e);
            }

            // A SecurityException leaves responseCode at 0, so the status check below then rejects
            // it.
            try {
                responseCode = connection.getResponseCode();
            } catch (SecurityException e) {
                //ignore
            }

            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new FileNotFoundException("Unexpected response code: " + responseCode);
            }


            InputStream in = connection.getInputStream();

            final String encoding = connection.getContentEncoding();

            // Inflater(true) reads raw deflate data without a zlib header. GZIPInputStream reads
            // the gzip header at construction, so a bad header fails here as 3001. Any other or
            // missing encoding returns the body as is.
            if (!TextUtils.isEmpty(encoding)) {
                if (encoding.equalsIgnoreCase("deflate")) {
                    in = new InflaterInputStream(in, new Inflater(true), 1024);
                } else if (encoding.equalsIgnoreCase("gzip")) {
                    in = new GZIPInputStream(in, 1024);
                }
            }

            return in;
        } catch (IOException e) {
            DownloadLog.logException(e);
            throw new DownloadUsualException(3001, e);
        }
    }

    /**
     * An empty file counts as incomplete; at least one byte is needed.
     */
    public boolean isComplete() {
        return storageFile.exists() && storageFile.length() > 0;
    }

    public int getStatus() {
        return DownloadedResolver.countDashSegments(storageFile);
    }

    public void notifyStatus() {
        EntryChecker.saveTaskQuietly(context, storageSelector, true, entry);
    }
}
