/*
 * Declares one callback that receives an int sub-index whenever it changes.
 */
package com.bilibili.biligame.ui;

public interface IndexCallback {
    void onIndexChanged(int subIndex);
}
