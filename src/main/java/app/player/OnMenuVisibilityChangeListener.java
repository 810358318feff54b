/*
 * Told when a menu shows or is dismissed; RestrictTo limits use to its own library.
 */
package app.player;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface OnMenuVisibilityChangeListener {

    /**
     * 显示时回调
     */
    void onMenuShow();

    /**
     * 隐藏时回调
     */
    void onMenuDismiss();
}
