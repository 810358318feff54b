/* Stand-in for the vivo push SDK's answer callback (not served): the state of a call, 0 on success. */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
