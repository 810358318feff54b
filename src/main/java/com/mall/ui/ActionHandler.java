package com.mall.ui;

/**
 * A part of a mall page that its presenter starts and stops with the page: the presenter calls
 * execute when the part registers, cancel when the page goes away. A part of the order forms
 * (a create holder) is set up by init and released by destroy, and says which part it is by its
 * type.
 */
public abstract class ActionHandler {

    private String type;

    public void execute() {
    }

    public void cancel() {
    }

    public void init() {
    }

    public void destroy() {
    }

    /** The handler's title; a handler that shows one takes it. */
    public void setTitle(String title) {
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
