package app.player;

import android.content.Context;

/**
 * Can be called several times in one resolve, once for each failing type tag or directory.
 */
public interface ResolveFailureListener {
    void onResolveFailed(Context context, ResolveRequest2 request, int errorCode);
}
