/*
 * Merges several index results into one call to an IndexCallback. Once expectedCount non-zero
 * results arrive it reports a single merged index, and a result of 0 is reported at once; either
 * way, every later result is ignored.
 */
package com.bilibili.biligame.helper;

import android.support.annotation.Nullable;

import com.bilibili.biligame.ui.IndexCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ResultDispatcher {
    private IndexCallback callback;
    private int expectedCount;
    private AtomicInteger receivedCount = new AtomicInteger();
    private ArrayList<Integer> results;
    private boolean open;

    public ResultDispatcher(int expected, @Nullable IndexCallback callback) {
        this.callback = callback;
        expectedCount = expected;
        results = new ArrayList<>();
        open = true;
    }

    public boolean hasCallback() {
        return callback != null;
    }

    public void onResult(int index) {
        if (!hasCallback() || !open) {
            return;
        }

        if (index == 0) {
            callback.onIndexChanged(index);
            open = false;
            return;
        }

        // Results beyond expectedCount are dropped, so with expectedCount 0 only a 0 result ever
        // reaches the callback.
        int count = receivedCount.incrementAndGet();
        if (count <= expectedCount) {
            results.add(index);
        } else {
            return;
        }

        // Once every expected result is in, report a single combined index.
        if (count == expectedCount) {
            // The scan stops at the first item that is not 2: all 2 gives 2, reaching a 4 first
            // gives 4, anything else gives 1; e.g. [2,4,3] gives 4 and [3,4] gives 1.
            boolean allDetails = true;
            boolean hasMySubs = false;
            for (int item: results) {
                if (item == 4) {
                    hasMySubs = true;
                    allDetails = false;
                    break;
                }
                if (allDetails && item == 2) {
                    //noinspection UnusedAssignment
                    allDetails = true;
                } else {
                    //noinspection UnusedAssignment
                    allDetails = false;
                    break;
                }
            }

            open = false;
            if (allDetails) {
                callback.onIndexChanged(2);
            } else if (hasMySubs) {
                callback.onIndexChanged(4);
            } else {
                callback.onIndexChanged(1);
            }
        }
    }
}
