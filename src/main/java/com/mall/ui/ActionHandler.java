package com.mall.ui;

/**
 * A part of a mall page that its presenter starts and stops with the page: the presenter calls
 * execute when the part registers, cancel when the page goes away.
 */
public abstract class ActionHandler {

    public abstract void execute();

    public abstract void cancel();
}
