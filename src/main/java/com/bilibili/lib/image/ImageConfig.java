/*
 * Holds image-loading settings. A Builder collects suppliers, interceptors and two int settings,
 * and build copies them into a new ImageConfig whose getters expose them read-only. build also has
 * a process-wide side effect: it appends any configured thumbnail sizes to the shared
 * ThumbnailSizes list that the thumbnail lookup scans. The config object itself never carries
 * those sizes.
 */
package com.bilibili.lib.image;

import android.graphics.Point;
import android.support.annotation.Nullable;

import app.player.UrlBuilder;

import com.facebook.common.internal.Supplier;

import java.util.List;

import okhttp3.Interceptor;

public final class ImageConfig {
    private Supplier<Boolean> qualitySupplier;
    private Supplier<UrlBuilder> thumbnailSupplier;
    private Interceptor httpClient;
    private int ratio;
    private int quality;
    private Interceptor thumbnailClient;

    /**
     * Private, so instances come only from Builder.build, and the fields are fixed once build has
     * copied them.
     */
    private ImageConfig() {
    }

    /**
     * Null unless a non-null supplier was passed to the builder.
     */
    @Nullable
    public Supplier<Boolean> getQualitySupplier() {
        return qualitySupplier;
    }

    @Nullable
    public Supplier<UrlBuilder> getThumbnailSupplier() {
        return thumbnailSupplier;
    }

    public Interceptor getHttpClient() {
        return httpClient;
    }

    public int getRatio() {
        return ratio;
    }

    public int getQuality() {
        return quality;
    }

    public Interceptor getThumbnailClient() {
        return thumbnailClient;
    }

    public static class Builder {
        private Supplier<Boolean> qualitySupplier;
        private Supplier<UrlBuilder> thumbnailSupplier;
        private Interceptor httpClient;
        private int ratio;
        private int quality;
        private Interceptor thumbnailClient;

        public Builder setQualitySupplier(Supplier<Boolean> qualitySupplier) {
            this.qualitySupplier = qualitySupplier;
            return this;
        }

        /**
         * Used only inside build and never copied into the config.
         */
        private List<Point> sizes;

        public Builder setSizes(List<Point> sizes) {
            this.sizes = sizes;
            return this;
        }

        public Builder setHttpClient(Interceptor httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public Builder setRatio(int ratio) {
            this.ratio = ratio;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setThumbnailClient(Interceptor thumbnailClient) {
            this.thumbnailClient = thumbnailClient;
            return this;
        }

        public ImageConfig build() {
            ImageConfig config = new ImageConfig();
            config.qualitySupplier = this.qualitySupplier;
            config.thumbnailSupplier = this.thumbnailSupplier;
            config.httpClient = this.httpClient;
            config.ratio = this.ratio;
            config.quality = this.quality;
            config.thumbnailClient = this.thumbnailClient;
            // Null or empty lists are skipped. Entries are appended after the built-in sizes, in a
            // static list shared by every caller. Each build call therefore adds them again, and
            // the closest-size search reaches them only after the defaults of the same ratio.
            if (sizes != null && !sizes.isEmpty()) {
                ThumbnailSizes.sizes.addAll(this.sizes);
            }
            return config;
        }
    }
}
