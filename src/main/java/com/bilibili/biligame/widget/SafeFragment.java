/*
 * Wraps each fragment lifecycle callback in a final method that runs the superclass callback and
 * then a matching onSafe hook, logging any Throwable instead of letting it propagate. onResume and
 * onPause also maintain the resumed flag. When isReportEnabled is true they send page start and
 * stop reports named by getPageName. A fragment that implements
 * GameSwitchManager.StateChangeListener is registered with that manager after its view is created
 * and removed when the view is destroyed.
 */
package com.bilibili.biligame.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.ExceptionLogger;

import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.commons.StringUtils;
import com.bilibili.lib.ui.BaseFragment;

/**
 * 实现了Report系统即统计相关方法，需要统计的Fragment可继承此类
 */

public abstract class SafeFragment extends BaseFragment {

    /**
     * Set only after onSafeResume returns and cleared only after onSafePause returns, so inside
     * those hooks it still holds the previous value.
     */
    protected boolean resumed;

    /**
     * Tracks manual reporting only; the automatic reports in onResume and onPause do not change
     * it.
     */
    protected boolean reportStarted = false;

    public void reportStart(String page) {
        reportStarted = true;
        // An empty page name still flips the flag but sends no report.
        if (!StringUtils.isEmpty(page)) {
            ReportHelper.getInstance(getContext()).onPageStart(page);
        }
    }

    public void reportEnd(String page) {
        reportStarted = false;
        if (!StringUtils.isEmpty(page)) {
            ReportHelper.getInstance(getContext()).onPageStop(page);
        }
    }

    protected String getPageName(){
        // Defaults to the fully qualified class name, which the automatic reports use unless this
        // is overridden.
        return getClass().getName();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // A failure in super.onCreate skips onSafeCreate, since both share one try block, and the
        // error is only logged.
        try {
            super.onCreate(savedInstanceState);
            onSafeCreate(savedInstanceState);
        } catch (Throwable e) {
            ExceptionLogger.logError("BaseSafeFragment", "onCreate", e);
        }
    }

    @CallSuper
    protected void onSafeCreate(Bundle savedInstanceState) {

    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            onSafeSaveInstanceState(outState);
        } catch (Throwable e) {
            ExceptionLogger.logError("BaseSafeFragment", "onSaveInstanceState", e);
        }
    }

    @CallSuper
    protected void onSafeSaveInstanceState(Bundle outState) {

    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            onSafeViewCreated(view, savedInstanceState);
            // Registration comes after onSafeViewCreated in the same try block, so it is skipped
            // if that hook throws.
            if(this instanceof GameSwitchManager.StateChangeListener){
                GameSwitchManager.getInstance().addListener((GameSwitchManager.StateChangeListener) this);
            }
        } catch (Throwable e) {
            ExceptionLogger.logError("BaseSafeFragment", "onViewCreated", e);
        }
    }

    @CallSuper
    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            onSafeActivityCreated(savedInstanceState);
        } catch (Throwable e) {
            ExceptionLogger.logError("BaseSafeFragment", "onActivityCreated", e);
        }
    }

    @CallSuper
    protected void onSafeActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    public final void onStart() {
        try {
            super.onStart();
            onSafeStart();
        } catch (Throwable e) {
            ExceptionLogger.logError("BaseSafeFragment", "onStart", e);
        }
    }

    @CallSuper
    protected void onSafeStart() {

    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            onSafeResume();
            // If onSafeResume throws, neither the flag nor the page-start report is updated.
            resumed = true;
            if(isReportEnabled()){
                ReportHelper.getInstance(getContext()).onPageStart(getPageName());
            }
        } catch (Throwable e) {
            ExceptionLogger.logError("BaseSafeFragment", "onResume", e);
        }
    }

    @CallSuper
    protected void onSafeResume() {

    }

    @Override
    public final void onPause() {
        try {
            super.onPause();
            onSafePause();
            // Likewise, a throwing onSafePause leaves resumed true and sends no page-stop report.
            resumed = false;
            if(isReportEnabled()){
                ReportHelper.getInstance(getContext()).onPageStop(getPageName());
            }
        } catch (Throwable e) {
            ExceptionLogger.logError("BaseSafeFragment", "onPause", e);
        }
    }

    @CallSuper
    protected void onSafePause() {

    }

    @Override
    public final void onStop() {
        try {
            super.onStop();
            onSafeStop();
        } catch (Throwable e) {
            ExceptionLogger.logError("BaseSafeFragment", "onStop", e);
        }
    }
    @CallSuper
    protected void onSafeStop() {

    }

    @Override
    public final void onDestroyView() {
        try {
            super.onDestroyView();
            onSafeDestroyView();
            // Removal is skipped when onSafeDestroyView throws, since it follows the hook in the
            // same try block.
            if(this instanceof GameSwitchManager.StateChangeListener){
                GameSwitchManager.getInstance().removeListener((GameSwitchManager.StateChangeListener) this);
            }
        } catch (Throwable e) {
            ExceptionLogger.logError("BaseSafeFragment", "onDestroyView", e);
        }
    }

    @CallSuper
    protected void onSafeDestroyView() {

    }

    @Override
    public final void onDestroy() {
        try {
            super.onDestroy();
            onSafeDestroy();
        } catch (Throwable e) {
            ExceptionLogger.logError("BaseSafeFragment", "onDestroy", e);
        }
    }

    @CallSuper
    protected void onSafeDestroy() {

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            onSafeActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            ExceptionLogger.logError("BaseSafeFragment", "onActivityResult", e);
        }
    }

    @CallSuper
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Decides whether onResume and onPause send page reports. The manual reportStart and reportEnd
     * do not check it.
     */
    protected abstract boolean isReportEnabled();
}
