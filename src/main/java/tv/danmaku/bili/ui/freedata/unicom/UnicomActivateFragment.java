/*
 * Runs the unicom free-data activation screen in two modes picked by the activate_type argument:
 * card (51, card types 1 to 3) and package (52, card type 4). Activation takes three requests: the
 * carrier server sends an SMS code to the encrypted phone number, then trades number and code for
 * an encrypted user id, and the app API returns the service status for the decrypted id. The
 * loading overlay stays up from the second request until the status answer or an earlier failure.
 * Success needs a card type matching the mode and a successful UnicomStorage.saveServiceData; the
 * activity then finishes with RESULT_OK. reportType tags every stats report with the mode.
 */
package tv.danmaku.bili.ui.freedata.unicom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import app.player.UnicomStorage;
import app.player.ToastUtils;
import app.player.FreeDataStats;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.freedata.BaseActivateVerifyFragment;

public class UnicomActivateFragment extends BaseActivateVerifyFragment
{
    private UnicomApiService apiService;

    /**
     * The plain number from the last submit, kept for saveServiceData; it shadows the method
     * parameters of the same name.
     */
    private String phoneNumber = "";
    /**
     * The decrypted user id from the SMS step, used both for the status query and for saving.
     */
    private String plainUserId = "";
    /**
     * Set only in onViewCreated when arguments exist: "1" for card mode or an unknown mode, "2"
     * for package mode; without arguments it stays null.
     */
    private String reportType;
    /**
     * Card mode unless the arguments choose otherwise.
     */
    private int activateType = 51;

    //免流卡：cardtype=1或2或3，
    private static final int ACTIVATE_TYPE_CARD = 51;
    //流量包：cardtype=4，
    private static final int ACTIVATE_TYPE_PKG = 52;


    /**
     * Passes a null phone number, so the input is not prefilled.
     */
    public static Bundle buildArgumentsForType(int activateType)
    {
        return buildArguments(null, activateType);
    }

    /**
     * The keys phone_num and activate_type are the ones onViewCreated reads back.
     */
    public static Bundle buildArguments(String lastPhoneNumber, int activateType)
    {
        Bundle args = new Bundle();
        args.putString("phone_num", lastPhoneNumber);
        args.putInt("activate_type", activateType);
        return args;
    }

    public static Intent newIntent(Context context, int activateType)
    {
        return StubSingleFragmentWithToolbarActivity.createIntent(
            context, UnicomActivateFragment.class, buildArgumentsForType(activateType));
    }

    @Override
    protected String getBizType()
    {
        return "unicom.card.activate";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
        {
            String savedPhoneNumber = args.getString("phone_num");
            // Only a non-empty, all-digit number is prefilled; focus then moves to the code field
            // since the number is already there.
            if (!TextUtils.isEmpty(savedPhoneNumber) && TextUtils.isDigitsOnly(savedPhoneNumber))
            {
                phoneInput.setText(savedPhoneNumber);
                verifyCodeInput.requestFocus();
            }
            // A missing type means card mode. Any value other than 51 or 52 keeps the generic
            // title and report type "1", and isValidCardType then rejects every card type.
            activateType = args.getInt("activate_type", ACTIVATE_TYPE_CARD);
            if (activateType == ACTIVATE_TYPE_CARD) {
                reportType = "1";
            } else if (activateType == ACTIVATE_TYPE_PKG) {
                reportType = "2";
            } else {
                reportType = "1";
            }
        }

        // Created after the arguments are read; the request methods depend on it being set here.
        apiService = ServiceFactory.create(UnicomApiService.class);
        setupViews();
    }

    private void setupViews()
    {
        if (activateType == ACTIVATE_TYPE_CARD) {
            getActivity().setTitle(R.string.title_unicom_service_activation_card);
        } else if (activateType == ACTIVATE_TYPE_PKG){
            getActivity().setTitle(R.string.title_unicom_service_activation_pkg);
        } else {
            getActivity().setTitle(R.string.title_unicom_service_activation);
        }
        submitButton.setText(R.string.activate_immediately);

        secondaryDescView.setText(R.string.unicom_faq_tips);
        secondaryDescView.setVisibility(View.VISIBLE);
        primaryDescView.setText(R.string.unicom_activate_tips);
    }

