/*
 * Local store that can also record a local change timestamp, which refresh sets before syncing.
 */
package tv.danmaku.biliplayer.features.options.cloud;

import android.content.Context;

interface LocalKVOSource extends KVODataSource {

    void setLocalTimestamp(Context context, long checksum);
}
