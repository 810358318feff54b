/*
 * Callback that a generated text view fires on a theme change, before its colors are applied
 * again.
 */
package app.player;

public interface ThemeChangeListener {
    /**
     * 主题变化的时候触发
     */
    void onThemeChange();
}
