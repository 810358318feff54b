/*
 * Shows a screen for reporting one painting: a list of reasons, a hint text and a submit button.
 * onCreate reads the painting id from the intent, binds views and then fills the list and creates
 * the presenter. Picking the reason whose reportId is 1 shows its description as the hint and
 * disables submit. Any other pick hides the hint and enables submit. Submit goes to the presenter,
 * which calls onReportSucceeded to show a toast and close the screen.
 */
package com.bilibili.bplus.painting.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import app.player.BaseActivity2;
import app.player.PaintingReportContract;
import app.player.R2;
import app.player.ReportTypeAdapter;
import app.player.ThemeUtils;

import com.bilibili.bplus.painting.api.entity.PaintingReportItem;
import com.bilibili.bplus.painting.utils.PaintingAnimHelper;
import com.bilibili.magicasakura.widgets.TintButton;

import java.util.ArrayList;

import tv.danmaku.bili.widget.RecyclerView;

public class PaintingReportActivity extends BaseActivity2
        implements View.OnClickListener, ReportTypeAdapter.OnItemSelectedListener, PaintingReportContract.ReportView {
    private RecyclerView recyclerView;
    private ReportTypeAdapter reportAdapter;
    private TextView hintView;
    /**
     * True only while the hint has been faded in, so a fade-out is run only after a fade-in.
     */
    private boolean hintShown;
    private TintButton submitButton;
    private TextView titleView;

    private PaintingReportContract.ReportPresenter presenter;
    private long reportPaintingId;
    private static final String EXTRA_KEY_REPORT_PAINTING_ID = "extra_key_report_painting";

    /**
     * Stores the id under the same key that readIntentExtras reads back.
     */
    public static Intent createIntent(Context context, long paintingDocumentId) {
        Intent intent = new Intent(context, PaintingReportActivity.class);
        intent.putExtra(EXTRA_KEY_REPORT_PAINTING_ID, paintingDocumentId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutRes2.activity_painting_report);
        // setContentView must come first because bindViews looks views up in that layout, and
        // bindViews must precede setupContent, which uses the bound views.
        readIntentExtras();
        bindViews();
        setupContent();
    }

    private void readIntentExtras() {
        Intent extraIntent = getIntent();
        if (extraIntent != null) {
            // Falls back to -1 when the extra is absent.
            reportPaintingId = extraIntent.getLongExtra(EXTRA_KEY_REPORT_PAINTING_ID, -1);
        }
    }

    private void bindViews() {
        titleView = findViewById(R2.IdRes2.title);
        recyclerView = findViewById(R2.IdRes2.recycler);
        hintView = findViewById(R2.IdRes2.tv_report_hint);
        submitButton = findViewById(R2.IdRes2.submit);
        submitButton.setOnClickListener(this);
        setupToolbar();
    }

    private void setupContent() {
        titleView.setText(R2.StringRes2.painting_report_fmt_title);

        ArrayList<PaintingReportItem> data = PaintingReportItem.getDefaultItems();

        // Passing this as the listener routes every list selection to onItemSelected.
        reportAdapter = new ReportTypeAdapter(this, data, this);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(reportAdapter);

        final int hintColor = ThemeUtils.getThemeColor(this, R2.ColorRes2.theme_color_secondary);
        hintView.setTextColor(hintColor);

        // Created last, which is why onClick checks presenter for null.
        presenter = new PaintingReportPresenter(this);
    }

    private void setupToolbar() {
        getTitleBar().setTitle(R2.StringRes2.painting_report_title);
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R2.IdRes2.submit && presenter != null) {
            presenter.onSubmit();
        }
    }

    @Override
    protected void onDestroy() {
        // Lets the presenter cancel its pending success timer, so onReportSucceeded does not run
        // after the screen is gone.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onReportSucceeded() {
        showToast(R2.StringRes2.painting_report_success);
        finish();
    }

    @Override
    public void onItemSelected(@Nullable PaintingReportItem selectedItem) {
        // Reason 1 shows its own description in place of submitting, so submit stays disabled
        // while it is selected.
        if (selectedItem != null && selectedItem.reportId == 1) {
            hintShown = true;
            PaintingAnimHelper.fadeView(hintView, PaintingAnimHelper.AnimationState.STATE_SHOW, 500);
            hintView.setText(selectedItem.description);
            submitButton.setEnabled(false);
        } else {
            // For example, if the first pick is not reason 1, nothing was faded in, so the hint is
            // simply made invisible without animation.
            if (hintShown) {
                PaintingAnimHelper.fadeView(hintView, PaintingAnimHelper.AnimationState.STATE_HIDDEN, 500);
            } else {
                hintView.setVisibility(View.INVISIBLE);
            }
            hintShown = false;
            submitButton.setEnabled(true);
        }
    }
}
