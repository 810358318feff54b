/*
 * Downloads a block into the shared, preallocated download file through FileBlockWriter, passing
 * the DownloadInfo that supplies the file's total size. Completion is measured by the in-memory
 * currentBlockLength that the writer advances, because the preallocated file's on-disk length
 * equals the full download size.
 */
package app.player;

import android.content.Context;

import com.bilibili.game.service.DownloadManager;
import com.bilibili.game.service.bean.BlockInfo;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.game.service.exception.DownloadException;

import java.io.IOException;
import java.io.InputStream;

public class ResumableBlockTask extends BlockDownloadTask {
    private DownloadInfo downloadInfo;

    public ResumableBlockTask(Context context, DownloadManager service, BlockInfo blockInfo, DownloadInfo downloadInfo) {
        super(context, service, blockInfo);
        this.downloadInfo = downloadInfo;
    }

    @Override
    protected long getFileLength() {
        // onFinished compares this counter with finishBlockLength to choose between the success
        // and size-mismatch messages.
        return blockInfo.currentBlockLength;
    }

    @Override
    protected void writeStream(InputStream inputStream)
            throws DownloadException.ApkSizeMisMatch, DownloadException.NetworkDisConnection, DownloadException.InvalidStorage, DownloadException.InvalidStorageSpace, DownloadException.NoConnection, IOException {
        FileBlockWriter writer = new FileBlockWriter(context, service, this, downloadInfo);
        writer.writeStream(inputStream);
    }

}
