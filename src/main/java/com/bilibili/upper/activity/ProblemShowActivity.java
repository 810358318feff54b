package com.bilibili.upper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.upper.manuscript.bean.ArcAudit;

import java.util.List;

import app.player.R;

/**
 * Why a manuscript was turned back: each part's reject reason (the audit's videos), or the whole
 * manuscript's reject text.
 */
public class ProblemShowActivity extends BaseToolbarActivity {

    private static final String EXTRA_PROBLEMS = "problems";
    private static final String EXTRA_REJECT = "reject";

    public static Intent newIntent(Context context, @Nullable List<ArcAudit.VideoAudit> problems, @Nullable String reject) {
        Intent intent = new Intent(context, ProblemShowActivity.class);
        if (problems != null) {
            intent.putExtra(EXTRA_PROBLEMS, JSON.toJSONString(problems));
        }
        intent.putExtra(EXTRA_REJECT, reject);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_upper_problem_show);
        ensureToolbar();
        showBackButton();
        setTitle(R.string.upper_problem_title);
        StringBuilder text = new StringBuilder();
        String problems = getIntent().getStringExtra(EXTRA_PROBLEMS);
        if (problems != null) {
            for (ArcAudit.VideoAudit audit : JSON.parseArray(problems, ArcAudit.VideoAudit.class)) {
                text.append(getString(R.string.upper_problem_part, audit.index)).append('\n')
                        .append(audit.rejectReason == null ? "" : audit.rejectReason).append("\n\n");
            }
        }
        String reject = getIntent().getStringExtra(EXTRA_REJECT);
        if (!TextUtils.isEmpty(reject)) {
            text.append(reject);
        }
        ((TextView) findViewById(R.id.tv_problem)).setText(text.toString().trim());
    }
}
