package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bilibili.lib.mod.ModResourceProvider;

import java.util.List;

/**
 * Names one mod resource, by its pool and its mod, for a query to the mod provider.
 */
public class ModResourceKey implements UriBinder {

    private String poolName = "";
    private String modName = "";

    private ModResourceKey() {
    }

    public ModResourceKey(@NonNull String poolName, @NonNull String modName) {
        this.poolName = poolName;
        this.modName = modName;
    }

    @NonNull
    public String getPoolName() {
        return poolName;
    }

    @NonNull
    public String getModName() {
        return modName;
    }

    /** content://AUTHORITY/query/POOL/MOD */
    public Uri toUri(Context context) {
        return ModResourceProvider.getAuthorityUri(context).buildUpon()
                .appendPath("query").appendPath(poolName).appendPath(modName).build();
    }

    /** Reads the pool and the mod from the last two path segments. */
    @Override
    public void bindUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        poolName = segments.get(segments.size() - 2);
        modName = segments.get(segments.size() - 1);
    }

    @Override
    public String toString() {
        return "ModResourceKey{pool=" + poolName + ", mod=" + modName + "}";
    }
}
