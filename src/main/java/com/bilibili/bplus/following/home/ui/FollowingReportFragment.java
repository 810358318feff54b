/*
 * Report form that shows the reported text, lets the user pick one of seven reasons (one of them
 * free text) and submits it through FollowingNetApi.reportFollowing. Each radio button maps to a
 * reason code in radioValues; the check listener keeps one selection, stores selectedReason and
 * turns the submit button on or off. submitReport reads the ids that newIntent placed in the
 * arguments, blocks repeat taps with submitting, and on success sets RESULT_OK and leaves through
 * the activity's back handling.
 */
package com.bilibili.bplus.following.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import common.AppResources8;
import app.player.DensityUtils2;
import android.support.v4.util.ArrayMap;
import app.player.ToastHelper;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.okretro.ApiCallback;

public class FollowingReportFragment extends BaseFragment {
    private Button submitButton;
    private TextView reportTextView;
    private EditText reasonInput;
    /**
     * Maps each radio button to the reason code sent to the server; code 0 means a custom reason
     * typed into reasonInput.
     */
    private ArrayMap<RadioButton, Integer> radioValues;
    /**
     * Stays -1 until a radio is checked.
     */
    private int selectedReason = -1;
    private RadioButton selectedRadio;
    private ScrollView scrollView;
    private View placeHolder;
    /**
     * True from the moment a request is sent until its success or error callback runs.
     */
    private boolean submitting = false;

    /**
     * Packs the ids and text into arguments and wraps this fragment in FollowingReportActivity;
     * submitReport later reads the two ids back with -1 as default.
     */
    public static Intent newIntent(Context context, long reportId, long reportUserId, String reportText) {
        Bundle bundle = new Bundle();
        bundle.putLong("reportId", reportId);
        bundle.putLong("reportUserId", reportUserId);
        bundle.putString("reportText", reportText);
        return FollowingReportActivity.newIntent(context, FollowingReportFragment.class, bundle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(AppResources8.LayoutRes.fragment_following_report, container, false);
        radioValues = new ArrayMap<>();
        radioValues.put((RadioButton) contentView.findViewById(AppResources8.ViewIds.radio_1), 4);
        radioValues.put((RadioButton) contentView.findViewById(AppResources8.ViewIds.radio_2), 7);
        radioValues.put((RadioButton) contentView.findViewById(AppResources8.ViewIds.radio_3), 8);
        radioValues.put((RadioButton) contentView.findViewById(AppResources8.ViewIds.radio_4), 1);
        radioValues.put((RadioButton) contentView.findViewById(AppResources8.ViewIds.radio_5), 5);
        radioValues.put((RadioButton) contentView.findViewById(AppResources8.ViewIds.radio_6), 3);
        radioValues.put((RadioButton) contentView.findViewById(AppResources8.ViewIds.radio_7), 0);
        // The layout root itself must be a ScrollView, or this cast throws.
        scrollView = (ScrollView) contentView;
        placeHolder = contentView.findViewById(AppResources8.ViewIds.place_holder);
        submitButton = (Button) contentView.findViewById(AppResources8.ViewIds.submit);
        reportTextView = (TextView) contentView.findViewById(AppResources8.ViewIds.report_text);
        reasonInput = (EditText) contentView.findViewById(AppResources8.ViewIds.resaon_input);
        bindListeners();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(getString(AppResources8.StringRes.following_report));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            String content = getArguments().getString("reportText");
            reportTextView.setText(content);
        }
    }

