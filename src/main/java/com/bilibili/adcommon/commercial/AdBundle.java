/*
 * Collects ad event extras into an Android Bundle through a chained builder and wraps the result
 * in an AdBundle. Each setter writes one fixed key (img_id, event_from, season_id, ep_id,
 * season_type, av_id, c_id) and returns the same builder, so setters can be chained before
 * build().
 */
package com.bilibili.adcommon.commercial;

import android.os.Bundle;

public class AdBundle {

    private Bundle bundle;

    private AdBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public static class Builder {

        private Bundle bundle;

        public Builder() {
            bundle = new Bundle();
        }

        public Builder setImgId(long imgId) {
            bundle.putLong("img_id", imgId);
            return this;
        }

        public Builder setEventFrom(String eventFrom) {
            bundle.putString("event_from", eventFrom);
            return this;
        }

        public Builder setSeasonId(String seasonId) {
            bundle.putString("season_id", seasonId);
            return this;
        }

        public Builder setEpId(String epId) {
            bundle.putString("ep_id", epId);
            return this;
        }

        public Builder setSeasonType(String seasonType) {
            bundle.putString("season_type", seasonType);
            return this;
        }

        public Builder setAvId(long avId) {
            bundle.putLong("av_id", avId);
            return this;
        }

        public Builder setCId(long cId) {
            bundle.putLong("c_id", cId);
            return this;
        }

        /**
         * Hands over the builder's own Bundle reference rather than a copy, so setters called
         * after build() still change the Bundle that the built AdBundle returns.
         */
        public AdBundle build() {
            return new AdBundle(bundle);
        }
    }
}
