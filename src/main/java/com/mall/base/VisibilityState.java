/*
 * Contract for objects that record whether they are active, which is read back as an int through
 * getState.
 */
package com.mall.base;

/**
 * 可视化状态
 */
public interface VisibilityState {

    void setInactive();

    void setActive();

    int getState();
}
