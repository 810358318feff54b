package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bilibili.lib.mod.ModResourceProvider;

import java.util.List;

/**
 * A request to update one mod resource (its pool and its mod), sent to the mod provider as a Uri:
 * force updates even a current resource, immediate puts it first in the queue.
 */
public class ModUpdateInfo implements UriBinder {

    private String poolName = "";
    private String modName = "";
    private boolean force;
    private boolean immediate;
    private boolean allowRetry = true;

    private ModUpdateInfo() {
    }

    private ModUpdateInfo(Builder builder) {
        poolName = builder.poolName;
        modName = builder.modName;
        force = builder.force;
        immediate = builder.immediate;
        allowRetry = builder.allowRetry;
    }

    @NonNull
    public String getPoolName() {
        return poolName;
    }

    @NonNull
    public String getModName() {
        return modName;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isImmediate() {
        return immediate;
    }

    /** A builder holding this request's values. */
    public Builder getBuilder() {
        return new Builder(poolName, modName).setForce(force).setImmediate(immediate).setAllowRetry(allowRetry);
    }

    /** content://AUTHORITY/update/POOL/MOD?force=..&immediate=..&retry=.. */
    public Uri toUri(Context context) {
        return appendTo(ModResourceProvider.getAuthorityUri(context).buildUpon().appendPath("update")).build();
    }

    Uri.Builder appendTo(Uri.Builder builder) {
        return builder.appendPath(poolName).appendPath(modName)
                .appendQueryParameter("force", String.valueOf(force))
                .appendQueryParameter("immediate", String.valueOf(immediate))
                .appendQueryParameter("retry", String.valueOf(allowRetry));
    }

    /** Reads the pool and the mod from the last two path segments, the flags from the query. */
    @Override
    public void bindUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        poolName = segments.get(segments.size() - 2);
        modName = segments.get(segments.size() - 1);
        force = uri.getBooleanQueryParameter("force", false);
        immediate = uri.getBooleanQueryParameter("immediate", false);
        allowRetry = uri.getBooleanQueryParameter("retry", true);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ModUpdateInfo)) {
            return false;
        }
        ModUpdateInfo other = (ModUpdateInfo) o;
        return poolName.equals(other.poolName) && modName.equals(other.modName) && force == other.force
                && immediate == other.immediate && allowRetry == other.allowRetry;
    }

    @Override
    public int hashCode() {
        return (poolName + "/" + modName).hashCode() * 8 + (force ? 4 : 0) + (immediate ? 2 : 0) + (allowRetry ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ModUpdateInfo{pool=" + poolName + ", mod=" + modName + ", force=" + force
                + ", immediate=" + immediate + ", retry=" + allowRetry + "}";
    }

    public static class Builder {
        private final String poolName;
        private final String modName;
        private boolean force;
        private boolean immediate;
        private boolean allowRetry = true;

        public Builder(@NonNull String poolName, @NonNull String modName) {
            this.poolName = poolName;
            this.modName = modName;
        }

        public Builder setForce(boolean force) {
            this.force = force;
            return this;
        }

        public Builder setImmediate(boolean immediate) {
            this.immediate = immediate;
            return this;
        }

        public Builder setAllowRetry(boolean allowRetry) {
            this.allowRetry = allowRetry;
            return this;
        }

        public ModUpdateInfo build() {
            return new ModUpdateInfo(this);
        }
    }
}
