package com.bilibili.magicasakura.widgets;

/**
 * A view that takes its colours from the app's theme and re-applies them on {@link #tint()},
 * after the theme changed.
 */
public interface Tintable {
    void tint();
}
