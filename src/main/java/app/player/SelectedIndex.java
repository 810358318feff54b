/*
 * Mutable holder for a selection index, set to -1 at first.
 */
package app.player;

/**
 * 选中内容位置
 */
public class SelectedIndex {
    public int index = -1;
}
