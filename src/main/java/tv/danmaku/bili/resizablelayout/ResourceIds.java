/*
 * Holds the styleable array that ResizableLayout's constructor reads, and the index of each
 * attribute in it; each index must match its position in the array.
 */
package tv.danmaku.bili.resizablelayout;

/**
 * Styleable attribute ids of {@link ResizableLayout}.
 */
public final class ResourceIds {
    public static final class Styleable {
        public static final int[] ResizableLayout = {
                0x7f040019, 0x7f040055, 0x7f0402d9,
                0x7f04030b
        };
        public static final int ResizableLayout_action = 0;
        public static final int ResizableLayout_allowScalePivot = 1;
        public static final int ResizableLayout_maxScale = 2;
        public static final int ResizableLayout_minScale = 3;
    }
}
