package com.bilibili.bplus.painting.detail;

import app.player.PaintingReportContract;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class PaintingReportPresenter implements PaintingReportContract.ReportPresenter {
    private PaintingReportContract.ReportView reportView;

    public PaintingReportPresenter(PaintingReportContract.ReportView view) {
        reportView = view;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onSubmit() {
        scheduleReportSuccess();
    }

    /**
     * Reports success on the main thread 300 ms after submit. Nothing else is sent, and the
     * subscription is not stored, so detach or destroy cannot cancel it.
     */
    private void scheduleReportSuccess() {
        Observable.timer(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((data) ->
                        reportView.onReportSucceeded()
                );
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onDestroy() {

    }
}
