package com.bilibili.bplus.painting.detail;

import app.player.PaintingReportContract;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PaintingReportPresenter implements PaintingReportContract.ReportPresenter {
    private PaintingReportContract.ReportView reportView;
    private Subscription reportSubscription;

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
     * subscription is stored, so a new submit or destroy cancels the pending one.
     */
    private void scheduleReportSuccess() {
        if (reportSubscription != null) {
            reportSubscription.unsubscribe();
        }
        reportSubscription = Observable.timer(300, TimeUnit.MILLISECONDS)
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
        if (reportSubscription != null) {
            reportSubscription.unsubscribe();
            reportSubscription = null;
        }
    }
}
