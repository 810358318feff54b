/*
 * Handles two page requests for a hosting KFCWebFragmentV2. handleLoading toggles the fragment's
 * loading view, and closeBrowser finishes its activity on the main thread. Any other action
 * answers code 1000 through the callback and also returns that result.
 */
package app.player;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.KFCWebFragmentV2;

public class LoadingBridgeHandlerV2 implements HybridHandler {

    public void setLoadingVisibility(JSONObject params, final ActivityHost host, ResultCallback callback) {
        // A hidden value of 1 hides the loading view. A missing key is read as 0 by getIntValue,
        // so, like any other value, it shows the view.
        int visibility = params.getIntValue("hidden");
        if (host.getArguments2() != null && host.getArguments2() instanceof KFCWebFragmentV2) {
            ((KFCWebFragmentV2) host.getArguments2()).setLoadingVisible(visibility != 1, true);
        }

    }

    @Nullable
    @Override
    public JsResult2 handle(HybridBridge.HybridRequest request, JSONObject params, ActivityHost host, ResultCallback callback) {
        // Stays null for handleLoading and closeBrowser, since neither sends a result.
        JsResult2 result = null;
        String action = request.getAction();
        if ("handleLoading".equals(action)) {
            setLoadingVisibility(params, host, callback);
        } else if ("closeBrowser".equals(action)) {
            finishBrowser(host);
        } else {
            result = JsResult2.withCode(1000);
            callback.onResult(result);
        }
        return result;
    }

    public void finishBrowser(final ActivityHost host) {
        // Only a KFCWebFragmentV2 host is acted on. The activity lookup happens inside the posted
        // runnable, so an activity already gone by then is skipped.
        if (host.getArguments2() != null && host.getArguments2() instanceof KFCWebFragmentV2) {
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    if(((KFCWebFragmentV2) host.getArguments2()).getActivity() != null) {
                        ((KFCWebFragmentV2) host.getArguments2()).getActivity().finish();
                    }
                }
            });
        }
    }


}
