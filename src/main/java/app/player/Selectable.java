/*
 * Reports checked and enabled state; FilterPanelView extends it.
 */
package app.player;

/**
 * 可选状态接口
 */
public interface Selectable {
    boolean isChecked();

    boolean isEnabled();
}
