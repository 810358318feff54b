/*
 * Asks an account endpoint whether the logged-in user should see an alert and, if so, shows a
 * security or real-name banner in the container. checkAlert limits requests to one per SPAN and
 * one at a time, unless an alert is already showing. It fetches the message on a background
 * thread, refreshes account info to learn whether a phone is verified, then builds the banner on
 * the UI thread only if the fragment is still attached. Closing a banner clears the container and
 * posts a close request. refresh and clear reset the interval timer.
 */
package com.bilibili.pegasus.promo.index;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ApiCall;
import app.player.AppResources4;
import app.player.PlayerRouting.CommonRouter;
import app.player.ResponseHelper;

import bolts.Task;

import com.bilibili.api.DeviceIdStore;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.pegasus.router.PegasusRouter;

import java.lang.ref.WeakReference;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class AlertViewBinder implements View.OnClickListener {
    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long SPAN = 30 * 60 * 1000; // 两次请求的间隔时间

    /**
     * Starts at 0, and clear resets it to 0, so the next interval test passes at once.
     */
    private long lastCheckTime; // 上次检查alert的时间
    private WeakReference<IndexFeedFragment> activityRef;
    private ViewGroup container;
    private LinearLayout alertView;

    /**
     * Set when a request starts and cleared in the UI continuation whatever the outcome. While
     * set, new checks are skipped unless an alert is showing.
     */
    private boolean checking;
    /**
     * True from when a banner is built until its close button is tapped, or until setAlertShowing
     * changes it.
     */
    private boolean alertShowing;

    public AlertViewBinder(ViewGroup container, IndexFeedFragment activity) {
        this.container = container;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Swaps the container and fragment but keeps the timer and flags, so an in-flight request
     * still reports to the new fragment.
     */
    public void bind(ViewGroup container, IndexFeedFragment activity) {
        this.container = container;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Uses the server clock when it is non-negative, else the device clock. With lastCheckTime
     * 1,000,000 and now 2,500,000, the gap is 1,500,000, below SPAN, so this returns false.
     */
    private boolean shouldShowAlert() {
        boolean isLogin = BiliAccount.getInstance(container.getContext()).isLoggedIn();
        long now = CommonRouter.getServerClockNow() >= 0 ? CommonRouter.getServerClockNow() : System.currentTimeMillis();
        boolean timeout = now - lastCheckTime >= SPAN;
        return isLogin && timeout;
    }

    public void checkAlert() {
        // alert显示中时不受间隔限制
        if (!alertShowing && (!shouldShowAlert() || checking)) {
            return;
        }
        checking = true;
        // The time is recorded when the request starts, so a failed or empty answer still waits a
        // full SPAN before the next try.
        lastCheckTime = CommonRouter.getServerClockNow() >= 0 ? CommonRouter.getServerClockNow() : System.currentTimeMillis();
        lastCheckTime = CommonRouter.getServerClockNow() >= 0 ? CommonRouter.getServerClockNow() : System.currentTimeMillis();
        // Access key, device id and context are read here on the calling thread, before the
        // background work starts.
        String accessKey = BiliAccount.getInstance(container.getContext()).getAccessKey();
        String uuid = DeviceIdStore.getDeviceId();
        final Context context = container.getContext();
        Task.callInBackground(() -> {
            AlertService service = ServiceFactory.create(AlertService.class);
            AlertMessage message = ResponseHelper.getGeneralBody(service.getAlertMessage(accessKey, uuid).execute());
            // Throwing turns the task faulted. onSuccess then passes the fault through, and the UI
            // step below skips display.
            if (message == null || message.status == 0) {
                throw new Exception("No need show alert");
            }
            return message;
        }).onSuccess(task -> {
            AccountInfo accountInfo = null;
            try {
                BiliAccount account = BiliAccount.getInstance(context);
                // Runs on the background executor. Any failure is swallowed and leaves accountInfo
                // null.
                accountInfo = account.refreshAccountInfo();
            } catch (Exception e) {
            }
            // Missing account info counts as bound, so the phone prompt is left out of the text
            // when verification cannot be checked.
            boolean bound = accountInfo == null || accountInfo.isMobileVerified();
            return new Pair(task.getResult(), bound);
        }, Task.BACKGROUND_EXECUTOR).continueWith(task -> {
            // Runs on the UI thread and clears checking before the fragment checks, so a detached
            // fragment does not block later checks.
            checking = false;
            if (activityRef != null && activityRef.get() != null
                    && !activityRef.get().isDetached()
                    && activityRef.get().getActivity() != null
                    && !task.isFaulted()
                    && !task.isCancelled()) {
                Pair<AlertMessage, Boolean> result = task.getResult();
                AlertMessage body = result.first;
                // Only the two known types produce a banner; any other type shows nothing.
                if (AlertMessage.TYPE_SECURITY.equals(body.type)) {
                    IndexFeedFragment fragment = activityRef.get();
                    if (fragment != null) {
                        showSecurityAlert(fragment.getActivity(), body.security, result.second);
                    }
                } else if (AlertMessage.TYPE_REALNAME.equals(body.type)) {
                    showRealnameAlert(body.realname);
                }
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * A null realname shows nothing and leaves alertShowing unchanged. Tapping the body opens
     * realname.url with request code 200. Close clears the container and posts the close request
     * without handling its result.
     */
    private void showRealnameAlert(final Realname realname) {
        if (realname != null) {
            alertShowing = true;
            final String url = realname.url;
            showAlertView(realname.title, v -> {
                int id = v.getId();
                if (id == AppResources4.id.linear) {
                    IndexFeedFragment fragment = activityRef.get();
                    if (fragment != null) {
                        PegasusRouter.openWeb(fragment, 200, url);
                    }
                } else if (id == AppResources4.id.close) {
                    alertShowing = false;
                    container.removeAllViews();
                    String accessKey = BiliAccount.getInstance(container.getContext()).getAccessKey();
                    String uuid = DeviceIdStore.getDeviceId();
                    ServiceFactory.create(AlertService.class).closeAlert(accessKey, uuid).enqueue();
                }
            });
        }
    }

    private void showSecurityAlert(Context context, Security security, boolean bound) {
        // Without an activity or security data nothing is shown, and alertShowing keeps its value.
        if (context == null || security == null) {
            return;
        }
        alertShowing = true;
        String subtitle = security.location;
        String location = TextUtils.isEmpty(subtitle) ? context.getString(AppResources4.string.pegasus_account_alert_no_location)
                : context.getString(AppResources4.string.pegasus_account_alert_location, subtitle);
        // The phone hint is an empty string when the account is bound, so the template gets no
        // phone text in that case.
        String phone = bound ? "" : context.getString(AppResources4.string.pegasus_account_alert_phone);
        String alertText = context.getString(AppResources4.string.pegasus_account_alert, location, phone);
        SpannableString alert = SpannableString.valueOf(alertText);
        if (!TextUtils.isEmpty(subtitle)) {
            // Colors the first occurrence of the location in the final text. With location "Paris"
            // found at index 12, the span covers indexes 12 to 17.
            int startIndex = alertText.indexOf(subtitle);
            int endIndex = startIndex + subtitle.length();
            alert.setSpan(new ForegroundColorSpan(Color.parseColor("#fe3824")), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        showAlertView(alert, v -> {
            int id = v.getId();
            if (id == AppResources4.id.linear) {
                IndexFeedFragment fragment = activityRef.get();
                if (fragment != null) {
                    PegasusRouter.openWeb(fragment, 200, "https://passport.example/mobile/index.html");
                }
            } else if (id == AppResources4.id.close) {
                alertShowing = false;
                container.removeAllViews();
                String accessKey = BiliAccount.getInstance(container.getContext()).getAccessKey();
                String uuid = DeviceIdStore.getDeviceId();
                ServiceFactory.create(AlertService.class).closeAlert(accessKey, uuid).enqueue();
            }
        });
    }

    /**
     * Inflates without attaching, then empties the container and adds the banner, so only one
     * alert is on screen at a time. The same listener handles both the banner body and its close
     * button, and tells them apart by view id.
     */
    private void showAlertView(CharSequence alert, View.OnClickListener listener) {
        alertView = (LinearLayout) LayoutInflater.from(container.getContext())
                .inflate(AppResources4.layout.bili_app_layout_promo_index_alert, container, false);

        alertView.setOnClickListener(listener);
        View closeButton = alertView.findViewById(AppResources4.id.close);
        closeButton.setOnClickListener(listener);

        TextView textView = (TextView) alertView.findViewById(AppResources4.id.text);
        textView.setText(alert);
        container.removeAllViews();
        container.addView(alertView);
    }

    /**
     * Lets callers turn the flag that bypasses the interval in checkAlert on or off.
     */
    public void setAlertShowing(boolean alertShowing) {
        this.alertShowing = alertShowing;
    }

    /**
     * Handles the same two ids as the security banner's listener: linear opens the passport page,
     * and close removes the banner and notifies the server.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources4.id.linear) {
            IndexFeedFragment fragment = activityRef.get();
            if (fragment != null) {
                PegasusRouter.openWeb(fragment, 200, "https://passport.example/mobile/index.html");
            }
        } else if (id == AppResources4.id.close) {
            alertShowing = false;
            container.removeAllViews();
            String accessKey = BiliAccount.getInstance(container.getContext()).getAccessKey();
            String uuid = DeviceIdStore.getDeviceId();
            ServiceFactory.create(AlertService.class).closeAlert(accessKey, uuid).enqueue();
        }
    }

    /**
     * Resetting the timer through clear lets checkAlert skip the interval wait. Login and the
     * in-flight guard still apply unless an alert is showing.
     */
    public void refresh() {
        clear();
        checkAlert();
    }

    /**
     * Removes the banner but leaves alertShowing and checking as they are.
     */
    public void clear() {
        lastCheckTime = 0;
        alertView = null;
        container.removeAllViews();
    }

    @Keep
    static class AlertMessage {
        public static final String TYPE_REALNAME = "realname";
        public static final String TYPE_SECURITY = "security";
        /**
         * 0: 无需弹窗
         */
        public int status;
        public String type;
        /**
         * {@link #TYPE_SECURITY}
         */
        public Security security;
        /**
         * {@link #TYPE_REALNAME}
         */
        public Realname realname;
    }

    @Keep
    static class Security {
        public long time;
        public int mid;
        public String location;
        public String ip;
    }

    @Keep
    static class Realname {
        public String title;
        public String url;
    }

    /**
     * Both calls send the access key and device id as query parameters. The GET returns the alert
     * message; the POST close returns no body.
     */
    @BaseUrl(value = "https://api.example")
    interface AlertService {
        @GET("/x/member/v2/notice")
        ApiCall<GeneralResponse<AlertMessage>> getAlertMessage(
                @Query("access_key") String accessKey,
                @Query("uuid") String uuid
        );

        @POST("/x/member/v2/notice/close")
        ApiCall<GeneralResponse<Void>> closeAlert(
                @Query("access_key") String accessKey,
                @Query("uuid") String uuid
        );
    }
}
