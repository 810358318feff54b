/*
 * ViewModel that also tracks visibility, storing the same 0/1 state as BasePresenter. Through
 * VisibilityState it can be handed to SafeCallback, and it inherits the Application binding.
 */
package com.mall.base;

import android.app.Application;
import android.support.annotation.NonNull;

/**
 * 支持lifecycle的ViewModel
 */
public class LifecycleBaseViewModel extends BaseAndroidViewModel implements VisibilityState {

    public LifecycleBaseViewModel(@NonNull Application application) {
        super(application);
    }

    private int state;

    @Override
    public void setInactive() {
        state = 0;
    }

    @Override
    public void setActive() {
        state = 1;
    }

    @Override
    public int getState() {
        return state;
    }
}
