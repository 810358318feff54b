/*
 * Pairs one handler with its parameters, and forwards to navigate on dispatch. It does not call
 * isValid, so any validity check has to happen before construction.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

public class RouteDispatcher {
    @NonNull
    private RouteHandler mHandler;
    @NonNull
    private RouteHandler.RouteParams mParam;

    public RouteDispatcher(@NonNull RouteHandler mHandler, @NonNull RouteHandler.RouteParams mParam) {
        this.mHandler = mHandler;
        this.mParam = mParam;
    }

    public void dispatch(Context context) {
        mHandler.navigate(context, mParam);
    }
}
