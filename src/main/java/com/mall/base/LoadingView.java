/*
 * View calls for showing and hiding loading, and for the empty, retry and network-error states.
 */
package com.mall.base;

public interface LoadingView<T> extends MessageView {

    //加载 网络问题 为空 重试
    void showLoading();

    void showLoadingMessage(String msg);

    void hideLoading();

    void showEmpty();

    void showRetry();

    void showNetworkError();
}
