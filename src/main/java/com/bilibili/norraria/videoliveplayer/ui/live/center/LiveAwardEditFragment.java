/*
 * Shows a form for an award's delivery details: real name, mobile number, region, detailed address
 * and post code. newIntent packs the award id and a JSON string of saved user info into the
 * arguments, and onActivityCreated parses that JSON and pre-fills the fields. The region comes
 * either from the saved info or from the province picker, whose result arrives in onActivityResult
 * under request code 272. On submit, the fields are validated in order, stopping with a toast at
 * the first failure. They are then uploaded as a string map, and on success the host activity
 * finishes with RESULT_OK.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.player.JsonUtils3;
import app.player.ResourceIds2.ColorIds;
import app.player.ResourceIds2.Ids;
import app.player.ResourceIds2.Layouts;
import app.player.ResourceIds2.StringIds;
import app.player.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAward;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAwardInfo;
import com.bilibili.norraria.videoliveplayer.ui.live.address.Address;
import com.bilibili.bililive.videoliveplayer.ui.live.address.ProvinceListFragment;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.okretro.ApiCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * onClick handles taps on both the submit button and the region text.
 */
public class LiveAwardEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys shared by newIntent and onCreate; both sides must use the same keys for the id
     * and the JSON to be read back.
     */
    private static final String EXTRA_AWARD_ID = "extra_award_id";
    private static final String EXTRA_JSON_USER_INFO = "extra_json_user_info";

    EditText etRealName;
    EditText etMobile;
    TextView tvProvince;
    EditText etDetailAddress;
    EditText etAreaCode;
    TintTextView btnSubmit;
    TextView tvNameLabel;
    TextView tvPhoneLabel;
    TextView tvProvinceLabel;
    TextView tvAddressLabel;

    /**
     * A single pink color span, reused to tint the first character of each required-field label.
     */
    private ForegroundColorSpan highlightSpan;
    /**
     * Sent as the "id" parameter of the upload.
     */
    private int awardId;
    /**
     * Raw JSON from the caller; each of its user_* values is itself a JSON string that
     * parseAwardInfo parses again.
     */
    private String userInfoJson;
    /**
     * Region sent by the upload. fillForm sets it from the saved info, and a picked Address from
     * onActivityResult replaces it.
     */
    private Address address;
    private LiveApiClient api;

    /**
     * Wraps the fragment in StubSingleFragmentWithToolbarActivity with the arguments bundle that
     * onCreate reads, so getArguments() returns these two values.
     */
    public static Intent newIntent(Context context, int awardId, String userInfoJson) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_AWARD_ID, awardId);
        bundle.putString(EXTRA_JSON_USER_INFO, userInfoJson);
        return StubSingleFragmentWithToolbarActivity.createIntent(context,
                LiveAwardEditFragment.class, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and ADJUST_RESIZE makes the visible window frame shrink when
        // it opens, which the layout listener in onActivityCreated measures.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getActivity().setTitle(StringIds.live_award_fill_information);
        Bundle args = getArguments();
        awardId = args.getInt(EXTRA_AWARD_ID);
        userInfoJson = args.getString(EXTRA_JSON_USER_INFO);
        api = LiveApiClient.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Layouts.bili_app_fragment_live_awards_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etRealName = (EditText) view.findViewById(Ids.real_name);
        etMobile = (EditText) view.findViewById(Ids.mobile);
        etDetailAddress = (EditText) view.findViewById(Ids.detail_address);
        etAreaCode = (EditText) view.findViewById(Ids.area_code);
        tvProvince = (TextView) view.findViewById(Ids.province);
        btnSubmit = (TintTextView) view.findViewById(Ids.submit);
        tvNameLabel = (TextView) view.findViewById(Ids.tv_name);
        tvPhoneLabel = (TextView) view.findViewById(Ids.tv_phone);
        tvProvinceLabel = (TextView) view.findViewById(Ids.tv_provice);
        tvAddressLabel = (TextView) view.findViewById(Ids.tv_address);
        btnSubmit.setOnClickListener(this);
        // The region is a TextView that opens the picker on tap, not a field the user types into.
        tvProvince.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View rootView = getActivity().findViewById(android.R.id.content);
        // hide the submit button while the soft keyboard takes up the screen
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // The visible frame ends above the keyboard, so the gap below r.bottom counts as
                // keyboard height when it is over a third of the frame width. Example: root height
                // 1920, r.bottom 1000 and width 1080 give 920 > 360, so the button is hidden.
                int heightDiff = rootView.getRootView().getHeight() - r.bottom;
                if (heightDiff > r.width() / 3) {
                    btnSubmit.setVisibility(View.GONE);
                } else {
                    // The button comes back 200 ms after the keyboard closes, while hiding it is
                    // immediate.
                    btnSubmit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnSubmit.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            }

        });

        highlightSpan = new ForegroundColorSpan(getResources().getColor(ColorIds.pink));
        // Must run after highlightSpan is created on the line above.
        applyLabelSpans();

        // Pre-fill runs once the views are bound, and focus then moves to the name field.
        NorraRiaAwardInfo info = parseAwardInfo();
        fillForm(info);
        etRealName.requestFocus();
    }

    private void applyLabelSpans() {
        SpannableString spannableString = new SpannableString(getString(StringIds.live_award_realname));
        // Only character 0 of each label is tinted, so the marker must be the first character of
        // each label string.
        spannableString.setSpan(highlightSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNameLabel.setText(spannableString);

        spannableString = new SpannableString(getString(StringIds.live_award_mobile));
        spannableString.setSpan(highlightSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPhoneLabel.setText(spannableString);

        spannableString = new SpannableString(getString(StringIds.live_award_address));
        spannableString.setSpan(highlightSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvProvinceLabel.setText(spannableString);

        spannableString = new SpannableString(getString(StringIds.live_award_detail_address));
        spannableString.setSpan(highlightSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAddressLabel.setText(spannableString);
    }

    private NorraRiaAwardInfo parseAwardInfo() {
        NorraRiaAwardInfo info = null;
        // When the JSON yields no object, null is returned, and fillForm then leaves the form
        // empty and address unset.
        JSONObject object = JSON.parseObject(userInfoJson);
        if (object != null) {
            info = new NorraRiaAwardInfo();
            // Each user_* entry is a nested JSON string parsed into a CustomFiled; when parseBean
            // yields null, the field becomes an empty string rather than null.
            NorraRiaAward.CustomFiled filed = JsonUtils3.parseBean(object.getString("user_name"), NorraRiaAward.CustomFiled.class);
            info.mUserName = (null == filed) ? "" : filed.mValue;
            filed = JsonUtils3.parseBean(object.getString("user_phone"), NorraRiaAward.CustomFiled.class);
            info.mUserPhone = (null == filed) ? "" : filed.mValue;
            filed = JsonUtils3.parseBean(object.getString("user_address"), NorraRiaAward.CustomFiled.class);
            info.mUserAddress = (null == filed) ? "" : filed.mValue;
            filed = JsonUtils3.parseBean(object.getString("user_province"), NorraRiaAward.CustomFiled.class);
            info.mUserProvince = (null == filed) ? "" : filed.mValue;
            filed = JsonUtils3.parseBean(object.getString("user_city"), NorraRiaAward.CustomFiled.class);
            info.mUserCity = (null == filed) ? "" : filed.mValue;
            filed = JsonUtils3.parseBean(object.getString("user_area"), NorraRiaAward.CustomFiled.class);
            info.mUserArea = (null == filed) ? "" : filed.mValue;
            filed = JsonUtils3.parseBean(object.getString("user_post_code"), NorraRiaAward.CustomFiled.class);
            info.mUserPostCode = (null == filed) ? "" : filed.mValue;
        }
        return info;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Ids.submit) {
            submit();
        } else if (v.getId() == Ids.province) {
            openAddressPicker();
        }
    }

    public void submit() {
        // Public entry point that only delegates to doSubmit.
        doSubmit();
    }

    private void doSubmit() {
        // A null map means validation failed and has already shown its toast, so no request is
        // sent.
        Map<String, String> params = buildRequestParams();
        if (params != null) {
            api.uploadAwardsInfo(params, new ApiCallback<Void>() {
                @Override
                public void onSuccess(@Nullable Void data) {
                    // On success a toast is shown, and the activity closes with RESULT_OK and no
                    // data intent.
                    ToastUtils.showShort(getActivity(), StringIds.operate_success);
                    getActivity().setResult(Activity.RESULT_OK, null);
                    getActivity().finish();
                }

                @Override
                public void onError(Throwable t) {
                    // Server errors show their own message; any other failure shows a generic
                    // submit-error hint.
                    if (t instanceof BiliApiException) {
                        ToastUtils.showShort(getActivity(), t.getMessage());
                    } else {
                        ToastUtils.showShort(getContext(), getString(StringIds.live_center_fans_medal_submit_error_hint));
                    }
                }

                @Override
                public boolean isCancel() {
                    // Cancelled once activityDie() is true, so callbacks for a dead activity can
                    // be dropped.
                    return activityDie();
                }
            });
        }
    }

    private Map<String, String> buildRequestParams() {
        Map<String, String> params = null;
        String userName = etRealName.getText().toString().trim();
        // Checks run in form order and return null at the first failure, after focusing the
        // offending field and showing a toast.
        if (TextUtils.isEmpty(userName)) {
            etRealName.requestFocus();
            ToastUtils.showShort(getActivity(), StringIds.live_award_realname_no_empty);
            return params;
        }
        // Counts the trimmed name: 10 characters pass and 11 fail.
        if (userName.length() > 10) {
            etRealName.requestFocus();
            ToastUtils.showShort(getActivity(), StringIds.live_award_realname_max_length);
            return params;
        }
        String mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            etMobile.requestFocus();
            ToastUtils.showShort(getActivity(), StringIds.live_award_mobile_no_empty);
            return params;
        }
        // The mobile number must be exactly 11 characters and start with "1"; the remaining
        // characters are not checked.
        if (!(mobile.length() == 11 && mobile.startsWith("1"))) {
            etMobile.requestFocus();
            ToastUtils.showShort(getActivity(), StringIds.live_award_mobile_no_right);
            return params;
        }

        // The region is checked through its displayed text and gets no focus step, since only the
        // picker or pre-fill fills it.
        if (TextUtils.isEmpty(tvProvince.getText().toString().trim())) {
            ToastUtils.showShort(getActivity(), StringIds.live_award_province_no_empty);
            return params;
        }

        String detailsAddress = etDetailAddress.getText().toString().trim();
        if (TextUtils.isEmpty(detailsAddress)) {
            etDetailAddress.requestFocus();
            ToastUtils.showShort(getActivity(), StringIds.live_award_details_address_no_empty);
            return params;
        }
        // After trimming, the detailed address must be 5 to 60 characters inclusive: 4 fails, 5
        // and 60 pass, and 61 fails.
        if (detailsAddress.length() < 5) {
            etDetailAddress.requestFocus();
            ToastUtils.showShort(getActivity(), StringIds.live_award_details_address_min_length_illegal);
            return params;
        }
        if (detailsAddress.length() > 60) {
            etDetailAddress.requestFocus();
            ToastUtils.showShort(getActivity(), StringIds.live_award_details_address_max_length_illegal);
            return params;
        }

        // The post code is not validated and may be sent empty.
        String areaCode = etAreaCode.getText().toString().trim();
        params = new HashMap<>();
        params.put("id", String.valueOf(awardId));
        params.put("user_name", userName);
        params.put("user_phone", mobile);
        params.put("user_address", detailsAddress);
        // The region values come from the address object, not from the displayed region text.
        params.put("user_province", address.province);
        params.put("user_city", address.city);
        params.put("user_area", address.area);
        params.put("user_post_code", areaCode);
        return params;
    }

    public void openAddressPicker() {
        Intent intent = ProvinceListFragment.createIntent(getActivity());
        // Request code 272 is what onActivityResult matches to accept the picker's result.
        startActivityForResult(intent, 272);
    }

    private void fillForm(NorraRiaAwardInfo info) {
        if (null != info) {
            // address is built from the saved fields even when they are empty, so a parsed info
            // always leaves a region object for the upload.
            address = new Address(info.mUserProvince, info.mUserCity, info.mUserArea);

            if (!TextUtils.isEmpty(info.mUserName)) {
                etRealName.setText(info.mUserName);
                // Puts the cursor at the end of the pre-filled text.
                etRealName.setSelection(info.mUserName.length());
            }
            if (!TextUtils.isEmpty(info.mUserPhone)) {
                etMobile.setText(info.mUserPhone);
                etMobile.setSelection(info.mUserPhone.length());
            }
            // The region label is filled only when a saved city exists; otherwise it stays blank,
            // and the region check in buildRequestParams fails until the picker is used.
            if (!TextUtils.isEmpty(info.mUserCity)) {
                tvProvince.setText(address.getAddress());
            }
            if (!TextUtils.isEmpty(info.mUserAddress)) {
                etDetailAddress.setText(info.mUserAddress);
                etDetailAddress.setSelection(info.mUserAddress.length());
            }
            if (!TextUtils.isEmpty(info.mUserPostCode)) {
                etAreaCode.setText(info.mUserPostCode);
                etAreaCode.setSelection(info.mUserPostCode.length());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (272 == requestCode) {
                if (data != null) {
                    // The picker returns an Address as a Serializable under "extra_address"; a
                    // cancelled or empty result leaves the previous address and label unchanged.
                    Address picked = (Address) data.getSerializableExtra("extra_address");
                    if (picked != null) {
                        address = picked;
                        // The label shows the newly picked region, so the region check before
                        // upload now passes.
                        tvProvince.setText(address.getAddress());
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
