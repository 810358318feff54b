/*
 * Lets the user report a comment. Arguments give the target (type, object id, reply id) plus the
 * nickname and text shown as a header. The layout's radio buttons are found by name and kept
 * mutually exclusive, and checking one enables submit. Submitting checks the choice, requires a
 * typed reason of at least three characters for one option, shows a blocking progress dialog and
 * posts the report with the account's access key; success shows a toast and finishes the activity,
 * an error shows the error. The route action opens this fragment in a toolbar activity.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.player.AppResources2;
import app.player.CommentErrorHandler;
import app.player.ToastHelper;

import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public final class ReportFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView titleView;
    private View dividerView;
    private EditText contentInput;
    private View submitButton;
    /**
     * Filled by bindRadioButtons in discovery order; exclusivity and getCheckedButton see only the
     * buttons listed here.
     */
    private List<CompoundButton> radioButtons;
    /**
     * Created lazily on first submit and dismissed in onDestroy if still showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Read from arguments in onCreate; numbers stay 0 and strings stay null when the keys or the
     * arguments are absent.
     */
    private int type;
    private long objectId;
    private long replyId;
    private String nickName;
    private String content;

    public ReportFragment() {
        this.radioButtons = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getActivity().setTitle(AppResources2.StringResources.comment2_report_title);
        Bundle args = getArguments();
        if (args != null) {
            this.type = args.getInt("type");
            this.objectId = args.getLong("oid");
            this.replyId = args.getLong("rpid");
            this.nickName = args.getString("nickName");
            this.content = args.getString("content");
        }

        // Resize mode shrinks the window when the soft keyboard opens instead of letting the
        // keyboard cover the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources2.LayoutIds.bili_app_fragment_comment2_report, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView) view.findViewById(AppResources2.Id.content);
        dividerView = view.findViewById(AppResources2.Id.divider);
        submitButton = view.findViewById(AppResources2.Id.submit);
        contentInput = (EditText) view.findViewById(AppResources2.Id.edit);

        // The header uses the argument fields set in onCreate, which runs before this.
        updateTitle();
        bindRadioButtons(view);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Dismissed before the activity goes away so the dialog's window isn't left attached to
        // it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void updateTitle() {
        // Builds "nick: content", e.g. name "u1" and text "spam" give "u1: spam"; with only
        // content the text alone shows, and when both are empty the header and divider are hidden.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(nickName)) {
            sb.append(nickName).append(": ");
        }
        if (!TextUtils.isEmpty(content)) {
            sb.append(content);
        }
        if (sb.length() > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(sb);

            dividerView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    private void bindRadioButtons(View root) {
        final String packageName = getActivity().getPackageName();
        // Looks up ids named radio_1 to radio_13 in the app's package; a name with no id (0) or a
        // view that isn't a CompoundButton is skipped, so the layout may have gaps.
        for (int id = 1; id < 14; ++id) {
            final int viewId = getResources().getIdentifier("radio_" + id, "id", packageName);
            if (viewId > 0) {
                View v = root.findViewById(viewId);
                if (v instanceof CompoundButton) {
                    CompoundButton b = (CompoundButton) v;
                    b.setOnCheckedChangeListener(this);
                    radioButtons.add(b);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a newly checked button acts; unchecking a previously checked button below fires
        // this listener with isChecked false, which falls through.
        if (isChecked) {
            submitButton.setEnabled(true);

            for (CompoundButton b : radioButtons) {
                if (b != buttonView) {
                    b.setChecked(false);
                }
            }
            // Only radio_12 shows and focuses the free-text box; any other choice disables,
            // unfocuses and hides it, though the typed text is kept.
            if (buttonView.getId() == AppResources2.Id.radio_12) {
                contentInput.setEnabled(true);
                contentInput.setVisibility(View.VISIBLE);
                contentInput.requestFocus();
            } else {
                contentInput.setEnabled(false);
                contentInput.clearFocus();
                contentInput.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // Nothing checked means no reason was picked, so the same prompt toast as for an empty
            // typed reason is shown.
            CompoundButton checkId = getCheckedButton();
            if (checkId == null) {
                ToastHelper.showShort(getActivity(), AppResources2.StringResources.comment2_report_input_first);
                return;
            }

            String reason = "";
            if (checkId.getId() == AppResources2.Id.radio_12) { // this option needs a typed reason
                // Trimmed before checking, so "  ab " counts as 2 characters and is rejected by
                // the minimum of 3.
                reason = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    ToastHelper.showShort(getActivity(), AppResources2.StringResources.comment2_report_input_first);
                    return;
                } else if (reason.length() < 3) {
                    ToastHelper.showShort(getActivity(), AppResources2.StringResources.comment2_report_words_limit);
                    return;
                }
            }

            // The dialog is built once and reused on later submits. It can't be cancelled, so it
            // stays up until the request reports back or the fragment is destroyed.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(AppResources2.StringResources.comment2_submitting));
                progressDialog.setCancelable(false);
            }
            progressDialog.show();

            // Each button's tag must hold an integer string, which becomes the reason id sent with
            // the report; a missing or non-numeric tag throws here.
            int reasonId = Integer.valueOf(checkId.getTag().toString());
            CommentApi.reportComment(
                    BiliAccount.getInstance(getActivity()).getAccessKey(),
                    objectId, type, replyId, reasonId, reason,
                    new ApiCallback<Void>() {
                        @Override
                        public void onSuccess(@Nullable Void info) {
                            // Both outcomes dismiss the dialog; on success the activity is
                            // finished, closing the report screen.
                            progressDialog.dismiss();

                            ToastHelper.showShort(getActivity(), AppResources2.StringResources.comment2_report_result_success);
                            getActivity().finish();
                        }

                        @Override
                        public void onError(Throwable t) {
                            progressDialog.dismiss();

                            // An error leaves the form open so the user can submit again, reusing
                            // the same dialog.
                            CommentErrorHandler.showError(getActivity(), (Exception) t);
                        }

                        @Override
                        public boolean isCancel() {
                            // Reports the call as cancelled once the fragment has no activity or
                            // is detached.
                            return getActivity() == null || isDetached();
                        }
                    });
        }
    }

    private CompoundButton getCheckedButton() {
        // Returns the first checked button in discovery order, or null when none is checked.
        for (CompoundButton b : radioButtons) {
            if (b.isChecked()) {
                return b;
            }
        }

        return null;
    }

    public static final class ReportRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return openActivity(request);
        }

        /**
         * Passes the request extras straight through as the fragment's arguments and always
         * returns null.
         */
        public Void openActivity(RouteRequest2 request) {
            Context context = request.context;
            context.startActivity(StubSingleFragmentWithToolbarActivity.createIntent(
                    context, ReportFragment.class, request.extras
            ));
            return null;
        }
    }
}
