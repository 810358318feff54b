/*
 * Wraps ContentProviderClient so callers can delete and release without null checks or exception
 * handling, and queries a resolver the same way. acquireProviderClient returns the shared
 * EMPTY_CLIENT when the authority yields no client, so callers always get a non-null object whose
 * operations then do nothing.
 */
package com.bilibili.column.helper;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class ContentProviderHelper {

    public static class ProviderClient {

        /**
         * Null for EMPTY_CLIENT and after release; each operation checks it first.
         */
        private ContentProviderClient client;

        public ProviderClient(ContentProviderClient client) {
            this.client = client;
        }

        /**
         * Exceptions from the provider are swallowed and the deleted-row count is discarded;
         * returning this lets the call chain into release.
         */
        public ProviderClient delete(@NonNull Uri uri, String where, String[] selectionArgs) {
            try {
                if (client != null) {
                    client.delete(uri, where, selectionArgs);
                }
            } catch (Exception e) {
            }
            return this;
        }

        public void release() {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                }
            }
            // Clearing the field turns later release and delete calls into no-ops, so releasing
            // twice is harmless.
            client = null;
        }

        @Override
        protected void finalize() throws Throwable {
            // Releases a client the caller never released, once the garbage collector finalizes
            // the wrapper.
            if (client != null) {
                release();
            }
            super.finalize();
        }

    }

    /**
     * Shared by every failed acquisition; its release does nothing, because its client is null.
     */
    private static final ProviderClient EMPTY_CLIENT = new ProviderClient(null);

    @NonNull
    public static ProviderClient acquireProviderClient(@NonNull Context context,
                                                       @NonNull String authority) {
        ProviderClient providerClient;
        ContentResolver contentResolver = context.getContentResolver();
        ContentProviderClient client = contentResolver.acquireContentProviderClient(authority);
        if (client == null) {
            // acquire a media store client and release it right away
            ContentProviderClient fallbackClient =
                    contentResolver.acquireContentProviderClient(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Whatever happens to the fallback client, the caller receives EMPTY_CLIENT.
            if (fallbackClient != null) {
                try {
                    fallbackClient.release();
                } catch (Exception e) {
                }
            }
            providerClient = EMPTY_CLIENT;
        } else {
            providerClient = new ProviderClient(client);
        }
        return providerClient;
    }

    @SuppressWarnings({"all"})
    @Nullable
    public static Cursor queryContent(@NonNull Context context, @NonNull Uri uri,
                                      @Nullable String[] projection, @Nullable String selection,
                                      @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor = null;
        try {
            // A thrown exception and a null result from the resolver both give null, so callers
            // must check for null and close any cursor they get back.
            cursor = context.getContentResolver().query(uri, projection, selection,
                    selectionArgs, sortOrder);
        } catch (Exception e) {
        }
        return cursor;
    }

}
