/*
 * Opens the charge ranking and the charge flows through the global router, and passes each charge
 * outcome to a ChargeCallback. Both charge entry points register a route under a time-stamped key,
 * write that key into the caller's args as "callback", and then open or call the charge route. The
 * charge page reports back by invoking that key with "result" and "msg" extras. The direct flow
 * releases the route after its first report, while the panel flow keeps it until the returned
 * dialog is dismissed, so a panel can report more than once.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;

public final class CoinChargeHelper {
    /**
     * Opens the rank route with style 0 and the given up id as "author_id"; the caller gets
     * nothing back.
     */
    public static void openCoinRank(Context context, long upMid) {
        Router.getGlobal().withContext(context)
                .withExtra("style", 0)
                .withExtra("author_id", upMid)
                .open("action://charge/rank");
    }

    /**
     * The args bundle is changed in place: its "callback" entry is overwritten with the generated
     * key before the route opens.
     */
    public static void startCoinCharge(FragmentActivity context, Bundle args, final ChargeCallback callback) {
        String callbackAction = buildCallbackKey("action://charge/result");
        args.putString("callback", callbackAction);
        // Registration comes before open, so the key already resolves when the charge page reports
        // through it.
        Router.getGlobal().register(callbackAction, new Action<Void>() {
            @Override
            public Void act(RouteRequest2 request) {
                Bundle data = request.extras;
                if (data != null) {
                    // Result 1 maps to onSuccess, 2 to onFailure with the message, and any other
                    // value to onCancel, including the default 0 when "result" is absent. A null
                    // callback skips all three.
                    int result = data.getInt("result", 0);
                    String msg = data.getString("msg");
                    if (callback != null) {
                        if (result == 1) {
                            callback.onSuccess();
                        } else if (result == 2) {
                            callback.onFailure(msg);
                        } else {
                            callback.onCancel();
                        }
                    }
                }
                // one-shot callback: unregister after the first result
                Router.getGlobal().release(callbackAction);

                return null;
            }
        });

        Router.getGlobal().withContext(context)
                .withExtras(args)
                .open("action://charge/direct");
    }

    /**
     * Unlike startCoinCharge, act never releases the route, so every report made while the panel
     * is shown reaches the callback.
     */
    public static Dialog showCoinChargeDialog(FragmentActivity context, Bundle args, final ChargeCallback callback) {
        final String callbackAction = buildCallbackKey("action://charge/result");
        args.putString("callback", callbackAction);
        Router.getGlobal().register(callbackAction, new Action<Void>() {
            @Override
            public Void act(RouteRequest2 request) {
                Bundle data = request.extras;
                if (data != null) {
                    int result = data.getInt("result", 0);
                    String msg = data.getString("msg");
                    if (callback != null) {
                        if (result == 1) {
                            callback.onSuccess();
                        } else if (result == 2) {
                            callback.onFailure(msg);
                        } else {
                            callback.onCancel();
                        }
                    }
                }

                return null;
            }
        });

        // The call result is cast to Dialog and used at once, so the panel route has to return a
        // Dialog.
        Dialog dialog = (Dialog) Router.getGlobal().withContext(context)
                .withExtras(args)
                .call("action://charge/panel");
        // the callback stays registered until the panel is dismissed
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Router.getGlobal().release(callbackAction);
            }
        });

        return dialog;
    }

    private static String buildCallbackKey(String action) {
        return action + "_" + System.currentTimeMillis();
    }

    public interface ChargeCallback {
        void onSuccess();

        void onFailure(String errorMsg);

        void onCancel();
    }

    /**
     * No-op ChargeCallback for callers that do not need the outcome.
     */
    public static class EmptyChargeCallback implements ChargeCallback {

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(String errorMsg) {
        }

        @Override
        public void onCancel() {
        }
    }
}
