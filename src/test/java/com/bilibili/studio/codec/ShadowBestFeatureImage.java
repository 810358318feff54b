package com.bilibili.studio.codec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Stand-in for the native part of BestFeatureImage (libBestFeatureImage.so, the device's frame
 * picker, which can't load here): Robolectric runs these in place of its native methods and of the
 * static initializer that loads the library. No frame is scored, so none is picked
 * (getBestFeatureImageIndex is -1) and the cover choice falls back as the Java code does when no
 * frame is picked. Enabled by robolectric.properties (shadows).
 */
@DoNotInstrument
@Implements(BestFeatureImage.class)
public class ShadowBestFeatureImage {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int bestFeatureImage(String[] inputImagePaths) {
        return -1;
    }

    @Implementation
    protected void bestFeatureContextBegin(int count) {
    }

    @Implementation
    protected void bestFeatureInputRGBImage(byte[] rgbData, int width, int height) {
    }

    @Implementation
    protected void bestFeatureContextEnd() {
    }

    @Implementation
    protected int getBestFeatureImageIndex() {
        return -1;
    }
}
