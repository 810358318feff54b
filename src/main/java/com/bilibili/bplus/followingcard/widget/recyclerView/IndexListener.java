/*
 * Callback that receives a new index value.
 */
package com.bilibili.bplus.followingcard.widget.recyclerView;

public interface IndexListener {
    void onIndexChanged(int index);
}
