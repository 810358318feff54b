/*
 * Router action that checks whether the user may upload before it opens the video picker. route
 * validates the request and its "uri_upper" target. uploadPreviewAndNavigate then fetches preview
 * data through another router action on a background thread while a modal progress dialog shows.
 * The continuation runs on the UI thread and closes the dialog. It then opens the picker with the
 * target uri and tip extras, shows a dialog with the refusal reason, or toasts an error message.
 */
package app.player;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.BaseResponse;
import com.bilibili.upper.contribute.up.entity.preview.PreviewData;
import com.bilibili.upper.contribute.up.entity.preview.Tip;

import bolts.Task;
import tv.danmaku.android.log.BLog;

public class UpperUpVideoAction implements Action<Void> {

    public UpperUpVideoAction() {
    }

    @Override
    public Void act(RouteRequest2 request) {
        return route(request);
    }

    public Void route(RouteRequest2 request) {
        // Each failure path returns null, with at most a log warning, and the action's result is
        // null in every case.
        if (request == null || request.context == null) {
            return null;
        }
        if (request.extras == null) {
            BLog.w("UpperUpVideoAction", "invoke error !");
            return null;
        }
        // The target uri is required; without it nothing is opened.
        String invokeTarget = request.extras.getString("uri_upper");
        if (TextUtils.isEmpty(invokeTarget)) {
            BLog.w("UpperUpVideoAction", "RouterParams extras is null, you should set invoke target param !");
            return null;
        }
        uploadPreviewAndNavigate(request.context, invokeTarget);
        return null;
    }

    private void uploadPreviewAndNavigate(Context context, String uri) {
        // An offline user gets a toast, and no request is made.
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            ToastUtils.showShort(context, R.string.upper_no_network);
            return;
        }
        TintProgressDialog dialog = new TintProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays until the continuation dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        Task.callInBackground(() -> {
            String result = (String) Router.getGlobal().withContext(context).open("action://uper/preview-data/");
            return result;
        }).continueWith(task -> {
            // Dismissed first so that every branch below, including the early return, closes the
            // dialog.
            dialog.dismiss();
            // A null or empty response means the preview action returned nothing, so the
            // server-error toast is shown.
            if (TextUtils.isEmpty(task.getResult())) {
                ToastUtils.showShort(context, R.string.upper_error_server_error);
                return null;
            }
            PreviewData previewData = JSON.parseObject(task.getResult(), PreviewData.class);

            if (previewData != null) {
                if (previewData.uploadinfo != null) {
                    // An info value of 1 allows uploading; any other value shows the refusal
                    // reason. When uploadinfo is null, nothing further happens.
                    if (previewData.uploadinfo.info == 1) {
                        if (previewData.tip == null) {
                            // An empty Tip is substituted so that reading its content and link
                            // below does not dereference null.
                            previewData.tip = new Tip();
                        }
                        Router.getGlobal().withExtra("JUMP_PARAMS", uri)
                                .withExtra("video_picker_tip_content", previewData.tip.content)
                                .withExtra("video_picker_tip_url", previewData.tip.link)
                                .withExtra("JUMP_PARAMS", uri)
                                .withContext(context).getInstance("activity://uper/video-picker/");
                    } else {
                        showErrorDialog(context, previewData.uploadinfo.reason);
                    }
                }
            } else {
                // When the text does not parse into PreviewData, it is read as a generic response,
                // and its message is toasted if it is non-empty.
                BaseResponse baseResponse = JSON.parseObject(task.getResult(), BaseResponse.class);
                if (baseResponse != null && !TextUtils.isEmpty(baseResponse.message)) {
                    ToastUtils.showShort(context, baseResponse.message);
                }
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static void showErrorDialog(Context context, String reason) {
        new AlertDialog.Builder(context)
                .setTitle("无法投稿")
                .setMessage(reason)
                .setNegativeButton("知道了", (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }
}