    /**
     * Must run after the views and radioValues are set in onCreateView, because every listener
     * uses them.
     */
    protected void bindListeners() {
        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables submit only when the custom reason text is non-empty.
                updateSubmitButton(!TextUtils.isEmpty(s));
            }
        });
        submitButton.setOnClickListener(v -> submitReport());
        for (RadioButton button : radioValues.keySet()) {
            // Single selection is kept by hand: unchecking the previous radio calls this listener
            // again with isChecked false, which does nothing.
            button.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    if (selectedRadio != null) {
                        selectedRadio.setChecked(false);
                    }
                    selectedRadio = (RadioButton) buttonView;
                    selectedReason = radioValues.get(button);
                    // Code 0 shows the text field, focuses it and opens the keyboard; submit then
                    // depends on whether text was already typed.
                    if (selectedReason == 0) { //自定义原因
                        reasonInput.setVisibility(View.VISIBLE);
                        updateSubmitButton(!TextUtils.isEmpty(reasonInput.getText()));
                        reasonInput.requestFocus();
                        toggleKeyboard(true);
                    } else {
                        // INVISIBLE rather than GONE keeps the field's space in the layout.
                        reasonInput.setVisibility(View.INVISIBLE);
                        updateSubmitButton(true);
                        toggleKeyboard(false);
                    }
                }
            });
        }
        // Compares the space below the visible frame with the root height to tell whether the
        // keyboard is up. Example: root 2000px, visible bottom 1200px, padding 38dp = 114px at
        // density 3: 2000 - 1200 - 114 = 686 > 300, so the placeholder is hidden; otherwise the
        // scroll padding is reset to zero.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The layout callback can fire after detach, when getContext() is null and dpToPx
            // could not run.
            if (getContext() == null) return;
            Rect visibleRect = new Rect();
            scrollView.getWindowVisibleDisplayFrame(visibleRect);
            int height = scrollView.getRootView().getHeight();
            int rectBottom = visibleRect.bottom;
            //1 粗略计算软键盘的高度padding
            int padding = DensityUtils2.dpToPx(getContext(), 38.0f);
            //键盘高度超过总高度0.15 就当做是键盘的高度
            if ((height - rectBottom - padding) > height * 0.15) {
                placeHolder.setVisibility(View.GONE);
            } else {
                scrollView.setPadding(0, 0, 0, 0);
            }
        });
    }

    private void submitReport() {
        // Ignores taps while a request is still in flight.
        if (submitting) {
            return;
        }
        if (getArguments() != null) {
            submitting = true;
            String reason = reasonInput.getText().toString();
            // Free text is sent only with code 0; any other reason sends an empty string.
            if (selectedReason != 0) {
                reason = "";
            }
            FollowingNetApi.reportFollowing(getArguments().getLong("reportUserId", -1L),
                    getArguments().getLong("reportId", -1L), selectedReason, reason,
                    new ApiCallback<Void>() {
                        @Override
                        public boolean isCancel() {
                            // Activity.isDestroyed exists only from API 17, so older versions
                            // check only isAdded, the activity and isFinishing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                return !isAdded() ||
                                        getActivity() == null ||
                                        getActivity().isDestroyed() ||
                                        getActivity().isFinishing();
                            }
                            return (!isAdded() || getActivity() == null || getActivity().isFinishing());
                        }

                        @Override
                        public void onDataSuccess(@Nullable Void result) {
                            submitting = false;
                            finishWithResult();
                        }

                        @Override
                        public void onError(Throwable t) {
                            submitting = false;
                            // A server error shows the server's own message; any other failure
                            // shows the generic report_fail text.
                            if (t instanceof BiliApiException) {
                                ToastHelper.show(getContext(), t.getMessage(), Toast.LENGTH_SHORT);
                            } else {
                                ToastHelper.show(getContext(), AppResources8.StringRes.report_fail, Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    }

    private void finishWithResult() {
        // The result is set before onBackPressed so the caller receives RESULT_OK when the
        // activity finishes; the activity's back handling also hides the keyboard.
        toggleKeyboard(false);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    private void updateSubmitButton(boolean enabled) {
        // Enabled and disabled states also differ in text color; getContext() must be non-null, so
        // this runs only while attached.
        if (enabled) {
            submitButton.setEnabled(true);
            submitButton.setTextColor(ContextCompat.getColor(getContext(), AppResources8.ColorRes.repost_send));
        } else {
            submitButton.setEnabled(false);
            submitButton.setTextColor(ContextCompat.getColor(getContext(), AppResources8.ColorRes.theme_color_text_second_light));
        }
    }

    private void toggleKeyboard(boolean action) {
        // true toggles the soft input; false hides it for the reason field's window. A missing IME
        // service does nothing.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (action) {
            imm.toggleSoftInput(2, 0);
        } else {
            imm.hideSoftInputFromWindow(reasonInput.getWindowToken(), 0);
        }
    }
}
