/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): how the engine finds and loads its native libraries.
 */
package tv.danmaku.ijk.media.player;

import java.io.File;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;

    File findLibrary(String name);
}
