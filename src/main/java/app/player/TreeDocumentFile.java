/*
 * DocumentNode backed by a document Uri. Each query about the document goes to DocumentFileUtils
 * again with the stored context and Uri, so nothing is cached between calls. Deleting goes
 * directly through DocumentsContract.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

/**
 * DocumentsContract, which delete uses, needs API level 19.
 */
@RequiresApi(Build.VERSION_CODES.KITKAT)
class TreeDocumentFile extends DocumentNode {
    private Context context;
    private Uri uri;

    TreeDocumentFile(@Nullable DocumentNode parent, Context context, Uri uri) {
        // The parent may be null.
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }


    @Override
    public boolean isDirectory() {
        return DocumentFileUtils.isDirectory(context, uri);
    }

    @Override
    public boolean canRead() {
        return DocumentFileUtils.canRead(context, uri);
    }

    @Override
    public long length() {
        return DocumentFileUtils.length(context, uri);
    }

    @Override
    public long lastModified() {
        return DocumentFileUtils.lastModified(context, uri);
    }

    @Override
    public boolean canWrite() {
        return DocumentFileUtils.canWrite(context, uri);
    }

    @Override
    public boolean isVirtual() {
        return DocumentFileUtils.isVirtual(context, uri);
    }

    @Override
    public boolean delete() {
        // Any exception from deleteDocument is swallowed, so false covers both a refused delete
        // and a failure.
        boolean ret = false;
        try {
            ret = DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception ignore) {
        }
        return ret;
    }

    @Override
    public boolean exists() {
        return DocumentFileUtils.exists(context, uri);
    }
}
