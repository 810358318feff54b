/*
 * Stand-in for the streaming SDK's full-frame renderer: only the rotations of the picture that a
 * camera streamer sends, which its callers name. Nothing is drawn here.
 */
package io.lanbevio.sdk.av;

public class FullFrameRect {
    public enum SCREEN_ROTATION {
        LANDSCAPE, VERTICAL, UPSIDEDOWN_LANDSCAPE, UPSIDEDOWN_VERTICAL
    }
}
