package com.bilibili.norraria.arch;

import static org.junit.Assert.assertEquals;

import android.arch.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A live room's observer that throws hands the error to errorBlock, and removing it by the observer the room gave stops it. */
@RunWith(RobolectricTestRunner.class)
public class SafeMutableLiveDataTest {
    @Test
    public void throwingObserverReachesErrorBlockAndIsRemovedByItsOwnReference() {
        List<Throwable> errors = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        SafeMutableLiveData<String> data = new SafeMutableLiveData<>("LiveRoomData_title", e -> {
            errors.add(e);
            return Unit.INSTANCE;
        });
        Observer<String> observer = value -> {
            seen.add(value);
            throw new IllegalStateException(value);
        };
        data.observeForever("LiveRoomView", observer);
        data.setValueSafely("first");
        data.removeObserver(observer);
        data.setValueSafely("second");

        assertEquals(Collections.singletonList("first"), seen);
        assertEquals(1, errors.size());
        assertEquals("first", errors.get(0).getMessage());
    }
}
