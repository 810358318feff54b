package tv.danmaku.bili.router;

import com.bilibili.base.ModuleBootstrap;

/**
 * The main module's bootstrap, handed to the router with its route tables (ModuleMain). The main
 * process's own start (MainBiliAppProc) sets the main module up, so it adds no step of its own.
 */
public class AppInitializer extends ModuleBootstrap {
}
