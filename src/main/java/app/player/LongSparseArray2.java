package app.player;

import android.support.v4.util.LongSparseArray;

/** The support library's LongSparseArray under the name its callers use. */
public class LongSparseArray2<E> extends LongSparseArray<E> {
}
