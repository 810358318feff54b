/*
 * Callback a view uses to report that its animation has finished.
 */
package tv.danmaku.bili.ui.splash.guide.widget;

public interface OnAnimationCompleteListener {
    void onComplete();
}
