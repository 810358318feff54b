/*
 * Presenter base that keeps its view and an int visibility state, which is 0 at start and after
 * setInactive and 1 after setActive.
 */
package com.mall.base;

/**
 * Mvp Presenter基类
 */
public abstract class BasePresenter implements VisibilityState {

    protected BaseView view;

    public BasePresenter(BaseView view) {
        this.view = view;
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
