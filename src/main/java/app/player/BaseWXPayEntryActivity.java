/*
 * Runs one WeChat payment round trip inside an activity. A caller builds the launch intent from a
 * PayReq, and the activity forwards that request through the shared WeChat API. A later intent
 * carrying WeChat's response is parsed into a result code plus a bundle under "ret". Every live
 * instance registers a callback in a static list, so a response that reaches one instance is
 * broadcast, and the instance holding the matching prepay id brings its task forward and finishes
 * with that result. While a sent request awaits its response, the processing flag makes onResume
 * show a waiting text and a cancel button.
 */
package app.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bilibili.commons.StringUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 微信支付回调需要开发者自行创建WXPayEntryActivity, <p/>
 * 并且包名需为 packagName.wxapi , 继承本类即可. <p/>
 *
 * <pre>
 * public class WXPayEntryActivity extends BaseWXPayEntryActivity {
 * }
 *
 * </pre>
 *
 * @see com.tencent.mm.opensdk.modelpay.PayResp PayResp
 */
public abstract class BaseWXPayEntryActivity extends Activity {
    /**
     * Shared by all live instances. Copy-on-write iteration works on a snapshot, so a callback
     * that calls finish, which removes it from this list, does not disturb the loop in onResp.
     */
    private static List<ResultCallback> resultListeners = new CopyOnWriteArrayList<>();
    /**
     * True once a request was handed to WeChat and no response has finished this instance yet;
     * onResume reads it to choose between the waiting state and the plain state.
     */
    private boolean processing;
    /**
     * Prepay id of the request this instance sent; it stays null for an instance not launched with
     * the pay action.
     */
    private String prepayId;

    /**
     * Builds the launch intent. The action marks it as a new payment for onPostCreate, and the
     * request travels as a bundle; the caller still sets the target class.
     */
    public static Intent createIntent(@NonNull PayReq req) {
        Intent intent = new Intent("tv.danmaku.bili.action.PAY_ON_WX");
        Bundle req_bundle = new Bundle();
        req.toBundle(req_bundle);
        intent.putExtra("tv.danmaku.bili.extra.PAY_REQUEST", req_bundle);
        return intent;
    }

    private TextView tv;
    private Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PayResource.Layout.bili_app_activity_wx_pay_entry);
        setFinishOnTouchOutside(false);
        tv = (TextView) findViewById(PayResource.Id.tips);
        cancelButton = (Button) findViewById(PayResource.Id.cancel);
        processing = false;
        // Registered for the lifetime of the activity and removed in finish() or onDestroy().
        resultListeners.add(resultCallback);
    }

    /**
     * Removal here and in onDestroy does nothing when the callback is already gone, so an instance
     * that is finished and then destroyed is removed cleanly.
     */
    @Override
    public void finish() {
        resultListeners.remove(resultCallback);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        resultListeners.remove(resultCallback);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching an existing instance is parsed as a response, so the waiting state
        // is cleared first.
        processing = false;
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning here while still processing means the user came back without a response.
        // Finishing through the cancel button sets no result, which gives RESULT_CANCELED with no
        // data, and WechatPayTask.onResult turns that into a cancellation.
        if (processing) {
            tv.setText(PayResource.StringResources.pay_processing_result);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(v -> finish());
        } else {
            cancelButton.setVisibility(View.INVISIBLE);
            cancelButton.setOnClickListener(null);
        }
    }

    /**
     * Runs after onCreate has bound the views, and picks by action whether this instance sends a
     * new request or parses a response.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Intent intent = getIntent();
        if (TextUtils.equals(intent.getAction(), "tv.danmaku.bili.action.PAY_ON_WX")) {
            tv.setText(PayResource.StringResources.pay_going_to_wechat);
            Bundle bundle = intent.getBundleExtra("tv.danmaku.bili.extra.PAY_REQUEST");
            PayReq req = new PayReq();
            req.fromBundle(bundle);
            IWXAPI api = WxApiHolder.getCurrentApi(getApplicationContext());
            // With no current API, the request's own app id becomes current, so WxApiHolder
            // creates and registers an API for it.
            if (api == null) {
                WxApiHolder.setAppId(req.appId);
                api = WxApiHolder.getApi(getApplicationContext(), req.appId);
            }
            // If the SDK refuses the request, the activity closes at once with no result set.
            if (!api.sendReq(req)) {
                finish();
                processing = false;
                return;
            }

            processing = true;
            prepayId = bundle.getString("_wxapi_payreq_prepayid");
        } else {
            processing = false;
            handleIntent(intent);
        }
    }

    /**
     * Passes the intent to the current API, which calls back WxRespHandler for a response. Without
     * a current API there is nothing to parse, so the activity closes.
     */
    private void handleIntent(Intent intent) {
        IWXAPI api = WxApiHolder.getCurrentApi(getApplicationContext());
        if (api != null) {
            api.handleIntent(intent, new WxRespHandler(this));
        } else {
            finish();
            processing = false;
        }
    }

    /**
     * Back presses are ignored, so the screen closes only through a result, a failure or the
     * cancel button.
     */
    @Override
    public void onBackPressed() {

    }

    interface ResultCallback {

        void onWxResult(String prepayId, Pair<Integer, Intent> result);
    }

    /**
     * Invoked for every response seen by any instance; only the instance whose prepay id equals
     * the response's takes the result and closes.
     */
    private ResultCallback resultCallback = (prepayId, result) -> {
        if (StringUtils.equals(prepayId, this.prepayId)) {
            // bring this task back to the front
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(getTaskId(), 0);

            setResult(result.first, result.second);
            finish();
        }
    };

    static class WxRespHandler implements IWXAPIEventHandler {
        /**
         * Held weakly so a late SDK callback does not keep a finished activity alive; a cleared
         * reference only logs an error.
         */
        WeakReference<BaseWXPayEntryActivity> activityRef;

        WxRespHandler(BaseWXPayEntryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReq(BaseReq baseReq) {
        }

        @Override
        public void onResp(BaseResp baseResp) {
            BaseWXPayEntryActivity activity = activityRef.get();
            // Only responses whose type is 5 are processed; all others are ignored.
            if (baseResp.getType() == 5) {
                if (activity == null) {
                    Log.e("WXPayEntryActivity", "flow of wx-payment may be broken!");
                } else {
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    baseResp.toBundle(bundle);
                    resultIntent.putExtra("ret", bundle);

                    Pair<Integer, Intent> resultPair;

                    // User cancel maps to RESULT_CANCELED (0), success to RESULT_OK (-1), and any
                    // other error code to the custom value 2.
                    if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        resultPair = Pair.create(Activity.RESULT_CANCELED, resultIntent);
                    } else if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                        resultPair = Pair.create(Activity.RESULT_OK, resultIntent);
                    } else {
                        resultPair = Pair.create(2, resultIntent);
                    }
                    // Only a PayResp carries a prepay id; any other response class broadcasts
                    // null.
                    String id = baseResp instanceof PayResp ? ((PayResp) baseResp).prepayId : null;
                    for (ResultCallback callback : resultListeners) {
                        callback.onWxResult(id, resultPair);
                    }
                    // This instance keeps waiting only when it holds a prepay id that differs from
                    // the response's, with a null response id counting as different. For example,
                    // response id A with own id B keeps it processing, while own id A or own id
                    // null finishes it with the result.
                    if ((id == null || activity.prepayId != null) && !StringUtils.equals(id, activity.prepayId)) {
                        activity.processing = true;
                    } else {
                        activity.setResult(resultPair.first, resultPair.second);
                        activity.finish();
                    }
                }
            }
        }
    }
}
