/*
 * Generic listener that receives either typed data or a throwable.
 */
package com.mall.base.net;

public interface MallDataCallback<T> {
    void onSuccess(T data);
    void onFailure(Throwable t);
}