    @Override
    protected void updateSubmitState(String phoneNumber, String verifyCode)
    {
        super.updateSubmitState(phoneNumber, verifyCode);
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verifyCode))
        {
            primaryDescView.setVisibility(View.VISIBLE);
        }
        else
        {
            primaryDescView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void requestVerifyCode()
    {
        showLoading(R.string.activate_get_verifing_num);
        // The phone number is encrypted with UnicomStorage and sent as userid;
        // UnicomRequestInterceptor adds the carrier headers.
        apiService
            .getVerifyCode(UnicomStorage.encryptValue(getPhoneNumber()))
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
                    return isDetached() || getActivity() == null;
                }
            });
    }

    private void handleVerifyCodeResponse(JSONObject response)
    {
        BLog.dfmt(getBizType(), "verify code response:%s", response.toJSONString());
        String errorInfo = response.getString("errorinfo");
        // Success needs resultcode "0" and an empty errorinfo; a "0" with errorinfo set still
        // counts as failure.
        if (TextUtils.equals("0", response.getString("resultcode")) && TextUtils.isEmpty(errorInfo))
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
            // Shows the carrier's errorinfo when present, otherwise the generic send-failed text.
            ToastUtils.showLong(
                getApplicationContext(), TextUtils.isEmpty(errorInfo) ? getString(R.string.send_verifycode_failed) : errorInfo);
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

        // Stored before the request so the final save uses the number that was submitted, not
        // whatever the input holds later.
        this.phoneNumber = phoneNumber;

        apiService.getAccessIdBySms(UnicomStorage.encryptValue(this.phoneNumber), verifyCode).enqueue(new OkRetroGeneralCallback<JSONObject>()
        {
            @Override public void onError(Throwable t)
            {
                BLog.e(getBizType(), "get access id fail", t);
                hideLoading();
                ToastUtils.show(getApplicationContext(), R.string.unicom_request_failed, 1);
                // A network failure at this step is reported through reportStatusWithTarget, while
                // the status step reports through reportFlowDetail.
                FreeDataStats.reportStatusWithTarget(0, "2", reportType, "");
            }

            @Override public void onSuccess(JSONObject response)
            {
                // Loading is not hidden here, because the overlay stays up while the status check
                // runs; each branch of handleAccessIdResponse either continues to that check or
                // hides it.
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
        BLog.dfmt(getBizType(), "get access id response: %s", response.toJSONString());
        String errorInfo = response.getString("errorinfo");
        if (TextUtils.equals("0", response.getString("resultcode")) && TextUtils.isEmpty(errorInfo))
        {
            // userid is the encrypted id; when it is empty a verify-failed toast is shown and no
            // stats event is reported.
            String userId = response.getString("userid");
            if (!TextUtils.isEmpty(userId))
            {
                checkServiceStatus(userId);
            }
            else
            {
                ToastUtils.showShort(getApplicationContext(),
                                     getString(R.string.unicom_msg_verify_failed));
                hideLoading();
            }
        }
        else
        {
            // A failed SMS verification hides the overlay and shows errorinfo or a fallback text,
            // without a stats report.
            hideLoading();
            if (TextUtils.isEmpty(errorInfo))
            {
                ToastUtils.showShort(getApplicationContext(),
                                     getString(R.string.unicom_service_activate_failed));
            }
            else
            {
                ToastUtils.showShort(getApplicationContext(), errorInfo);
            }

        }
    }

    private void checkServiceStatus(String userId)
    {
        // Hides the overlay on an empty id so it does not stay up with no request running.
        if (TextUtils.isEmpty(userId)) {
            hideLoading();
            return;
        }
        // Decrypted once and kept in the field, because handleServiceStatusResponse saves the same
        // value.
        plainUserId = UnicomStorage.decryptValue(userId);
        BLog.dfmt(getBizType(), "check service status start, plain(%s)", plainUserId);

        // Goes to the app API by full URL, without the carrier interceptor.
        apiService.getUserStatus(plainUserId).enqueue(new OkRetroGeneralCallback<JSONObject>()
        {
            @Override public void onError(Throwable t)
            {
                BLog.e(getBizType(), "check service status fail", t);
                hideLoading();
                // A BiliApiException with a message shows and reports that message; any other
                // error shows and reports a fixed check-failed text with empty detail.
                if (t instanceof BiliApiException && !TextUtils.isEmpty(t.getMessage())) {
                    ToastUtils.showLong(getApplicationContext(),
                                        t.getMessage());
                    FreeDataStats.reportFlowDetail("2", reportType, t.getMessage());
                } else {
                    ToastUtils.showLong(getApplicationContext(),
                                        getString(R.string.unicom_activate_check_failed));
                    FreeDataStats.reportFlowDetail("2", reportType, "");
                }
            }

            @Override public void onSuccess(JSONObject response)
            {
                hideLoading();
                handleServiceStatusResponse(response);
            }

            @Override
            public boolean shouldIgnore()
            {
                return isDetached() || getActivity() == null;
            }
        });

    }

    private void handleServiceStatusResponse(JSONObject response)
    {
        BLog.dfmt(getBizType(), "check service status response:%s", response);
        String message = response.getString("message");
        // Stricter than the telecom screen: code 0 with a non-empty message, for example "x", goes
        // to the failure path and shows "x".
        if (response.getInteger("code") == 0 && TextUtils.isEmpty(message))
        {
            JSONObject objData = response.getJSONObject("data");
            if (objData != null)
            {
                String spid = objData.getString("spid");
                // A missing cardtype reads as 0, which neither mode accepts.
                int cardType = objData.getIntValue("cardtype");
                // isValidCardType has already shown its toast; this return skips the stats report
                // and leaves the user on the screen.
                if (!isValidCardType(activateType, cardType)) {
                    return;
                }

                // A false result from saveServiceData falls through to the failure toast and
                // failure report below.
                if (UnicomStorage.saveServiceData(getContext(), plainUserId, phoneNumber, spid, String.valueOf(cardType))) {
                    FreeDataStats.reportFlowDetail("1", reportType, "");
                    ToastUtils.showShort(getContext(),
                                         getString(R.string.unicom_service_activate_success));
                    Activity activity = getActivity();
                    if (activity != null)
                    {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    return;
                }
            }
        }

        // With no server message a fixed failure text is shown and reported with empty detail;
        // otherwise the message is both reported and shown.
        if (TextUtils.isEmpty(message)) {
            FreeDataStats.reportFlowDetail("2", reportType, "");
            ToastUtils.showShort(getApplicationContext(),
                    getString(R.string.unicom_service_activate_failed));
        } else {
            FreeDataStats.reportFlowDetail("2", reportType, message);
            ToastUtils.showShort(getApplicationContext(), message);
        }
    }

    /**
     * Validates and also shows the error toast. For example, card mode with type 4 shows error_1
     * and returns false, and package mode with type 2 shows error_2. An unknown mode returns false
     * without a toast.
     */
    private boolean isValidCardType(int activateType, int cardType) {
        if (activateType == ACTIVATE_TYPE_CARD) {
            if (cardType == 1 || cardType == 2 || cardType == 3) {
                return true;
            }
            ToastUtils.showLong(getApplicationContext(),
                    R.string.unicom_service_activate_error_1);
            return false;
        } else if (activateType == ACTIVATE_TYPE_PKG) {
            if (cardType == 4) {
                return true;
            }
            ToastUtils.showLong(getApplicationContext(),
                    R.string.unicom_service_activate_error_2);
            return false;
        }
        return false;
    }

}
