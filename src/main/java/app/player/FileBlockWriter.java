/*
 * Writes a block's response into a file preallocated to the full download size, starting at the
 * block's startRange offset. writeStream checks network and storage and preallocates the file. It
 * then copies 32 KiB chunks with the same retry, cancellation and progress handling as
 * BlockStreamWriter. It also advances blockInfo.currentBlockLength after every write, and
 * ResumableBlockTask reads that value back as the block's finished length. No file lock is taken.
 */
package app.player;

import android.content.Context;

import com.bilibili.game.service.DownloadManager;
import com.bilibili.game.service.bean.BlockInfo;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.game.service.exception.DownloadException;
import com.bilibili.game.DownloadHelper;
import tv.danmaku.android.util.LegacyLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileBlockWriter {
    private Context context;
    private final DownloadManager service;
    private BlockDownloadTask task;
    private BlockInfo blockInfo;
    private DownloadInfo downloadInfo;

    public FileBlockWriter(Context context, DownloadManager service, BlockDownloadTask task, DownloadInfo downloadInfo) {
        this.context = context;
        this.service = service;
        this.task = task;
        this.blockInfo = task.getBlockInfo();
        this.downloadInfo = downloadInfo;
    }

    /**
     * Sizes the storage check by the block's remaining bytes, the same as BlockStreamWriter.
     */
    private void checkStorage() throws DownloadException.NoConnection, DownloadException.InvalidStorageSpace, DownloadException.InvalidStorage {
        DownloadUtils.assertNetworkConnected(context);
        DownloadUtils.assertStorageForSize(blockInfo.finishBlockLength - blockInfo.currentBlockLength, service.getDownloadedBytes(blockInfo.finishBlockLength));
    }

    // Creates the target file at its full size if it does not exist yet
    private void preallocateFile() throws DownloadException.InvalidStorage, DownloadException.InvalidStorageSpace, IOException {
        RandomAccessFile file = null;
        DownloadUtils.assertStorageMounted();
        // Synchronizing on the service serializes the existence check and creation across writers
        // sharing that service, so two of them cannot both find the file missing and create it.
        synchronized (this.service) {
            File blockFile = new File(blockInfo.blockPath);
            if (!blockFile.exists()) {
                try {
                    // Space is checked for the whole download's totalLength, not just this block.
                    DownloadUtils.assertEnoughSpace(this.downloadInfo.totalLength, this.service.getDownloadedBytes(0L));
                    DownloadUtils.createFileWithParents(blockFile);
                    file = new RandomAccessFile(blockFile, "rwd");
                    // Extending the new file to totalLength lets each block later seek to its own
                    // offset; the finally block closes the file even if creation or sizing fails.
                    file.setLength(this.downloadInfo.totalLength);
                } finally {
                    DownloadUtils.closeQuietly(file);
                }
            }
        }
    }

    public void writeStream(InputStream inputStream) throws DownloadException.NoConnection, DownloadException.InvalidStorage, DownloadException.ApkSizeMisMatch, DownloadException.InvalidStorageSpace, DownloadException.NetworkDisConnection, IOException {
        checkStorage();
        preallocateFile();
        int retryCount = 10;
        // Starts from the stored progress so the counter published below continues where earlier
        // runs stopped.
        long currentLength = blockInfo.currentBlockLength;
        byte[] buffer = new byte[32 * 1024];
        RandomAccessFile file = null;
        String filePath = blockInfo.blockPath;
        try {
            int mode = DownloadHelper.getFileMode();
            if (mode == 1) {
                file = new BufferedRandomAccessFile(filePath, "rwd");
            } else if (mode == 2) {
                file = new RandomAccessFile(filePath, "rw");
            } else {
                file = new RandomAccessFile(filePath, "rwd");
            }
        } catch (FileNotFoundException e) {
            throw new DownloadException.InvalidStorage("file not found");
        }
        // The write position comes from startRange, not from currentBlockLength.
        file.seek(blockInfo.startRange);
        long lastModified = System.currentTimeMillis();
        try {
            // Up to ten failed reads in total are tolerated, each followed by a 3000 ms pause.
            while (retryCount > 0) {
                if (task.isCancelled()) {
                    LegacyLogger.debug("InputStreamLoader", "thread is interrupted, skip write file!");
                    return;
                }
                int read;
                try {
                    read = inputStream.read(buffer);
                } catch (IOException e) {
                    LegacyLogger.warn("InputStreamLoader", "network disconnected, retry...");
                    retryCount--;
                    try {
                        Thread.sleep(3000);
                        continue;
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag that catching InterruptedException cleared,
                        // then stops without an error.
                        task.thread.interrupt();
                        return;
                    }
                }
                if (read <= 0) {
                    return;
                }
                file.write(buffer, 0, read);
                currentLength += (long) read;
                // Progress is published after every chunk: from 1,000, a full 32,768-byte read
                // makes currentBlockLength 33,768.
                blockInfo.currentBlockLength = currentLength;
                long now = System.currentTimeMillis();
                if (now - lastModified > 1000) {
                    lastModified = now;
                    DownloadUtils.sendHandlerMessage(service, -2, 0, blockInfo.pkgName);
                }
            }
            // Only an exhausted retry budget gets here; cancellation and end of stream return
            // earlier.
            throw new DownloadException.NetworkDisConnection("network disconnected");
        } finally {
            // Closes the stream and file on every exit.
            DownloadUtils.closeQuietly(inputStream);
            DownloadUtils.closeQuietly(file);
        }
    }

}
