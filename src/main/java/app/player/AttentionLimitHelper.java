/*
 * Handles the follow-limit error code 22006: it detects the code from an exception or a raw int
 * and shows a dialog offering two ways forward. The dialog's left button opens an answer page with
 * request code 12450 and the right button opens phone binding; both, and the close icon, dismiss
 * it. Two router actions are also provided: one returns the same request code, the other checks a
 * route request's error_code and shows the dialog when it matches.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;

import tv.danmaku.bili.widget.BaseDialog;

public class AttentionLimitHelper {

    /**
     * Dialog at 85% of the window width; it listens to its own three buttons.
     */
    static class LimitDialog extends BaseDialog<LimitDialog> implements View.OnClickListener {

        private TextView leftButton, rightButton;
        private ImageView closeButton;


        LimitDialog(Context context) {
            super(context);
            widthScale(0.85f);
        }

        @Override
        public View createView() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bili_app_dialog_attention_limit, null);
            leftButton = view.findViewById(R.id.btn_left);
            rightButton = view.findViewById(R.id.btn_right);
            closeButton = view.findViewById(R.id.cancel);
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            return view;
        }

        @Override
        public void setUiBeforeShow() {

        }


        @Override
        public void onClick(View v) {
            // Routes need an Activity; if none can be resolved from the dialog's context, clicks
            // do nothing, not even close the dialog.
            Activity activity = ThemeUtils.getActivity(getContext());
            if (activity == null) return;
            if (v.getId() == R.id.btn_left) {
                // Opened with request code 12450, the value AnswerRouteHandler returns, so a
                // caller can match the activity result.
                Router.getGlobal().withContext(activity)
                        .withRequestCode(12450)
                        .open("activity://main/go-to-answer");
                dismiss();
            } else if (v.getId() == R.id.btn_right) {
                Router.getGlobal().withContext(activity)
                        .open("action://main/bind-phone");
                dismiss();
            } else if (v.getId() == R.id.cancel) {
                dismiss();
            }

        }
    }

    public static class AnswerRouteHandler implements Action {

        @Override
        public Object act(RouteRequest2 routeRequest) {
            return resolve(routeRequest);
        }


        /**
         * Ignores the request and returns 12450, the request code used when the answer page is
         * opened.
         */
        public Integer resolve(RouteRequest2 routeRequest) {
            return 12450;
        }

    }

    public static class LimitRouteHandler implements Action {

        @Override
        public Object act(RouteRequest2 routeRequest) {
            return handleLimitRoute(routeRequest);
        }

        /**
         * Throws IllegalArgumentException for a null request or extras, a non-Activity context, or
         * an error_code that is 0 or absent, since getInt defaults to 0. Otherwise error_code
         * 22006 shows the dialog and yields true; any other code, e.g. 22005, yields false.
         */
        public Boolean handleLimitRoute(RouteRequest2 routeRequest) {
            if (routeRequest == null || routeRequest.extras == null) {
                throw new IllegalArgumentException("extra args is null");
            }
            if (routeRequest.context == null || !(routeRequest.context instanceof Activity)) {
                throw new IllegalArgumentException("activity is need");
            }
            int errorCode = routeRequest.extras.getInt("error_code");
            if (errorCode == 0) {
                throw new IllegalArgumentException("error_code missing");
            }

            boolean res;
            if (isLimitCode(errorCode)) {
                res = true;
                showLimitDialog(routeRequest.context);
            } else {
                res = false;
            }
            return res;
        }

    }

    public static boolean isLimitError(Throwable t) {
        // True only for a BiliApiException whose mCode is 22006; any other Throwable, and null,
        // give false.
        if (t instanceof BiliApiException && ((BiliApiException) t).mCode == 22006) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLimitCode(int code) {
        return code == 22006;
    }

    public static void showLimitDialog(Context context) {
        // Does nothing for a null context or an activity already finishing, where showing a dialog
        // would fail.
        if (context == null) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        LimitDialog dialog = new LimitDialog(context);
        dialog.show();
    }
}
