package app.player;

/**
 * Array sizing, equality and binary search helpers.
 */
class ContainerUtils {
    static final int[] EMPTY_INTS = new int[0];
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Returns an ideal int array size for the given number of elements.
     */
    public static int idealIntArraySize(int need) {
        // Converts to bytes, rounds, converts back. For example, 20 ints is 80 bytes, rounded up
        // to 116, giving 29 elements.
        return idealAllocationSize(need * 4) / 4;
    }

    /**
     * Returns an ideal long array size for the given number of elements.
     */
    public static int idealLongArraySize(int need) {
        // For example, 10 longs is 80 bytes, rounded up to 116; integer division gives 14
        // elements.
        return idealAllocationSize(need * 8) / 8;
    }

    /**
     * Returns the smallest size of the form 2^n - 12 (n from 4 to 31) that is at least the
     * given size, or the given size itself if none fits.
     */
    public static int idealAllocationSize(int curSize) {
        // Candidates run 4, 20, 52, 116 and so on. A size above the last candidate comes back
        // unchanged.
        for (int i = 4; i < 32; i++) {
            if (curSize <= (1 << i) - 12) {
                curSize = (1 << i) - 12;
                break;
            }
        }
        return curSize;
    }

    /**
     * A equality-check replacement for {@code Objects.equals()}
     */
    public static boolean objectsEqual(Object a, Object b) {
        // True when both are null. equals is called only when the first argument is non-null.
        return a == b || (a != null && a.equals(b));
    }

    /*
     * Binary search over the first size elements; returns the index, or the inverted insertion point.
     */
    static int binarySearchInts(final int[] array, final int size, final int value) {
        // Requires the first size elements sorted ascending. With duplicates, any matching index
        // may be returned.
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // + binds before >>>, so this is (lo + hi) >>> 1. The unsigned shift keeps mid correct
            // even if the sum overflows.
            final int mid = lo+hi >>> 1;
            final int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;  // value found
            }
        }
        // Always negative; ~result is the insertion index, so an empty range gives -1.
        return ~lo;  // value not present
    }

    /*
     * Binary search over the first size elements; returns the index, or the inverted insertion point.
     */
    static int binarySearchLongs(final long[] array, final int size, final long value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // Same midpoint and result rules as binarySearchInts.
            final int mid = lo+hi >>> 1;
            final long midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;  // value found
            }
        }
        return ~lo;  // value not present
    }
}
