package com.bilibili.upper.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import app.player.MainRouteLauncher;
import app.player.R;
import app.player.ToastHelper;
import app.player.UpperEventBus;

/**
 * Reports the uploader's selected comments (ids[i] on the manuscripts oids[i], all of one type)
 * for one reason of the comment report form. Once every report is answered it tells the comment
 * lists (a {@link ReportEvent} on the upper event bus) and returns RESULT_OK; a failed one shows
 * its error and leaves the form open.
 */
public class CommentReportActivity extends BaseToolbarActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String EXTRA_OIDS = "oids";
    private static final String EXTRA_IDS = "ids";
    private static final String EXTRA_TYPE = "type";

    private final List<CompoundButton> reasons = new ArrayList<>();
    private EditText reasonInput;
    private ProgressDialog progressDialog;
    private int pending;

    public static Intent createIntent(Context context, long[] oids, long[] ids, int type) {
        return new Intent(context, CommentReportActivity.class).putExtra(EXTRA_OIDS, oids).putExtra(EXTRA_IDS, ids)
                .putExtra(EXTRA_TYPE, type);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the report form under the bar
        setContentView(R.layout.bili_app_activity_with_toolbar);
        getLayoutInflater().inflate(R.layout.bili_app_fragment_comment2_report, (ViewGroup) findViewById(R.id.content_layout));
        ensureToolbar();
        showBackButton();
        setTitle(R.string.comment2_report_title);
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.divider).setVisibility(View.GONE);
        reasonInput = findViewById(R.id.edit);
        for (int id = 1; id < 14; id++) {
            View view = findViewById(getResources().getIdentifier("radio_" + id, "id", getPackageName()));
            if (view instanceof CompoundButton) {
                ((CompoundButton) view).setOnCheckedChangeListener(this);
                reasons.add((CompoundButton) view);
            }
        }
        findViewById(R.id.submit).setOnClickListener(v -> submit());
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!isChecked) {
            return;
        }
        for (CompoundButton other : reasons) {
            if (other != button) {
                other.setChecked(false);
            }
        }
        // only the "other" reason (radio_12) is typed
        reasonInput.setVisibility(button.getId() == R.id.radio_12 ? View.VISIBLE : View.GONE);
    }

    private void submit() {
        CompoundButton checked = null;
        for (CompoundButton button : reasons) {
            if (button.isChecked()) {
                checked = button;
            }
        }
        String content = "";
        if (checked != null && checked.getId() == R.id.radio_12) {
            content = reasonInput.getText().toString().trim();
            if (content.length() < 3) {
                ToastHelper.showShort(this, TextUtils.isEmpty(content) ? R.string.comment2_report_input_first
                        : R.string.comment2_report_words_limit);
                return;
            }
        }
        if (checked == null) {
            ToastHelper.showShort(this, R.string.comment2_report_input_first);
            return;
        }
        long[] oids = getIntent().getLongArrayExtra(EXTRA_OIDS);
        long[] ids = getIntent().getLongArrayExtra(EXTRA_IDS);
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (oids == null || ids == null || ids.length == 0) {
            finish();
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.comment2_submitting));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        int reason = Integer.parseInt(checked.getTag().toString());
        pending = ids.length;
        for (int i = 0; i < ids.length; i++) {
            CommentApi.reportComment(MainRouteLauncher.getAccessKey(), oids[i], type, ids[i], reason, content, new ApiCallback<Void>() {
                @Override
                public void onSuccess(@Nullable Void data) {
                    if (--pending == 0) {
                        progressDialog.dismiss();
                        ToastHelper.showShort(CommentReportActivity.this, R.string.comment2_report_result_success);
                        UpperEventBus.getInstance().post(new ReportEvent());
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable t) {
                    pending = -1;
                    progressDialog.dismiss();
                    ToastHelper.showShort(CommentReportActivity.this, t.getMessage() != null ? t.getMessage()
                            : getString(R.string.upper_comment_net_error));
                }

                @Override
                public boolean isCancel() {
                    return isFinishing() || pending < 0;
                }
            });
        }
    }

    /** Posted once the selected comments are reported. */
    public static class ReportEvent {
    }
}
