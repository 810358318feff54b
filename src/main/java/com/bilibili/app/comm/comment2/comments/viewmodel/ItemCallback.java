package com.bilibili.app.comm.comment2.comments.viewmodel;

/**
 * Callback interface that receives an item on add events and on remove events.
 */
public interface ItemCallback<T> {
    void onAdd(T item);
    void onRemove(T item);
}
