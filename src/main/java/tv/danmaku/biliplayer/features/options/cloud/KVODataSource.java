/*
 * Common load and save contract for the local preference store and the cloud endpoint, both
 * working on whole KVOData documents.
 */
package tv.danmaku.biliplayer.features.options.cloud;

import android.content.Context;

interface KVODataSource {

    KVOData load(Context context, long timestamp, long checksum) throws Exception;

    KVOData save(Context context, KVOData data) throws Exception;
}
