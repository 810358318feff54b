/*
 * Wraps content provider access for the search screen. acquireClient hands out a
 * ProviderClientWrapper that can delete rows and is released later, and queryMedia runs a one-shot
 * ContentResolver query. Failures are absorbed rather than thrown: a missing provider yields a
 * shared wrapper with no client, and a failed query yields null, so callers check for null instead
 * of catching exceptions. A wrapper owns its client until release, after which every call on it
 * does nothing.
 */
package com.bilibili.multitypeplayer.ui.search;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class ContentQueryHelper {

    /**
     * Shared by every caller whose authority could not be resolved; its client is null, so
     * deleteRows and release on it do nothing and sharing it carries no state.
     */
    private static final ProviderClientWrapper EMPTY_CLIENT = new ProviderClientWrapper(null);

    /**
     * Acquires a {@link android.content.ContentProviderClient} for the given
     * {@code authorities}. If none can be acquired, a client for
     * {@link MediaStore.Images.Media#EXTERNAL_CONTENT_URI} is acquired and released again,
     * and a wrapper without a client is returned.
     *
     * @param context     the context to use
     * @param authorities the authorities to attempt
     * @return a {@link ProviderClientWrapper}, never {@code null}
     */
    @NonNull
    public static ProviderClientWrapper acquireClient(
            @NonNull final Context context,
            @NonNull final String authorities) {
        final ContentResolver contentResolver = context.getContentResolver();
        ContentProviderClient client = contentResolver.acquireContentProviderClient(authorities);

        // When the authority has no provider, the media store images client is acquired and
        // released straight away; nothing from it is kept, and the caller still gets the
        // client-less wrapper.
        if (client == null) {
            client = contentResolver.acquireContentProviderClient(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (client != null) {
                try {
                    client.release();
                } catch (Exception ignored) {
                }
            }

            return EMPTY_CLIENT;
        } else {
            return new ProviderClientWrapper(client);
        }
    }

    /**
     * Returns null both when the query throws and when ContentResolver.query itself returns null,
     * so callers must treat null as no result.
     */
    @Nullable
    public static Cursor queryMedia(@NonNull final Context context, @NonNull final Uri uri,
                                    @Nullable final String[] projection,
                                    @Nullable final String selection,
                                    @Nullable final String[] args,
                                    @Nullable final String sortOrder) {
        try {
            final ContentResolver contentResolver = context.getContentResolver();
            return contentResolver.query(uri, projection, selection, args,
                    sortOrder);
        } catch (Exception e) {
            return null;
        }
    }


    public static class ProviderClientWrapper {

        private ContentProviderClient client;

        public ProviderClientWrapper(ContentProviderClient client) {
            this.client = client;
        }

        /**
         * Returns this so deletes can be chained; a delete that throws is dropped silently, and
         * the number of deleted rows is not reported.
         */
        public ProviderClientWrapper deleteRows(@NonNull final Uri uri,
                                                final String where,
                                                final String[] whereArgs) {
            try {
                if (client != null) {
                    client.delete(uri, where, whereArgs);
                }
            } catch (Exception ignored) {
            }

            return this;
        }

        /**
         * Can be called more than once: the client is nulled after the first call, so later calls,
         * deleteRows and finalize all skip it.
         */
        public void release() {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception ignored) {
                }
            }
            client = null;
        }

        /**
         * Releases the client when the wrapper is garbage collected, if release was never called
         * explicitly.
         */
        @Override
        protected void finalize() throws Throwable {
            if (client != null) {
                release();
            }
            super.finalize();
        }
    }
}
