/*
 * Turns a stored row back into an event by picking the decoder from the row's version number, so
 * each stored format is read by its own class.
 */
package com.bilibili.lib.infoeyes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.infoeyes.v1.InfoEyesEventV1;
import com.bilibili.lib.infoeyes.v2.InfoEyesEventV2;

class DefaultEventFactory implements InfoEyesEvent.EventFactory {

    @Nullable
    @Override
    public InfoEyesEvent create(int version, @Nullable byte[] data, @NonNull String key) {
        InfoEyesEvent event;
        // Any version other than 1 or 2 yields null instead of an exception.
        switch (version) {
            case 1:
                event = InfoEyesEventV1.fromBytes(data, key);
                break;
            case 2:
                event = InfoEyesEventV2.decodeFromBytes(data, key);
                break;
            default:
                event = null;
        }
        return event;
    }

}
