/*
 * Runs the telecom free-data activation screen on top of BaseActivateVerifyFragment, which
 * supplies the phone and code inputs, submit button, countdown timer and loading overlay.
 * requestVerifyCode asks the server to send an SMS code for the encoded phone number.
 * submitVerifyCode stores the plain number in accessId and sends number and code to the
 * verification endpoint, which answers with an order state. On an activated order that
 * TelecomStorage saves, a success event is reported and the host activity finishes with RESULT_OK.
 * Otherwise a toast shows the server message or a fallback text, and a failure event is reported.
 */
package tv.danmaku.bili.ui.freedata.telecom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import app.player.TelecomStorage;
import app.player.ToastUtils;
import app.player.FreeDataStats;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.freedata.BaseActivateVerifyFragment;

public class TelecomActivateFragment extends BaseActivateVerifyFragment
{
    /**
     * Maps the server's order_state codes, where 1 is not activated and 2 is activated; this class
     * only compares against ACTIVATED.
     */
    enum OrderStatus
    {
        ORDER_STATUS_NO_ACTIVATED(1),
        ORDER_STATUS_ACTIVATED(2);
        private int mValue;

        private OrderStatus(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }
    }

    private TelecomApiService apiService;

    /**
     * Holds the plain phone number from the last submit so handleAccessIdResponse can save it. It
     * starts as an empty string rather than null.
     */
    private String accessId = "";

    /**
     * Opens this fragment inside a generic toolbar activity with an empty argument bundle; a
     * caller started for result gets RESULT_OK on successful activation.
     */
    public static Intent newIntent(Context context)
    {
        return StubSingleFragmentWithToolbarActivity.createIntent(
            context, TelecomActivateFragment.class, new Bundle());
    }

    @Override
    protected String getBizType()
    {
        return "telecom.card.activate";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // apiService stays null until this runs, so both request methods depend on the view having
        // been created first.
        apiService = ServiceFactory.create(TelecomApiService.class);
        setupViews();
    }

    private void setupViews()
    {
        getActivity().setTitle(R.string.title_telecom_service_activation);
        submitButton.setText(R.string.activate_immediately);

        secondaryDescView.setText(R.string.telecom_faq_tips);
        secondaryDescView.setVisibility(View.VISIBLE);
        primaryDescView.setText(R.string.telecom_activate_tips);
    }

    @Override
    protected void requestVerifyCode()
    {
        showLoading(R.string.activate_get_verifing_num);
        // The phone number is encoded with TelecomStorage.encodeKey and sent as the usermob form
        // field of a POST.
        apiService
            .requestCardSms(TelecomStorage.encodeKey(getPhoneNumber()))
            .enqueue(new OkRetroGeneralCallback<JSONObject>()
            {
                @Override
                public void onError(Throwable t)
                {
                    BLog.e(getBizType(), "get verify code fail", t);
                    hideLoading();
                    ToastUtils.show(getApplicationContext(), R.string.send_verifycode_failed, 1);
                }

                @Override
                public void onSuccess(JSONObject response)
                {
                    hideLoading();
                    handleVerifyCodeResponse(response);
                }

                @Override
                public boolean shouldIgnore()
                {
                    // The callback is skipped once the fragment is detached or has no activity, so
                    // the toast and loading calls in onError and onSuccess never run against a
                    // dead screen.
                    return isDetached() || getActivity() == null;
                }
            });
    }

    private void handleVerifyCodeResponse(JSONObject response)
    {
        BLog.dfmt(getBizType(), "verify code response:%s", response.toJSONString());
        // A code of 0 means the SMS was sent: focus moves to the code field and the countdown
        // starts if the base class created a timer.
        if (response.getInteger("code") == 0)
        {
            BLog.d(getBizType(), "count down timer start");
            verifyCodeInput.requestFocus();
            if (countDownTimer != null)
            {
                countDownTimer.start();
            }
        }
        else
        {
            // Any non-zero code shows one fixed error text; the server's own message is not shown
            // on this path.
            ToastUtils.showLong(
                getApplicationContext(), R.string.telecom_service_get_captcha_fail);
        }
    }

    @Override
    protected void submitVerifyCode(String phoneNumber, String verifyCode)
    {
        requestAccessId(phoneNumber, verifyCode);
    }

    private void requestAccessId(String phoneNumber, String verifyCode)
    {
        BLog.d(getBizType(), "get access id start");
        showLoading(R.string.unicom_activate_processing);

        // The number is kept before the request because the response handler saves it, and the
        // same number, encoded, is the user id sent to the server.
        accessId = phoneNumber;
        String userId = TelecomStorage.encodeKey(accessId);
        // This two-argument overload hits the verification endpoint with usermob and captcha; the
        // one-argument overload hits the state endpoint instead.
        apiService.checkUserIdState(userId, verifyCode).enqueue(new OkRetroGeneralCallback<JSONObject>()
        {
            @Override public void onError(Throwable t)
            {
                BLog.e(getBizType(), "get access id fail", t);
                hideLoading();
                ToastUtils.show(getApplicationContext(), R.string.unicom_request_failed, 1);
            }

            @Override public void onSuccess(JSONObject response)
            {
                hideLoading();
                handleAccessIdResponse(response);
            }

            @Override
            public boolean shouldIgnore()
            {
                return isDetached() || getActivity() == null;
            }
        });

    }

    private void handleAccessIdResponse(JSONObject response)
    {
        // message is read up front so every failure path below can show it.
        BLog.dfmt(getBizType(), "check service status response:%s", response);
        String message = response.getString("message");
        if (response.getInteger("code") == 0)
        {
            JSONObject objData = response.getJSONObject("data");
            if (objData != null)
            {
                // Success needs all four of: code 0, a data object, order_state 2 and
                // saveActivation returning true; anything else falls through to the failure toast.
                final int status = objData.getInteger("order_state");
                // product_type is read with getIntValue, which yields 0 when the key is absent,
                // and is passed to saveActivation as a string, for example 3 becomes "3".
                final int carrier = objData.getIntValue("product_type");
                String spid = objData.getString("spid");
                if (status == OrderStatus.ORDER_STATUS_ACTIVATED.getValue() && TelecomStorage.saveActivation(getContext(), accessId, accessId, spid, String.valueOf(carrier))) {
                    ToastUtils.showShort(getContext(),
                                         getString(R.string.telecom_service_activate_success));
                    // "1" marks success here and "2" marks failure below; "5" is the same value
                    // TelecomSyncHelper reports for telecom card types.
                    FreeDataStats.reportFlowDetail("1", "5", "");
                    Activity activity = getActivity();
                    if (activity != null)
                    {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    // Returning here keeps the failure toast and failure report from also firing.
                    return;
                }
            }
        }

        // With no server message a fixed failure text is shown and reported with empty detail;
        // otherwise the server message is both shown and reported.
        if (TextUtils.isEmpty(message))
        {
            ToastUtils.showShort(getApplicationContext(),
                                 getString(R.string.telecom_service_activate_failed));
            FreeDataStats.reportFlowDetail("2", "5", "");
        }
        else
        {
            ToastUtils.showShort(getApplicationContext(), message);
            FreeDataStats.reportFlowDetail("2", "5", message);
        }
    }

    @Override
    protected void updateSubmitState(String phoneNumber, String verifyCode)
    {
        super.updateSubmitState(phoneNumber, verifyCode);
        // The activation tips are shown only while both the phone number and the code are
        // non-empty.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verifyCode))
        {
            primaryDescView.setVisibility(View.VISIBLE);
        }
        else
        {
            primaryDescView.setVisibility(View.GONE);
        }
    }

}
