/*
 * View contract that adds showData, for a typed result, to the calls it inherits from LoadingView.
 */
package com.mall.base;

/**
 * Mvp view基类
 *
 */
public interface BaseView<T> extends LoadingView {

    void showData(T data);
}
