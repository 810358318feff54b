/*
 * Router action that shows the charge dialog for the requesting activity and returns the created
 * dialog as the route result. The request extras go to the dialog unchanged.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.bilibili.comm.charge.charge.ChargeDialog;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * 充电对话框的路由实现
 * @see ChargeRouteHandler
 */
public class ChargeDialogRouteHandler implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        // act returns Object, so router callers receive the Dialog from handle and must cast it
        // themselves.
        return handle(request);
    }

    public Dialog handle(RouteRequest2 request) {
        Context context = request.context;
        // Checked before the cast so a wrong context, or a null one, fails with a clear message
        // instead of a ClassCastException.
        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException(
                    "context must be an instance of FragmentActivity");
        }
        FragmentActivity fragmentActivity = (FragmentActivity) context;
        return ChargeDialog.createAndShow(fragmentActivity, request.extras);
    }
}
