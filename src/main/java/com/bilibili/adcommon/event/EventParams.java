/*
 * Optional extra fields for reportEventWithParams, held in a Bundle whose entries become top-level
 * JSON keys.
 */
package com.bilibili.adcommon.event;

import android.os.Bundle;

public class EventParams {

    private Bundle bundle;

    public Bundle getBundle() {
        return bundle;
    }

    private EventParams(Bundle bundle) {
        this.bundle = bundle;
    }

    public static class Builder {

        private Bundle bundle;

        public Builder() {
            bundle = new Bundle();
        }

        public Builder showTime(long showTime) {
            bundle.putLong("show_time", showTime);
            return this;
        }

        /**
         * The built object shares the builder's Bundle, so later builder calls also change it.
         */
        public EventParams build() {
            return new EventParams(bundle);
        }

    }

}
